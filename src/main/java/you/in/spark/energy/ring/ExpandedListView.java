/*
 * A ListView that reports a height tall enough for all of its rows rather than a fixed viewport,
 * so it shows every item at full length inside its parent.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandedListView extends ListView
{
    public ExpandedListView(final Context context)
    {
        super(context);
    }

    public ExpandedListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Measure with the largest AT_MOST height so every row is laid out
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest value that fits the 30 size bits of a MeasureSpec,
        // whose top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
