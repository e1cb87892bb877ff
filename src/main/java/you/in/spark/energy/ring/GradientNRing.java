/*
 * A ring view that applies the charge arc as a rotation of the whole canvas, kept as one shared
 * instance. getInstance builds it once and afterwards rewrites mode, thickness, charge angle and
 * angle on that same instance. setAngle turns the requested angle into the rotation, and onDraw
 * applies that rotation before reusing the parent's progress and outline drawing.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;

public class GradientNRing extends NRing {
    /**
     * Kept apart from the parent's singleton field so this subclass has its own shared instance,
     * though creation still locks on NRing.class.
     */
    private static GradientNRing instance2;

    /**
     * Degrees turned about the Engine centre in onDraw.
     */
    int rotation;

    GradientNRing(Context context, String mode, int thickness, int startAngle, int chargeAngle) {
        super(context, mode, thickness, startAngle, chargeAngle);
        setWillNotDraw(false);
        setAngle(startAngle);
    }

    public static GradientNRing getInstance(Context context, String mode, int thickness, int startAngle, int chargeAngle) {
        if (instance2 == null) {
            synchronized (NRing.class) {
                if (instance2 == null) {
                    instance2 = new GradientNRing(context, mode, thickness, startAngle, chargeAngle);
                }
            }
        } else {
            instance2.mode = mode;
            instance2.updateThickness(context, thickness);
            // setAngle reads chargeAngle, so the new value is stored first.
            instance2.chargeAngle = chargeAngle;
            instance2.setAngle(startAngle);
        }
        return instance2;
    }

    @Override
    public void applyRotationAsRequired() {
        // no-op
    }

    @Override
    public void setAngle(float angle) {
        rotation = (int) angle;
        if (mode.equalsIgnoreCase("0")) {
            // Example in mode "0" with chargeAngle 90 and angle 270: startAngle = (360 - 90) / 2 =
            // 135, rotation = 270 - 135 = 135, and 135 < 360 adds 360 to give 495, which draws the
            // same as 135; Math.abs makes -90 give the same startAngle.
            startAngle = (360 - Math.abs(chargeAngle)) / 2;
            rotation -= startAngle;
            if (rotation < 360)
                rotation += 360;
        } else
            startAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Engine.useCutoutPath)
            canvas.clipPath(Engine.cutoutPath);
        canvas.rotate(rotation, Engine.centerX, Engine.centerY);
        super.drawProgress(canvas);
        // Only the rounded-rect outline needs the rotation undone, because the circle outline
        // looks the same at any rotation.
        if (Engine.useCutoutPath)
            canvas.rotate(-rotation, Engine.centerX, Engine.centerY);
        super.drawOutline(canvas);
    }
}
