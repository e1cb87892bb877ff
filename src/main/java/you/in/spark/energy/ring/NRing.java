/*
 * The base ring view, kept as one shared instance, which draws a charge arc around a centre taken
 * from Engine, with a black track and outline. getInstance builds it or overwrites mode,
 * thickness, start angle and charge angle. setAngle, setPoints and refresh change the state and
 * request a redraw. onDraw clips to Engine.cutoutPath when that is enabled, then draws progress
 * and then outline; subclasses reuse both steps. A separate route, setAndApplyTransformations and
 * then buildPath, builds a pie path from matrices chosen by mode.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

public class NRing extends View {
    private static NRing instance;
    /**
     * Compared as the strings "0" and "1"; any other value gets no extra transformation.
     */
    String mode;
    protected int thickness;
    /**
     * Sweep in degrees; 360 is drawn as a full circle instead of an arc.
     */
    protected int chargeAngle;
    float startAngle;
    Path path;
    ArrayList<Matrix> matrices;
    Bitmap maskBitmap, bitmap;
    Paint arcPaint, trackPaint;

    /**
     * Rectangle edges set through setPoints and drawn by NBarStatus.
     */
    float left, top, right, bottom;

    /**
     * Leaves mode and both paints unset, so it suits only subclasses that create their own paint,
     * as NBarStatus does.
     */
    NRing(Context context) {
        super(context);
    }

    /**
     * Example at density 2.5: 10 px gives 4 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    NRing(Context context, String mode, int thickness, int startAngle, int chargeAngle) {
        super(context);
        setWillNotDraw(false);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.BLACK);
        this.mode = mode;
        updateThickness(context, thickness);
        this.startAngle = startAngle;
        this.chargeAngle = chargeAngle;
    }

    final void updateThickness(Context context, int thickness) {
        // The value is divided by density and truncated, so 10 at density 3 becomes 3.
        // Engine.updateDimensions runs after each change of thickness.
        this.thickness = (int) NRing.dpFromPx(context, (float) thickness);
        Engine.updateDimensions();
    }

    public static NRing getInstance(Context context, String mode, int thickness, int startAngle, int chargeAngle) {
        // Checked twice so that only the first caller under the lock constructs the instance.
        if (instance == null) {
            synchronized (NRing.class) {
                if (instance == null) {
                    instance = new NRing(context, mode, thickness, startAngle, chargeAngle);
                }
            }
        } else {
            // The reuse branch does not invalidate, so a redraw needs refresh or one of the
            // setters.
            instance.mode = mode;
            instance.updateThickness(context, thickness);
            instance.startAngle = startAngle;
            instance.chargeAngle = chargeAngle;
        }
        return instance;
    }

    public void refresh(boolean b) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void applyRotationAsRequired() {
        // Pivots at the ring centre so that View rotation turns the ring about itself.
        setPivotX(Engine.centerX);
        setPivotY(Engine.centerY);
        invalidate();
    }

    public void setAndApplyTransformations() {
        // The list is rebuilt on each call, and buildPath applies the matrices in order: mode
        // matrices first, then the startAngle rotation.
        matrices = new ArrayList<>();
        switch (mode) {
            case "0":
                // centre the gap of the arc on the start angle
                Matrix toBottom = new Matrix();
                // Example: chargeAngle 90 rotates by (360 - 90) / 2 = 135 degrees.
                toBottom.setRotate(((360 - chargeAngle) / 2), Engine.centerX, Engine.centerY);
                matrices.add(toBottom);
                break;
            case "1":
                // flip horizontally
                Matrix flippedHorizontally = new Matrix();
                flippedHorizontally.setScale(-1, 1, Engine.centerX, Engine.centerY);
                matrices.add(flippedHorizontally);
                // rotate by half a turn
                Matrix flippedHorizontallyToTop = new Matrix();
                flippedHorizontallyToTop.setRotate(180, Engine.centerX, Engine.centerY);
                matrices.add(flippedHorizontallyToTop);
                break;
            default:
                break;
        }
        Matrix rotate = new Matrix();
        rotate.setRotate(startAngle, Engine.centerX, Engine.centerY);
        matrices.add(rotate);
        buildPath();
    }

    public void setAngle(float angle) {
        startAngle = angle;
        invalidate();
    }

    /**
     * Needs bitmap set, because its size gives the radius, and matrices filled by
     * setAndApplyTransformations. The pie runs from the centre to the right edge, along
     * chargeAngle degrees, and back to the centre.
     */
    private void buildPath() {
        path = new Path();
        if (chargeAngle != 360) {
            path.moveTo(Engine.centerX, Engine.centerY);
            path.lineTo(Engine.centerX + bitmap.getWidth() / 2, Engine.centerY);
            path.arcTo(Engine.centerX - bitmap.getWidth() / 2, (float) Engine.centerY - bitmap.getHeight() / 2, Engine.centerX + bitmap.getWidth() / 2, (float) Engine.centerY + bitmap.getHeight() / 2, 0, chargeAngle, true);
            path.lineTo(Engine.centerX, Engine.centerY);
        } else
            path.addCircle(Engine.centerX, Engine.centerY, bitmap.getWidth() / 2, Path.Direction.CW);
        path.close();
        for (Matrix matrix : matrices)
            path.transform(matrix);
        invalidate();
    }

    public void setPoints(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidate();

    }

    /**
     * Changes only the sweep and leaves the start angle as it is.
     */
    public void setPoints(int chargeAngle) {
        this.chargeAngle = chargeAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Engine.useCutoutPath) {
            RectF rectF = new RectF();
            Engine.cutoutPath.computeBounds(rectF, true);
            // Clipping first keeps progress and outline inside the cutout shape.
            canvas.clipPath(Engine.cutoutPath);
        }
        drawProgress(canvas);
        drawOutline(canvas);
    }

    final void drawOutline(Canvas canvas) {
        // The outline is drawn over the progress centre with trackPaint. With a cutout path it is
        // a pill whose corner radius is halfHeight; otherwise it is a circle of cutoutRadius.
        if (Engine.useCutoutPath)
            canvas.drawRoundRect(Engine.centerX - Engine.halfWidth,
                    Engine.centerY - Engine.halfHeight,
                    Engine.centerX + Engine.halfWidth,
                    Engine.centerY + Engine.halfHeight,
                    Engine.halfHeight, Engine.halfHeight,
                    trackPaint);
        else
            canvas.drawCircle(Engine.centerX, Engine.centerY, Engine.cutoutRadius, trackPaint);
    }

    final void drawProgress(Canvas canvas) {
        // Style 0 paints a full track disc of the outer radius first, so the uncharged part shows
        // as track.
        if(Engine.ringStyle == 0)
            canvas.drawCircle(Engine.centerX, Engine.centerY, Engine.cutoutRadius + thickness, trackPaint);
        // useCenter true fills a wedge out to cutoutRadius + thickness, and drawOutline then
        // covers the inner part, leaving a band as wide as thickness.
        if (chargeAngle != 360)
            canvas.drawArc(Engine.centerX - (Engine.cutoutRadius + thickness),
                            Engine.centerY - (Engine.cutoutRadius + thickness),
                            Engine.centerX + (Engine.cutoutRadius + thickness),
                            Engine.centerY + (Engine.cutoutRadius + thickness),
                    startAngle,
                    chargeAngle,
                    true, arcPaint);
        else
            canvas.drawCircle(Engine.centerX, Engine.centerY, Engine.cutoutRadius + thickness, arcPaint);
    }
}
