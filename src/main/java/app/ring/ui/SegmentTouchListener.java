/*
 * Ignores its fragment and never consumes touches: returning false lets each event continue to the
 * view's normal handling.
 */
package app.ring.ui;

import android.view.MotionEvent;
import android.view.View;

import you.in.spark.energy.ring.SegmentFragment;

public class SegmentTouchListener implements View.OnTouchListener {

    public SegmentTouchListener(SegmentFragment fragment) {

    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

}
