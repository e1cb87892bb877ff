/*
 * A single shared view that fills a rectangle from the inherited left, top and right values down
 * to the view's height, using arcPaint. getInstance creates it, or on reuse stores the new level
 * and replaces arcPaint.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class NBarStatus extends NRing {
    private static NBarStatus instance;
    private int level;

    private NBarStatus(Context context, int level) {
        super(context);
        this.level = level;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
    }

    public static NBarStatus getInstance(Context context, int level) {
        if (instance == null) {
            synchronized (NBarStatus.class) {
                if (instance == null) {
                    instance = new NBarStatus(context, level);
                }
            }
        } else {
            instance.level = level;
            // A fresh Paint starts with the default color, so any color set earlier is lost and
            // must be set again after this call.
            instance.arcPaint = new Paint();
            instance.arcPaint.setAntiAlias(true);
        }
        return instance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(left, top, right, getHeight(), arcPaint);
    }
}
