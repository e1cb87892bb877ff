/*
 * Stand-in for the knob control, which no registry here serves: a dial drawn as a disc with a
 * pointer. Its state is the pointer's angle in degrees, 0 to 359, counted clockwise from three
 * o'clock as the ring's start angle is; turning it by touch reports each new state.
 */
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {

    public interface OnStateChanged {
        void onState(int state);
    }

    public final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int state;
    public OnStateChanged onStateChanged;

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.rgb(207, 216, 220));
        pointerPaint.setColor(Color.rgb(44, 62, 80));
        pointerPaint.setStrokeWidth(8);
    }

    public void setState(int state) {
        this.state = ((state % 360) + 360) % 360;
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int angle = (int) Math.round(Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                    event.getX() - getWidth() / 2f)));
            int previous = state;
            setState(angle);
            if (state != previous && onStateChanged != null) {
                onStateChanged.onState(state);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, discPaint);
        double angle = Math.toRadians(state);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, pointerPaint);
    }
}
