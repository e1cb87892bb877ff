/*
 * Lists the rows of `zlkjl`, sorted by `kzjxc2`, through an anonymous CursorAdapter whose bindView
 * passes each row to bindSegment. bindSegment reads the row, peeks at its neighbours, and wires
 * the colour box and the seek bar to listeners that get this fragment and the neighbour data. As
 * in GradientFragment, a ContentObserver requeries while the view exists, so the list redraws
 * after any notified change to the table.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import app.ring.ui.SegmentClickListener;
import app.ring.ui.SegmentSeekBarListener;
import app.ring.ui.SegmentTouchListener;

/**
 * Edits the battery ranges of `zlkjl`, a row each: drag a row's end to split it, to 0 to drop it,
 * and tap its colour to change it. The rows follow the provider.
 */
public class SegmentFragment extends Fragment {

    public static final Uri SEGMENTS = Uri.parse("content://you.in.spark.energy.ring.EBProvider/zlkjl");
    public ExpandedListView barList;
    public CursorAdapter adapter;
    /**
     * The observer swaps in a fresh cursor on the main thread. It relies on adapter having been
     * set before registration.
     */
    public final ContentObserver segmentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            adapter.changeCursor(querySegments());
        }
    };

    /**
     * Static, so that listeners holding only the fragment can open the dialog. Passing false and
     * false makes the dialog update this row of the segment table in place.
     */
    public static void handleSegmentClick(SegmentFragment fragment, int id, int color) {
        ColorDialog.newInstance(id, color, false, false).show(fragment.getParentFragmentManager(), "segmentColor");
    }

    public final Cursor querySegments() {
        // bindSegment reads these columns by index: 0 is _id, 1 is the start, 2 is the end and 3
        // is the colour. Sorting by start makes cursor neighbours into neighbours on the scale.
        return getContext().getContentResolver().query(SEGMENTS, new String[]{"_id", "kzjxc2", "kjkj2", "oicv"},
                null, null, "kzjxc2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the list itself.
        barList = (ExpandedListView) inflater.inflate(R.layout.segment_fragment, container, false);
        adapter = new CursorAdapter(getContext(), querySegments(), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.segment_row, parent, false);
            }

            @Override
            public void bindView(View row, Context context, Cursor cursor) {
                bindSegment(row, cursor);
            }
        };
        barList.setAdapter(adapter);
        // Registered after adapter is assigned, because the observer's callback uses it.
        getContext().getContentResolver().registerContentObserver(SEGMENTS, true, segmentObserver);
        return barList;
    }

    @Override
    public void onDestroyView() {
        getContext().getContentResolver().unregisterContentObserver(segmentObserver);
        // Dropping the cursor after unregistering means no callback can put a new one in.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    public final void bindSegment(View row, Cursor cursor) {
        int id = cursor.getInt(0);
        int start = cursor.getInt(1);
        int end = cursor.getInt(2);
        int color = cursor.getInt(3);
        // If moveToPrevious fails, the cursor is left before the first row. The absolute moves
        // that follow put it back either way. For example, with starts 1, 33 and 57, row 1 gets
        // row 0's id and nextStart 57. The first row gets previousId -1, and the last row gets
        // nextStart -1.
        int position = cursor.getPosition();
        int previousId = cursor.moveToPrevious() ? cursor.getInt(0) : -1;
        cursor.moveToPosition(position + 1);
        int nextStart = cursor.isAfterLast() ? -1 : cursor.getInt(1);
        // Returns to the bound row, because the adapter goes on reading this cursor.
        cursor.moveToPosition(position);

        View colorBox = row.findViewById(R.id.segmentColor);
        colorBox.setBackgroundColor(color);
        colorBox.setOnClickListener(new SegmentClickListener(this, id, color));
        TextView startView = row.findViewById(R.id.segmentStart);
        startView.setText(String.valueOf(start));
        TextView endView = row.findViewById(R.id.segmentEnd);
        endView.setText(String.valueOf(end));
        SeekBar bar = row.findViewById(R.id.segmentSeekBar);
        // Cleared first so that setMax and setProgress below cannot fire a listener left from a
        // recycled row's earlier binding.
        bar.setOnSeekBarChangeListener(null);
        // The bar spans the segment's length and starts full. For a segment from 33 to 56, both
        // max and progress are 23.
        bar.setMax(end - start);
        bar.setProgress(end - start);
        bar.setOnTouchListener(new SegmentTouchListener(this));
        bar.setOnSeekBarChangeListener(new SegmentSeekBarListener(this, endView, start, color, startView,
                (FrameLayout) row.findViewById(R.id.segmentLeftTrack), (FrameLayout) row.findViewById(R.id.segmentRightTrack),
                previousId, nextStart, end, id));
    }
}
