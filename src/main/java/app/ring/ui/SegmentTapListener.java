/*
 * Forwards each click to SegmentFragment.handleSegmentClick with the fragment, start offset and
 * tap count fixed at construction, exactly as SegmentClickListener does.
 */
package app.ring.ui;

import android.view.View;

import you.in.spark.energy.ring.SegmentFragment;

public class SegmentTapListener implements View.OnClickListener {

    public final SegmentFragment fragment;
    public final int startOffset;
    public final int tapCount;

    public SegmentTapListener(SegmentFragment segmentFragment, int startOffset, int tapCount) {
        fragment = segmentFragment;
        this.startOffset = startOffset;
        this.tapCount = tapCount;
    }

    @Override
    public void onClick(View view) {
        SegmentFragment.handleSegmentClick(fragment, startOffset, tapCount);
    }

}
