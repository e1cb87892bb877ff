/*
 * A bar view, kept as one shared instance, that draws colored rectangles for segments. Each
 * segment holds a mark and a color, and the mark is a percentage of finalPoint measured from the
 * bar's origin. getInstance creates the bar or overwrites direction, finalPoint, bottom edge and
 * segment list on the existing instance. onDraw calls calculatePoints and then fills rectangles
 * between topY and bottom, stopping at the charge edge.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.util.Pair;

import java.util.ArrayList;

public class MergedNBarStatus extends MergedNBar {
    private static MergedNBarStatus instance;
    /**
     * Lower edge in pixels of every rectangle drawn.
     */
    private int bottom;

    private MergedNBarStatus(Context context, int direction, float finalPoint, int bottom, ArrayList<Pair<Integer, Integer>> segmentConfig) {
        super(context, direction, finalPoint, segmentConfig);
        this.bottom = bottom;
    }

    public static MergedNBarStatus getInstance(Context context, int direction, float finalPoint, int bottom, ArrayList<Pair<Integer, Integer>> segmentConfig) {
        if (instance == null) {
            synchronized (MergedNBarStatus.class) {
                if (instance == null) {
                    instance = new MergedNBarStatus(context, direction, finalPoint, bottom, segmentConfig);
                }
            }
        } else {
            instance.direction = direction;
            instance.finalPoint = finalPoint;
            instance.bottom = bottom;
            instance.segmentConfig = segmentConfig;
        }
        return instance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cumulative, calculatedEnd;
        // startX is moved forward in place during drawing, so each draw relies on this call
        // setting it again.
        calculatePoints();
        if (direction == 0) {
            cumulative = startX;
            for (Pair<Integer, Integer> segment : segmentConfig) {
                barPaint.setColor(segment.second);
                // Example: startX 0, finalPoint 1000, endX 600 and marks 30, 70 and 100. The first
                // rectangle runs from 0 to 300. The second end is 700, past 600, so it is cut to
                // 300..600 and the loop stops.
                calculatedEnd = cumulative + (finalPoint * segment.first) / 100;
                // calculatedEnd is outside/to the right of charge level
                if(calculatedEnd > endX) {
                    canvas.drawRect(startX, topY, endX, bottom, barPaint);
                    break;
                } else {
                    // normal segment
                    canvas.drawRect(startX, topY, calculatedEnd, bottom, barPaint);
                    startX = calculatedEnd;
                }
            }

        }
        else if (direction == -1) {
            for (Pair<Integer, Integer> segment : segmentConfig) {
                barPaint.setColor(segment.second);
                // Here the mark is measured from zero, not from startX.
                calculatedEnd = (finalPoint * segment.first) / 100;
                if(calculatedEnd > endX) {
                    // calculatedEnd is outside/to the right of charge level
                    if(calculatedEnd < startX)
                        break;
                    else {
                        canvas.drawRect(startX, topY, endX, bottom, barPaint);
                        break;
                    }
                } else {
                    // normal segment
                    canvas.drawRect(startX, topY, calculatedEnd, bottom, barPaint);
                    startX = calculatedEnd;
                }
            }
        } else {
            // Swapping the edges makes startX the right edge, so segments grow leftward toward
            // endX.
            float temp = startX;
            startX = endX;
            endX = temp;
            cumulative = startX;
            for (Pair<Integer, Integer> segment : segmentConfig) {
                barPaint.setColor(segment.second);
                calculatedEnd = cumulative - (finalPoint * segment.first) / 100;
                // An end left of endX is cut to endX and ends the loop.
                if(calculatedEnd < endX) {
                    canvas.drawRect(endX, topY, startX, bottom, barPaint);
                    break;
                } else {
                    // normal segment
                    canvas.drawRect(calculatedEnd, topY, startX, bottom, barPaint);
                    startX = calculatedEnd;
                }
            }
        }

    }
}
