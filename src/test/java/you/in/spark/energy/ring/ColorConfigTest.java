/*
 * Drives the settings screen under Robolectric and checks the colour editors against what the
 * provider stores. Segment rows are read from the list, dragged and released, and recoloured.
 * Gradient boxes are added, deleted and recoloured through ColorDialog's palette. Stored values
 * are read with ProviderTest.column, and lastCommand checks the newest `25klj` broadcast. The
 * expected numbers come from the starting rows: segments ending at 32, 56, 85 and 100, two
 * gradient colours, and a third saved colour equal to STD_BLUE.
 */
package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.energy.ring.ProviderTest.column;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorConfigTest {

    /**
     * The colour that the recolour tests expect after picking the third palette box.
     */
    static final int STD_BLUE = 0xFF2196F3;
    EBSettings settings;

    /**
     * Runs posted main-looper work, including ContentObserver callbacks, so the views show the
     * latest stored rows.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * style is the spinner's position: 0 keeps the segment page and 3 shows the gradient grid.
     */
    void launch(int style) {
        settings = Robolectric.buildActivity(EBSettings.class).setup().get();
        idle();
        if (style != 0) {
            ((AppCompatSpinner) settings.findViewById(R.id.colorConfigSpinner)).setSelection(style);
            idle();
        }
    }

    ViewGroup segmentRows() {
        // The list is read from the fragment that currently fills the colour container.
        return ((SegmentFragment) settings.getSupportFragmentManager().findFragmentById(R.id.colorConfigContainer)).barList;
    }

    List<String> shownEnds() {
        List<String> ends = new ArrayList<>();
        for (int i = 0; i < segmentRows().getChildCount(); i++) {
            ends.add(((TextView) segmentRows().getChildAt(i).findViewById(R.id.segmentEnd)).getText().toString());
        }
        return ends;
    }

    /** Drags the bar of a segment row to a progress and lets it go, as the user does. */
    void release(int row, int progress) {
        SeekBar bar = segmentRows().getChildAt(row).findViewById(R.id.segmentSeekBar);
        // The listener is fetched and called directly because setProgress from code is not a user
        // drag. Calling start and stop around it matches the order of a real drag.
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    int lastCommand() {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Fails with an index error if nothing has been broadcast yet.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("25klj", last.getAction());
        // Returns -1 if the code extra is missing.
        return last.getIntExtra("0jcxvokj", -1);
    }

    /** Picks the third saved colour in the open colour dialog and confirms it. */
    void pickSavedColour(String tag) {
        idle();
        ColorDialog dialog = (ColorDialog) settings.getSupportFragmentManager().findFragmentByTag(tag);
        ((LinearLayout) dialog.getDialog().findViewById(R.id.paletteRow)).getChildAt(2).performClick();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void segmentsShowOneRowEach() {
        launch(0);
        assertEquals(Arrays.asList("32", "56", "85", "100"), shownEnds());
    }

    @Test
    public void releasingMidWaySplitsTheSegment() {
        launch(0);
        // Row 1 runs from 33 to 56, a length of 23. Releasing it at 10 keeps 33 to 43 and adds a
        // new row from 44 to 56, so the list grows to five rows.
        release(1, 10);
        assertEquals(Arrays.asList("1", "33", "44", "57", "86"), column("zlkjl", "kzjxc2", "kzjxc2"));
        assertEquals(Arrays.asList("32", "43", "56", "85", "100"), column("zlkjl", "kjkj2", "kzjxc2"));
        assertEquals(5, lastCommand());
        assertEquals(Arrays.asList("32", "43", "56", "85", "100"), shownEnds());
    }

    @Test
    public void releasingAtZeroDropsTheSegmentIntoItsNeighbour() {
        launch(0);
        // Row 1 at zero disappears, and row 0 takes over its range, now ending at 56.
        release(1, 0);
        assertEquals(Arrays.asList("1", "57", "86"), column("zlkjl", "kzjxc2", "kzjxc2"));
        assertEquals(Arrays.asList("56", "85", "100"), column("zlkjl", "kjkj2", "kzjxc2"));
        assertEquals(5, lastCommand());
        assertEquals(Arrays.asList("56", "85", "100"), shownEnds());

        // Dropping the first row as well leaves a single row ending at 100.
        release(0, 0);
        assertEquals(Arrays.asList("100"), column("zlkjl", "kjkj2", null));
    }

    @Test
    public void releasingNearTheEndSnapsBack() {
        launch(0);
        // Releasing at 22 of 23 shows the minimum-length toast, refills the bar and stores
        // nothing.
        release(1, 22);
        assertEquals(settings.getString(R.string.min_length_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(23, ((SeekBar) segmentRows().getChildAt(1).findViewById(R.id.segmentSeekBar)).getProgress());
        assertEquals(Arrays.asList("32", "56", "85", "100"), column("zlkjl", "kjkj2", "kzjxc2"));
    }

    @Test
    public void tappingASegmentRecoloursIt() {
        launch(0);
        segmentRows().getChildAt(0).findViewById(R.id.segmentColor).performClick();
        pickSavedColour("segmentColor");
        assertEquals(String.valueOf(STD_BLUE), column("zlkjl", "oicv", "kzjxc2").get(0));
        assertEquals(5, lastCommand());
    }

    ViewGroup grid() {
        return settings.findViewById(R.id.gradientGrid);
    }

    @Test
    public void gradientKeepsTwoColoursAndAddsAndDeletesOthers() {
        launch(3);
        assertEquals(2, grid().getChildCount());
        // With only two colours left, deleting is refused with a toast and both rows stay.
        grid().getChildAt(0).findViewById(R.id.deleteGridBox).performClick();
        assertEquals(settings.getString(R.string.min_2_colors), ShadowToast.getTextOfLatestToast());
        assertEquals(2, column("lkjlk234", "oicv", null).size());

        settings.findViewById(R.id.addGradientColor).performClick();
        // Adding opens ColorDialog with newRow set, so confirming inserts a third row.
        pickSavedColour("gradientColor");
        assertEquals(3, column("lkjlk234", "oicv", null).size());
        assertEquals(3, grid().getChildCount());

        // Cleared so that the null check below sees only toasts raised after this point.
        ShadowToast.reset();
        grid().getChildAt(0).findViewById(R.id.deleteGridBox).performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, column("lkjlk234", "oicv", null).size());
        assertEquals(2, grid().getChildCount());
        assertEquals(5, lastCommand());
    }

    @Test
    public void tappingAGradientBoxRecoloursIt() {
        launch(3);
        grid().getChildAt(1).findViewById(R.id.gridBox).performClick();
        // A tap on a grid box opens the dialog under the tag `,mnwer34`, not GradientFragment's
        // add tag.
        pickSavedColour(",mnwer34");
        assertEquals(String.valueOf(STD_BLUE), column("lkjlk234", "oicv", null).get(1));
    }
}
