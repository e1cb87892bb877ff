/*
 * A one-pixel-wide, full-height view that cannot take focus or touches, used to report whether the
 * window's visible frame starts at the top of the screen. While attached, it listens for both
 * global layout passes and system UI visibility changes. On each event it measures the visible
 * display frame and calls the listener with true when the frame's top is 0, false otherwise. A
 * single static instance is shared.
 */
package app.ring.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

@TargetApi(11)
public class SystemUiVisibilityOverlay extends View implements ViewTreeObserver.OnGlobalLayoutListener, View.OnSystemUiVisibilityChangeListener {

    public static SystemUiVisibilityOverlay instance;
    public final ScreenChangeListener listener;
    public int visibility;
    /**
     * Height MATCH_PARENT fills the parent vertically, while the width is a single pixel.
     */
    public final WindowManager.LayoutParams layoutParams;
    /**
     * Reused for every measurement instead of allocating a new Rect per callback.
     */
    public final Rect visibleFrame;


    public SystemUiVisibilityOverlay(Context context, ScreenChangeListener listener) {
        super(context);
        this.listener = listener;
        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = 1;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Windows of this type can only be added by an accessibility service, so the view must be
        // added from such a service's context.
        layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        visibleFrame = new Rect();
    }


    /**
     * Only the first call creates the view; later calls return that view and ignore their context
     * and listener.
     */
    public static SystemUiVisibilityOverlay getInstance(Context context, ScreenChangeListener listener) {

        if (instance == null) {

            synchronized (SystemUiVisibilityOverlay.class) {

                instance = new SystemUiVisibilityOverlay(context, listener);
                instance.visibility = 0;
            }

        }

        return instance;
    }


    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.setOnSystemUiVisibilityChangeListener(this);
    }

    public void onDetachedFromWindow() {
        // Unregistering before super mirrors the registration on attach, so a detached view
        // receives no further callbacks.
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.setOnSystemUiVisibilityChangeListener(null);
        super.onDetachedFromWindow();
    }

    public void onGlobalLayout() {

        if (this.listener != null) {

            this.getWindowVisibleDisplayFrame(this.visibleFrame);

            if (this.visibleFrame.top == 0) {
                this.listener.onScreenChanged(true);

            } else {
                this.listener.onScreenChanged(false);

            }
        }

    }

    /**
     * The flags passed in are not used; the frame is measured again, and the same top-is-0 rule as
     * onGlobalLayout applies.
     */
    public void onSystemUiVisibilityChange(int visibility) {

        if (this.listener != null) {

            this.getWindowVisibleDisplayFrame(this.visibleFrame);
            if (this.visibleFrame.top == 0) {
                this.listener.onScreenChanged(true);

            } else {
                this.listener.onScreenChanged(false);
            }

        }


    }

}
