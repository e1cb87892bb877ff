/*
 * Drives one segment's seek bar and turns the final thumb position into edits of zlkjl rows
 * through the content resolver. While the thumb is dragged, a delete overlay sits on the right
 * track. At progress 0 a drop overlay is added to the left track, and both overlays are removed
 * when the touch ends. On release, a nonzero value within 2 of the maximum snaps back, 0 drops the
 * segment, and anything between splits it into two rows. Except for the early reset when neither
 * neighbor exists, release ends with a "25klj" broadcast carrying 5.
 */
package app.ring.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import you.in.spark.energy.ring.EBSettings;
import you.in.spark.energy.ring.R;
import you.in.spark.energy.ring.SegmentFragment;

public class SegmentSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final SegmentFragment fragment;
    public final TextView label;
    public final int baseValue;
    public final int color;
    public final TextView valueView;
    public final FrameLayout leftBar;
    public final FrameLayout rightBar;
    /**
     * previousId and nextStart use -1 to mean there is no such neighbor; the drop and split
     * branches test for it.
     */
    public final int previousId;
    public final int nextStart;
    public final int fallbackEnd;
    public final int deleteId;

    public SegmentSeekBarListener(SegmentFragment segmentFragment, TextView thisLabel, int base, int color, TextView valueView, FrameLayout leftTrack, FrameLayout rightTrack, int previousId, int nextStart, int replacementEnd, int deleteOnDrop) {

        this.fragment = segmentFragment;
        this.label = thisLabel;
        this.baseValue = base;
        this.color = color;
        this.valueView = valueView;
        this.leftBar = leftTrack;
        this.rightBar = rightTrack;
        this.previousId = previousId;
        this.nextStart = nextStart;
        this.fallbackEnd = replacementEnd;
        this.deleteId = deleteOnDrop;

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The label shows base plus progress: base 32 with progress 10 displays 42.
        label.setText(String.valueOf(baseValue + progress));

        if (progress == 0) {

            ImageView dropOverlay = new ImageView(fragment.getContext());
            dropOverlay.setBackgroundColor(color);
            dropOverlay.setScaleType(ImageView.ScaleType.CENTER);
            // Copies the drawable of the second child of valueView's parent, so that parent must
            // be a FrameLayout whose child 1 is an ImageView.
            dropOverlay.setImageDrawable(((ImageView) ((FrameLayout) valueView.getParent()).getChildAt(1)).getDrawable());
            leftBar.addView(dropOverlay);


        } else {

            // Only a child beyond the first is treated as the drop overlay, and it is removed as
            // soon as the thumb leaves 0.
            if (leftBar.getChildCount() > 1) {
                leftBar.removeViewAt(1);
            }

        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

        ImageView deleteOverlay = new ImageView(fragment.getContext());
        deleteOverlay.setBackgroundColor(color);
        deleteOverlay.setScaleType(ImageView.ScaleType.CENTER);

        // valueView's text must parse as an integer; a value of 1 selects the sweep drawable and
        // anything else selects the single delete drawable.
        if (Integer.valueOf(valueView.getText().toString()) == 1) {
            deleteOverlay.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_delete_sweep_white_24dp));
        } else {
            deleteOverlay.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_delete_white_24dp));
        }

        rightBar.addView(deleteOverlay);

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

        // Both overlays are cleared before any branch runs, so none is left behind whatever the
        // outcome.
        if (rightBar.getChildCount() > 1) {
            rightBar.removeViewAt(1);
        }

        if (leftBar.getChildCount() > 1) {
            leftBar.removeViewAt(1);
        }

        int eventProgress = seekBar.getProgress();

        // Example with a maximum of 30: progress 28, 29 or 30 snaps to 30 and shows the toast,
        // while 27 splits the segment.
        if (eventProgress != 0 && eventProgress >= seekBar.getMax() - 2) {

            seekBar.setProgress(seekBar.getMax());
            Toast.makeText(fragment.getContext(), fragment.getContext().getString(R.string.min_length_toast), Toast.LENGTH_SHORT).show();

        } else if (eventProgress == 0) { //Drop operation!

            ContentValues takeoverChange = new ContentValues();

            // Without a previous row, dropping leaves a single row spanning 1 to 100 in this bar's
            // color.
            if (previousId == -1) {

                // With no previous row and no next one there is nothing to merge into, so the bar
                // is just reset.
                if (nextStart == -1) {
                    seekBar.setProgress(seekBar.getMax());
                    return;
                }

                // A delete with no selection clears every zlkjl row before the single replacement
                // row is inserted.
                fragment.getContext().getContentResolver().delete(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBPro" + "vider/zlkjl"), null, null);

                takeoverChange.put("kzjxc2", "1");
                takeoverChange.put("kjkj2", "100");
                takeoverChange.put("oicv", color);
                fragment.getContext().getContentResolver().insert(Uri.parse("content://you.in.spark." + "energy." + "ring" +  ".EBP" + "rovider/zlkjl"), takeoverChange);

            } else {

                // Otherwise the previous row's kjkj2 becomes fallbackEnd, and row deleteId is
                // deleted.
                takeoverChange.put("kjkj2", fallbackEnd);
                fragment.getContext().getContentResolver().update(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBP" + "rovider/zlkjl"), takeoverChange, "_id=?", new String[]{String.valueOf(previousId)});
                fragment.getContext().getContentResolver().delete(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBP" + "rovider/zlkjl"), "_id=?", new String[]{String.valueOf(deleteId)});

            }

            fragment.getContext().getContentResolver().notifyChange(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBP" + "rovider/zlkjl"), null);

            Intent dropUpdater = new Intent("25klj");
            dropUpdater.putExtra("0jcxvokj", 5);
            fragment.getActivity().sendBroadcast(dropUpdater);

        } else {

            // Registered before the insert so that the next child added to barList scrolls the
            // view to the bottom. The listener then removes itself, so later additions do not
            // scroll.
            fragment.barList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                public void onChildViewRemoved(View parent, View child) {
                }

                public void onChildViewAdded(View parent, View child) {
                    // Scroll to the bottom once the new segment row appears
                    ScrollView scroller = EBSettings.scroller;
                    if (scroller != null) {
                        // Posting lets the pending layout finish first, so the scroll reaches the
                        // newly added row.
                        scroller.post(new Runnable() {
                            @Override
                            public void run() {
                                EBSettings.scroller.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                    fragment.barList.setOnHierarchyChangeListener(null);
                }

            });

            ContentValues takeoverChange = new ContentValues();
            // Example with base 32 and progress 10: row deleteId gets kjkj2 42, and the inserted
            // row gets kzjxc2 43 (progress + base + 1).
            takeoverChange.put("kjkj2", baseValue + eventProgress);
            fragment.getContext().getContentResolver().update(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBP" + "rovider/zlkjl"), takeoverChange, "_id=?", new String[]{String.valueOf(deleteId)});

            int newStart = eventProgress + baseValue + 1;

            // put replaces the kjkj2 value used in the update above. The new segment ends one
            // below nextStart, or at fallbackEnd when nextStart is -1.
            if (nextStart != -1) {
                takeoverChange.put("kjkj2", nextStart - 1);
            } else {
                takeoverChange.put("kjkj2", fallbackEnd);
            }

            takeoverChange.put("kzjxc2", newStart);
            takeoverChange.put("oicv", color);
            Uri add = fragment.getContext().getContentResolver().insert(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBP" + "rovider/zlkjl"), takeoverChange);

            // notifyChange is sent only when the insert returned a row URI.
            if (add != null) {
                fragment.getContext().getContentResolver().notifyChange(add, null);
            }

        }

        // Reached after all three branches except the early return, including the snap-back case.
        Intent segmentUpdater = new Intent("25klj");
        segmentUpdater.putExtra("0jcxvokj", 5);
        fragment.getActivity().sendBroadcast(segmentUpdater);

    }


}
