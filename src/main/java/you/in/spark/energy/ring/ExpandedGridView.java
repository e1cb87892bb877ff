/*
 * Measures its height with an AT_MOST limit, so the grid sizes to all of its rows instead of
 * scrolling inside its parent.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

	public ExpandedGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ExpandedGridView(Context context)
	{
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Shifting by 4 keeps the size (134217727) clear of the top two bits, which MeasureSpec
		// uses for the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
