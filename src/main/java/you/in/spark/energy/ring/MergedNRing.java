/*
 * A ring view, kept as one shared instance, that splits the charge arc into colored wedges, one
 * for each segment. Each segment's first value is a percentage mark of a full turn and its second
 * is a color. onDraw sweeps each wedge from the previous mark to the next one, caps it at
 * chargeAngle and stops after the wedge that reaches the charge. Mode "1" makes the marks negative
 * so the wedges sweep the other way. The wedges are filled pie slices, and the track shape drawn
 * over their centre leaves a ring.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.util.Pair;

import java.util.ArrayList;

public class MergedNRing extends GradientNRing {
    private static MergedNRing instance3;
    ArrayList<Pair<Integer, Integer>> segments;
    float segmentEnd, segmentSweep;

    private MergedNRing(Context context, String mode, int thickness, int startAngle, int chargeAngle, ArrayList<Pair<Integer, Integer>> segments) {
        super(context, mode, thickness, startAngle, chargeAngle);
        setWillNotDraw(false);
        this.segments = segments;
        // The parent constructor already called this override before segments was assigned. That
        // is harmless, because this setAngle never reads segments.
        setAngle(startAngle);
    }

    public static MergedNRing getInstance(Context context, String mode, int thickness, int startAngle, int chargeAngle, ArrayList<Pair<Integer, Integer>> segments) {
        if (instance3 == null) {
            synchronized (NRing.class) {
                if (instance3 == null) {
                    instance3 = new MergedNRing(context, mode, thickness, startAngle, chargeAngle, segments);
                }
            }
        } else {
            instance3.mode = mode;
            instance3.updateThickness(context, thickness);
            // This override reads neither mode nor chargeAngle, so calling it before chargeAngle
            // is updated gives the same result.
            instance3.setAngle(startAngle);
            instance3.chargeAngle = chargeAngle;
            instance3.segments = segments;
        }
        return instance3;
    }

    @Override
    public void setAngle(float angle) {
        // Mode is ignored here: the raw angle becomes the rotation and startAngle stays 0.
        rotation = (int) angle;
        startAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lastMarker = 0;
        if (Engine.useCutoutPath)
            canvas.clipPath(Engine.cutoutPath);
        canvas.rotate(rotation, Engine.centerX, Engine.centerY);
        if(Engine.ringStyle == 0)
            canvas.drawCircle(Engine.centerX, Engine.centerY, Engine.cutoutRadius + thickness, trackPaint);
        for(Pair<Integer, Integer> segment : segments){
            arcPaint.setColor(segment.second);
            segmentEnd = (segment.first / 100F) * 360;
            // Example with marks 40 and 100 and chargeAngle 200. The first wedge sweeps 144 from
            // 0. The second mark, 360, is capped to 200, so that wedge sweeps 56 from 144 and then
            // the loop stops.
            segmentSweep = ((segmentEnd > chargeAngle)? chargeAngle : segmentEnd) - lastMarker;
            if(mode.equalsIgnoreCase("1")) {
                segmentEnd *= -1;
                // In mode "1", with chargeAngle -200, the marks become -144 and -360, the second
                // is capped to -200, and it sweeps -56 from -144.
                segmentSweep = ((segmentEnd < chargeAngle)? chargeAngle : segmentEnd) - lastMarker;
            }
            canvas.drawArc(new RectF(Engine.centerX - (Engine.cutoutRadius + thickness),
                    Engine.centerY - (Engine.cutoutRadius + thickness),
                    Engine.centerX + (Engine.cutoutRadius + thickness),
                    Engine.centerY + (Engine.cutoutRadius + thickness)),
                    lastMarker,
                    segmentSweep,
                    true, arcPaint);
            if(mode.equalsIgnoreCase("1")) {
                if(segmentEnd < chargeAngle)
                    break;
            } else if(segmentEnd > chargeAngle)
                break;
            lastMarker = segmentEnd;
        }
        if (Engine.useCutoutPath) {
            // The rotation is undone so the rounded-rect outline stays aligned with the screen.
            canvas.rotate(-rotation, Engine.centerX, Engine.centerY);
            canvas.drawRoundRect(Engine.centerX - Engine.halfWidth,
                    Engine.centerY - Engine.halfHeight,
                    Engine.centerX + Engine.halfWidth,
                    Engine.centerY + Engine.halfHeight,
                    Engine.halfHeight, Engine.halfHeight,
                    trackPaint);
        } else
            canvas.drawCircle(Engine.centerX, Engine.centerY, Engine.cutoutRadius, trackPaint);
    }
}
