/*
 * An activity that shows a full-screen logo and stores edges of the display cutout in default
 * shared preferences. When the root layout attaches to the window it reads the insets. In reverse
 * landscape it records the cutout's right edge and asks for portrait. In portrait it records the
 * left and bottom edges, marks the bounds as found and finishes.
 */
package you.in.spark.energy.ring;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Launcher extends Activity {

    ImageView logo;
    LinearLayout root;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The subclass exists for onAttachedToWindow, the point at which getRootWindowInsets can
        // return real insets.
        root = new LinearLayout(this) {
            @Override
            public final void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {
                super.setOnApplyWindowInsetsListener(listener);
            }

            @Override
            protected final void onAttachedToWindow() {
                super.onAttachedToWindow();
                WindowInsets insets;
                insets = getRootWindowInsets();
                if (insets != null) {
                    if (insets.getDisplayCutout() != null && insets.getDisplayCutout().getBoundingRects() != null) {
                        // Only the first cutout rectangle is read, and an empty list would make
                        // get(0) throw.
                        Rect rect = insets.getDisplayCutout().getBoundingRects().get(0);
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            // Each value goes through its own editor with an asynchronous apply,
                            // and GOT_CIRCLE_BOUNDS is written last.
                            prefs.edit().putFloat(EBContract.LEFT, rect.left).apply();
                            prefs.edit().putFloat(EBContract.BOTTOM, rect.bottom).apply();
                            prefs.edit().putBoolean(EBContract.GOT_CIRCLE_BOUNDS, true).apply();
                            finish();
                        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            prefs.edit().putFloat(EBContract.RIGHT, rect.right).apply();
                            // Switching to portrait normally recreates the activity, so the next
                            // attach takes the portrait branch and completes the stored edges.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        };

        logo = new ImageView(this);
        logo.setImageDrawable(getDrawable(R.mipmap.energy_ring_logo));
        // These flags hide the status and navigation bars so the layout spans the full screen.
        logo.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        logo.setLayoutParams(layoutParams);

        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(logo);

        setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

}
