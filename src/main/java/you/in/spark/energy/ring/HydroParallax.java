/*
 * A ScrollView with only the constructor that layout inflation calls; it adds no behaviour.
 */
package you.in.spark.energy.ring;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The settings screen's scroll view.
 */
public class HydroParallax extends ScrollView {

    public HydroParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
