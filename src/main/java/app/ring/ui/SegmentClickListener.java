/*
 * Forwards each click to the static SegmentFragment.handleSegmentClick, passing the fragment,
 * offset and count fixed at construction, so every click repeats the same call.
 */
package app.ring.ui;

import android.view.View;

import you.in.spark.energy.ring.SegmentFragment;

public class SegmentClickListener implements View.OnClickListener {

    public final SegmentFragment fragment;
    public final int offset;
    public final int count;

    public SegmentClickListener(SegmentFragment colorSegmentFragment, int segmentOffset, int segmentCount) {
        this.fragment = colorSegmentFragment;
        this.offset = segmentOffset;
        this.count = segmentCount;
    }

    @Override
    public void onClick(View view) {
        SegmentFragment.handleSegmentClick(fragment, offset, count);
    }

}
