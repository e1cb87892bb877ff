/*
 * Robolectric tests that open EBSettings through the launcher intent, drive one widget each, and
 * then check two things. They check the value stored in the provider, read back with
 * ProviderTest.setting, and the last command broadcast to the ring service. A command is a
 * broadcast with action "25klj" carrying a code in extra "0jcxvokj" and the new value under the
 * setting's key, so assertCommand(0, "ivjd", 10) means code 0 with ivjd set to 10. Pages are
 * fragments in R.id.pageFrame, and the colour editor sits in R.id.colorConfigContainer.
 */
package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.energy.ring.ProviderTest.setting;
import static you.in.spark.energy.ring.ProviderTest.store;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import it.beppi.knoblibrary.Knob;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app;
    /**
     * Set by launch and read by view and page, so those helpers only work after launch.
     */
    EBSettings settings;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // currentPage is static and can outlive a test; setting it to 0 makes each launch open on
        // the general page, which is the page that value shows after the back arrow.
        EBSettings.currentPage = 0;
        // A snackbar of an earlier test never ends, since each test has a new main looper
        ReflectionHelpers.setStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
    }

    static void idle() {
        // Runs pending main-looper work, such as fragment transactions and spinner selection
        // callbacks, so that assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings screen as the launcher does. */
    EBSettings launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and visible.
        settings = Robolectric.buildActivity(EBSettings.class, launcher).setup().get();
        idle();
        return settings;
    }

    <T extends View> T view(int id) {
        return settings.findViewById(id);
    }

    Fragment page(int containerId) {
        return settings.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The last command sent to the ring service. */
    Intent lastCommand() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from newest to oldest, so the first match is the latest command; if there is none,
        // it returns null and assertCommand fails on it.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("25klj".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    void assertCommand(int code, String key, int value) {
        Intent command = lastCommand();
        // The defaults -1 and -99 make a missing extra fail the comparison instead of matching a
        // real value.
        assertEquals(code, command.getIntExtra("0jcxvokj", -1));
        assertEquals(value, command.getIntExtra(key, -99));
    }

    @Test
    public void generalPageOpensWithStoredValues() {
        store("ivjd", 7);
        store("xcvi2", 1);
        store("ni22zip", 3);
        launch();
        assertTrue(page(R.id.pageFrame) instanceof GeneralFragment);
        assertEquals("7", ((TextView) view(R.id.thicknessMeter)).getText().toString());
        // The bar's progress is the width minus one: a stored 7 shows progress 6, and progress 9
        // in thicknessBarStoresTheWidth stores 10.
        assertEquals(6, ((SeekBar) view(R.id.thicknessSeekBar)).getProgress());
        // A stored origin of 1 marks the right button as selected and leaves the left one in the
        // plain colour.
        assertEquals(EBSettings.selectedElementColor, ((ColorDrawable) view(R.id.rightOriginPreference).getBackground()).getColor());
        assertEquals(EBSettings.elementColor, ((ColorDrawable) view(R.id.leftOriginPreference).getBackground()).getColor());
        assertEquals(3, ((AppCompatSpinner) view(R.id.chargingAnimationSpinner)).getSelectedItemPosition());
        assertEquals(0, ((AppCompatSpinner) view(R.id.colorConfigSpinner)).getSelectedItemPosition());
        assertTrue(page(R.id.colorConfigContainer) instanceof SegmentFragment);
    }

    @Test
    public void activationSwitchFollowsTheServiceAndOpensAccessibilitySettings() {
        // The same device name that StartApp uses when the ring service is meant to run.
        ShadowBuild.setDevice("beyond1");
        Engine engine = Robolectric.setupService(Engine.class);
        // The service is connected before launch, and the switch is expected to show it as
        // running.
        engine.onServiceConnected();
        launch();
        SwitchCompat activation = view(R.id.activationSwitch);
        assertTrue(activation.isChecked());

        // A click does not toggle the service directly; it opens the system accessibility
        // settings.
        activation.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void thicknessBarStoresTheWidth() {
        launch();
        ((SeekBar) view(R.id.thicknessSeekBar)).setProgress(9);
        assertEquals("10", setting("ivjd"));
        assertEquals("10", ((TextView) view(R.id.thicknessMeter)).getText().toString());
        assertCommand(0, "ivjd", 10);
    }

    @Test
    public void originButtonsStoreTheOrigin() {
        launch();
        // The centre button stores 0 under xcvi2, sends command code 2 and takes the selected
        // colour.
        view(R.id.centerOriginPreference).performClick();
        assertEquals("0", setting("xcvi2"));
        assertCommand(2, "xcvi2", 0);
        assertEquals(EBSettings.selectedElementColor, ((ColorDrawable) view(R.id.centerOriginPreference).getBackground()).getColor());
    }

    @Test
    public void animationSpinnerStoresTheAnimation() {
        launch();
        ((AppCompatSpinner) view(R.id.chargingAnimationSpinner)).setSelection(5);
        // The spinner reports the selection through the looper, so the value is stored only after
        // idling.
        idle();
        assertEquals("5", setting("ni22zip"));
        assertCommand(9, "ni22zip", 5);
    }

    @Test
    public void visibilityBoxStoresTheMode() {
        launch();
        // One click stores 1 under nmn25 and sends code 8.
        view(R.id.visibilityPreference).performClick();
        assertEquals("1", setting("nmn25"));
        assertCommand(8, "nmn25", 1);
    }

    @Test
    public void backgroundBoxStoresTheBackground() {
        launch();
        CheckBox background = view(R.id.backgroundPreference);
        // xcvi2's neighbour s2WUTYtmeine is seeded with "1", yet the box starts unchecked, and a
        // click stores "0", so checked corresponds to 0.
        assertFalse(background.isChecked());
        background.performClick();
        assertEquals("0", setting("s2WUTYtmeine"));
        assertCommand(10, "s2WUTYtmeine", 0);
    }

    @Test
    public void lockScreenBoxAsksForTheOverlayGrant() {
        // Without the overlay grant, a click has to ask for it through an activity for result.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        CheckBox lockScreen = view(R.id.lockScreenPreference);
        lockScreen.performClick();
        // The box shows checked while the grant is still pending.
        assertTrue(lockScreen.isChecked());
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the grant is reported, the screen stores 1 under lsickprefkli, sends code 13, and
        // the box ends unchecked.
        shadowOf(settings).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertFalse(lockScreen.isChecked());
        assertEquals("1", setting("lsickprefkli"));
        assertCommand(13, "lsickprefkli", 1);
    }

    @Test
    public void knobStoresTheAngle() {
        launch();
        Knob knob = view(R.id.angleKnob);
        long now = SystemClock.uptimeMillis();
        // A single down event at the bottom centre of the knob is expected to set the angle to 90.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f,
                knob.getHeight() - 1, 0));
        assertEquals("90", setting("wooriringproefksjd"));
        assertCommand(11, "wooriringproefksjd", 90);
    }

    @Test
    public void colourStyleShowsItsEditorAndTheTrialWhileUnpaid() {
        launch();
        // No purchase payload means unpaid, so the gradient editor shows the trial notice and the
        // unlock button.
        assertNull(EBSettings.purchasedPayload);
        AppCompatSpinner style = view(R.id.colorConfigSpinner);
        style.setSelection(3);
        idle();
        assertTrue(page(R.id.colorConfigContainer) instanceof GradientFragment);
        assertCommand(3, "5kjkn", 3);
        // findText compares without case, so labels shown in capitals still match.
        assertTrue(findText(settings.getWindow().getDecorView(), settings.getString(R.string.trial_mode_gradient)) != null);
        findText(settings.getWindow().getDecorView(), settings.getString(R.string.unlock)).performClick();
        idle();
        assertTrue(page(R.id.pageFrame) instanceof SupporDevFragment);

        // Going back rebuilds the general page, so the spinner has to be looked up again.
        settings.onBackPressed();
        idle();
        style = view(R.id.colorConfigSpinner);
        style.setSelection(1);
        idle();
        assertTrue(page(R.id.colorConfigContainer) instanceof SegmentFragment);
        assertCommand(3, "5kjkn", 1);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals text
     * ignoring case, or null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void heartPageSharesTheApp() {
        launch();
        view(R.id.heart).performClick();
        idle();
        assertTrue(page(R.id.pageFrame) instanceof LoveTheAppFragment);
        assertEquals(settings.getString(R.string.ltaPageTitle), ((TextView) view(R.id.generalTitleHead)).getText().toString());
        view(R.id.shareApp).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries the R.string.share text.
        assertEquals(settings.getString(R.string.share), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportPageBuysNothingFromTheStandInAndBackReturnsToGeneral() {
        launch();
        view(R.id.supportDevPack).performClick();
        idle();
        assertTrue(page(R.id.pageFrame) instanceof SupporDevFragment);
        ShadowToast.reset();
        // The billing classes in this project report billing as unavailable, so the purchase ends
        // in the play_error toast and no payload is recorded.
        view(R.id.supportButton).performClick();
        assertEquals(settings.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertNull(EBSettings.purchasedPayload);

        view(R.id.backArrow).performClick();
        idle();
        assertTrue(page(R.id.pageFrame) instanceof GeneralFragment);
        assertEquals(0, EBSettings.currentPage);
        // The back arrow is hidden again once the general page shows.
        assertEquals(View.GONE, view(R.id.backArrow).getVisibility());
    }
}
