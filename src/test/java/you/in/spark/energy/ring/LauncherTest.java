/*
 * Robolectric tests of Launcher that start it in a requested orientation, can inject a display
 * cutout into its window, and then check which cutout bounds it writes to the default shared
 * preferences. start builds and shows the activity. When asked for a cutout, it sets the cutout on
 * the window's insets state, drops the cached insets and attaches the content root again, so that
 * the insets are sent anew. The first test starts Launcher twice against the same preferences, so
 * the portrait start sees what the landscape start stored.
 */
package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts Launcher in the given orientation; with a cutout, the window reports it and the
     * content is attached again so that Launcher reads it.
     */
    Launcher start(int orientation, boolean cutout) {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).create();
        controller.get().setRequestedOrientation(orientation);
        controller.start().resume().visible();
        if (cutout) {
            ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            ViewRootImpl window = root.getViewRootImpl();
            // An 80-pixel top inset whose bounding rect runs from x=400 to x=680; the tests expect
            // 680 as RIGHT, 400 as LEFT and 80 as BOTTOM.
            window.getInsetsController().getState().setDisplayCutout(
                    new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
            // Without clearing the cached insets, the view root could hand back the earlier
            // insets, which carry no cutout.
            ReflectionHelpers.setField(window, "mLastWindowInsets", null);
            // Detaching and re-attaching the root makes the window send insets to it again, and
            // that is when Launcher reads the cutout.
            content.removeView(root);
            content.addView(root);
        }
        return controller.get();
    }

    @Test
    public void recordsTheCutoutInBothOrientations() {
        Launcher landscape = start(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
        // In reverse landscape only RIGHT is recorded, LEFT stays absent, and Launcher then asks
        // for portrait.
        assertEquals(680f, prefs().getFloat(EBContract.RIGHT, 0), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());
        assertFalse(prefs().contains(EBContract.LEFT));

        // Preferences persist within the test, so this portrait start adds LEFT, BOTTOM and the
        // GOT_CIRCLE_BOUNDS flag to the RIGHT value already stored, and Launcher finishes.
        Launcher portrait = start(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        assertEquals(400f, prefs().getFloat(EBContract.LEFT, 0), 0);
        assertEquals(80f, prefs().getFloat(EBContract.BOTTOM, 0), 0);
        assertTrue(prefs().getBoolean(EBContract.GOT_CIRCLE_BOUNDS, false));
        assertTrue(portrait.isFinishing());
    }

    @Test
    public void storesNothingWithoutCutout() {
        assertFalse(start(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false).isFinishing());
        // Without a cutout Launcher stays open and writes no preference at all.
        assertTrue(prefs().getAll().isEmpty());
    }
}
