package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The battery ring: the band between Engine.innerHolePath and Engine.outerHolePath, filled for as
 * much of the turn as the level from the start angle, clockwise for origin -1, anticlockwise for
 * 1 and both ways for 0. getInstance builds it once, and later calls update it in place.
 */
public class NBar extends View {

    public static NBar instance;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // A square around the hole's centre that reaches past every corner of the outer shape
    public final RectF arcBounds = new RectF();
    public int ringWidth;
    public int startAngle;
    public int baseAngle;
    public float sweep;
    public int direction;
    public boolean charging;

    public NBar(Context context) {
        super(context);
    }

    public static NBar getInstance(Context context, int startAngle, float sweep, int direction, int ringWidth) {
        if (instance == null) {
            instance = new NBar(context);
        }
        instance.update(startAngle, sweep, direction, ringWidth);
        return instance;
    }

    public final void update(int startAngle, float sweep, int direction, int ringWidth) {
        this.startAngle = baseAngle = startAngle;
        this.sweep = sweep;
        this.direction = direction;
        this.ringWidth = ringWidth;
        refreshGeometry();
    }

    public void setLevel(int level) {
        sweep = (float) level / 100 * 360;
        invalidate();
    }

    public void setChargingStatus(boolean charging) {
        this.charging = charging;
        startAngle = baseAngle;
        invalidate();
    }

    /**
     * The property that Engine's animator turns from 0 to 360: the ring turns by it while charging.
     */
    public void setChargingStartAngle(int angle) {
        startAngle = baseAngle + angle;
        invalidate();
    }

    public void refreshGeometry() {
        if (Engine.outerHolePath != null) {
            Engine.outerHolePath.computeBounds(arcBounds, true);
            float reach = (float) Math.hypot(arcBounds.width(), arcBounds.height());
            arcBounds.set(Engine.punchHole.centerX - reach, Engine.punchHole.centerY - reach,
                    Engine.punchHole.centerX + reach, Engine.punchHole.centerY + reach);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Engine.outerHolePath == null) {
            return;
        }
        canvas.save();
        canvas.clipPath(Engine.roundedHole ? Engine.clipRegion.getBoundaryPath() : Engine.outerHolePath);
        canvas.clipOutPath(Engine.innerHolePath);
        drawRing(canvas);
        canvas.restore();
    }

    public void drawRing(Canvas canvas) {
        paintPart(canvas, 0, 360);
    }

    /**
     * Paints the degrees from..to of the turn, counted from the start angle the way the ring grows,
     * as far as the level reaches. Both ways, the first half of the turn runs clockwise and the
     * second half comes back to the start from the other side.
     */
    public final void paintPart(Canvas canvas, float from, float to) {
        if (direction == 0) {
            paintArc(canvas, from, Math.min(to, sweep / 2));
            paintArc(canvas, Math.max(from, 360 - sweep / 2), to);
        } else {
            paintArc(canvas, from, Math.min(to, sweep));
        }
    }

    public final void paintArc(Canvas canvas, float from, float to) {
        if (to > from) {
            canvas.drawArc(arcBounds, direction == 1 ? startAngle - to : startAngle + from, to - from, true, paint);
        }
    }
}
