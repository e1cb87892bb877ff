package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;

import androidx.core.util.Pair;

import java.util.ArrayList;

/**
 * The ring in several colours: each stop is the end of a part of the turn, as a percentage, and
 * that part's colour. Both ways, Engine mirrors the stops about the half turn.
 */
public class MergedNBar extends NBar {

    public static MergedNBar mergedInstance;
    public ArrayList<Pair<Integer, Integer>> stops;

    public MergedNBar(Context context) {
        super(context);
    }

    public static MergedNBar getInstance(Context context, float screenWidth, ArrayList<Pair<Integer, Integer>> stops,
            int startAngle, float sweep, int direction, int level, int ringWidth) {
        if (mergedInstance == null) {
            mergedInstance = new MergedNBar(context);
        }
        mergedInstance.stops = stops;
        mergedInstance.update(startAngle, sweep, direction, ringWidth);
        mergedInstance.setLevel(level);
        return mergedInstance;
    }

    @Override
    public void drawRing(Canvas canvas) {
        int previousEnd = 0;
        for (Pair<Integer, Integer> stop : stops) {
            paint.setColor(stop.second);
            paintPart(canvas, previousEnd * 3.6f, stop.first * 3.6f);
            previousEnd = stop.first;
        }
    }
}
