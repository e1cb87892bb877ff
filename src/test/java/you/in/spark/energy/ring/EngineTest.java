/*
 * Runs Engine as an accessibility service under Robolectric, on a 360 by 760 dp portrait screen
 * with native graphics, and checks the pixels it actually draws. Battery state arrives as sticky
 * ACTION_BATTERY_CHANGED broadcasts and settings as `25klj` commands. ringAt samples the drawn
 * window at an angle just outside Engine.punchHole. The tests cover drawing at a level, the
 * charging spin, commands that reshape the ring, multicolour segments, screen and rotation events,
 * full-screen hiding, both InformationDialog paths, the overlay grant round trip and teardown.
 */
package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.in.spark.energy.ring.ProviderTest.store;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SweepGradient;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;

import app.ring.ui.SystemUiVisibilityOverlay;

/**
 * Native graphics let StartApp.draw produce real pixels. The shadow lets disableSelf run without a
 * system connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xxhdpi", shadows = EngineTest.ShadowDisablingService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

    /** Records disableSelf, which needs the system's connection. */
    @Implements(AccessibilityService.class)
    public static class ShadowDisablingService extends ShadowAccessibilityService {
        /**
         * Set when Engine switches itself off.
         */
        boolean disabled;

        @Implementation
        protected void disableSelf() {
            disabled = true;
        }
    }

    static final int AMBER = 0xFFFFC107;
    static final int BLUE = 0xFF2196F3;
    static final int RED = 0xFFE74C3C;
    Application app;

    @Before
    public void freshViews() {
        app = RuntimeEnvironment.getApplication();
        NBar.instance = null;
        MergedNBar.mergedInstance = null;
        SystemUiVisibilityOverlay.instance = null;
        // With this device name, Engine starts the hint dialog. The unsupported-device test
        // switches to `generic` to get the other dialog.
        ShadowBuild.setDevice("beyond1");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void battery(int level, int plugged) {
        // The broadcast is sticky, so a receiver registered later still reads it. plugged 0 means
        // not on power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("plugged", plugged));
        idle();
    }

    Engine connect(int level) {
        // The level is sent before the service starts, so Engine's first read finds it.
        battery(level, 0);
        Engine engine = Robolectric.setupService(Engine.class);
        engine.onServiceConnected();
        idle();
        return engine;
    }

    void command(int code, String key, int value) {
        // Each command carries a code and one value under a key that depends on the code.
        app.sendBroadcast(new Intent("25klj").putExtra("0jcxvokj", code).putExtra(key, value));
        idle();
    }

    /** The colour of the ring window just outside the hole, at an angle clockwise from 3 o'clock. */
    static int ringAt(Engine engine, double degrees) {
        return ringAt(engine, degrees, 1);
    }

    /**
     * beyondHole is the distance in pixels past the hole's radius. 1 falls inside the default
     * ring, and 8 and 12 probe how far a wider ring reaches.
     */
    static int ringAt(Engine engine, double degrees, float beyondHole) {
        Bitmap picture = StartApp.draw(engine.rootLayout);
        double distance = Engine.punchHole.radius + beyondHole;
        // Angles run clockwise because screen y grows downwards, so 90 degrees is straight below
        // the hole.
        return picture.getPixel((int) (Engine.punchHole.centerX + distance * Math.cos(Math.toRadians(degrees))),
                (int) (Engine.punchHole.centerY + distance * Math.sin(Math.toRadians(degrees))));
    }

    @Test
    public void windowShowsTheRingAroundTheHoleAtTheBatteryLevel() {
        Engine engine = connect(40);
        assertTrue(engine.rootLayout.isAttachedToWindow());
        assertSame(NBar.instance, engine.rootLayout.getChildAt(0));
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, engine.layoutParams.type);
        // 40 % is amber, drawn clockwise from 3 o'clock over 144 degrees
        assertEquals(AMBER, ringAt(engine, 10));
        // 130 is below 144 and so is filled, while 200 is past the level.
        assertEquals(AMBER, ringAt(engine, 130));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 200));
        Bitmap picture = StartApp.draw(engine.rootLayout);
        // The centre stays clear because the inner hole path is clipped out of the band.
        assertEquals(Color.TRANSPARENT, picture.getPixel((int) Engine.punchHole.centerX, (int) Engine.punchHole.centerY));
    }

    @Test
    public void batteryLevelChangeRedrawsTheRing() {
        Engine engine = connect(40);
        battery(80, 0);
        // 80 % covers 288 degrees, so 280 is inside, and the colour at this level is blue.
        assertEquals(BLUE, ringAt(engine, 10));
        assertEquals(BLUE, ringAt(engine, 280));
    }

    @Test
    public void chargingTurnsTheRingUntilPowerIsDisconnected() {
        Engine engine = connect(40);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(engine.chargingAnimator.isRunning());
        assertTrue(NBar.instance.charging);
        // After 750 ms of animation, the start angle has moved away from its base of 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(750));
        assertTrue(NBar.instance.startAngle > 0);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        // Disconnecting drops the animator and puts startAngle back at its base.
        assertNull(engine.chargingAnimator);
        assertFalse(NBar.instance.charging);
        assertEquals(0, NBar.instance.startAngle);
    }

    @Test
    public void commandsReshapeTheRing() {
        Engine engine = connect(40);
        assertEquals(Color.TRANSPARENT, ringAt(engine, 10, 8));
        // Width 10 reaches 8 pixels past the hole but not 12.
        command(0, "ivjd", 10);
        assertEquals(AMBER, ringAt(engine, 10, 8));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 10, 12));

        // Both ways from 3 o'clock, then anticlockwise
        command(2, "xcvi2", 0);
        // Drawn both ways, 40 % gives 72 degrees on each side, so the ring covers 0 to 72 and 288
        // to 360. That puts 60 and 300 inside and 90 outside.
        assertEquals(AMBER, ringAt(engine, 60));
        assertEquals(AMBER, ringAt(engine, 300));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 90));
        // Anticlockwise, the arc starts at 0 minus 144 and covers 216 to 360, so 270 is inside and
        // 90 is not.
        command(2, "xcvi2", 1);
        assertEquals(AMBER, ringAt(engine, 270));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 90));

        // Direction is still 1, so a start of 90 gives an arc from -54 to 90. That covers 0 but
        // not 180.
        command(11, "wooriringproefksjd", 90);
        assertEquals(90, NBar.instance.startAngle);
        assertEquals(AMBER, ringAt(engine, 0));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 180));

        // Value 3 switches to a SweepGradient paint. Only alpha is checked because the colour
        // changes with the angle.
        command(3, "5kjkn", 3);
        assertTrue(NBar.instance.paint.getShader() instanceof SweepGradient);
        assertEquals(0xFF, Color.alpha(ringAt(engine, 0)));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 180));
    }

    @Test
    public void multipleColoursDrawEachSegmentInItsColour() {
        Engine engine = connect(40);
        // Value 1 replaces the NBar with a MergedNBar. Its red stop covers 30 degrees and a later
        // amber stop reaches 130, and all stops are cut off at the 144 degree level.
        command(3, "5kjkn", 1);
        assertSame(MergedNBar.mergedInstance, engine.rootLayout.getChildAt(0));
        assertEquals(RED, ringAt(engine, 30));
        assertEquals(AMBER, ringAt(engine, 130));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 200));

        // Both ways the segments are mirrored about the half turn
        command(2, "xcvi2", 0);
        // 30 and 330 lie the same distance from the start on either side, so both are red. 65 and
        // 295 are both amber.
        assertEquals(RED, ringAt(engine, 30));
        assertEquals(RED, ringAt(engine, 330));
        assertEquals(AMBER, ringAt(engine, 65));
        assertEquals(AMBER, ringAt(engine, 295));
        assertEquals(Color.TRANSPARENT, ringAt(engine, 180));
    }

    @Test
    public void screenOffRemovesTheRingAndScreenOnOrRotationRestoresIt() {
        Engine engine = connect(40);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off takes the ring out of the root layout, and screen on puts it back.
        assertEquals(0, engine.rootLayout.getChildCount());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(1, engine.rootLayout.getChildCount());

        // At ROTATION_90, the configuration broadcast moves the window to the left edge and keeps
        // the ring.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(Gravity.LEFT, engine.layoutParams.gravity);
        assertEquals(1, engine.rootLayout.getChildCount());
    }

    @Test
    public void fullScreenHidesTheRingInVisibilityModeOne() {
        // Stored before connecting, so Engine reads visibility mode 1 at start.
        store("nmn25", 1);
        Engine engine = connect(40);
        // In this mode, Engine registers itself as the overlay's listener.
        assertSame(SystemUiVisibilityOverlay.instance.listener, engine);
        // In mode 1, a layout pass of the overlay hides the ring, and onScreenChanged(false) shows
        // it again.
        SystemUiVisibilityOverlay.instance.onGlobalLayout();
        assertEquals(View.GONE, engine.rootLayout.getVisibility());
        engine.onScreenChanged(false);
        assertEquals(View.VISIBLE, engine.rootLayout.getVisibility());
    }

    @Test
    public void unsupportedDeviceDialogSwitchesTheServiceOff() {
        ShadowBuild.setDevice("generic");
        Engine engine = connect(40);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationDialog.class.getName(), dialog.getComponent().getClassName());
        // On an unsupported device, the dialog is started with the extra that makes its button
        // send the switch-off broadcast.
        assertTrue(dialog.getBooleanExtra("diaxetlsiej", false));

        InformationDialog shown = Robolectric.buildActivity(InformationDialog.class, dialog).setup().get();
        shown.findViewById(R.id.informationButton).performClick();
        idle();
        // The button's local broadcast reaches Engine, which calls disableSelf, and the shadow
        // records the call.
        assertTrue(((ShadowDisablingService) Shadow.extract(engine)).disabled);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void hintDialogHidesTheHintForGood() {
        Engine engine = connect(40);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertFalse(dialog.getBooleanExtra("diaxetlsiej", true));
        Robolectric.buildActivity(InformationDialog.class, dialog).setup().get()
                .findViewById(R.id.informationButton).performClick();
        idle();
        // The button's tap set Engine's hint flag through the code 14 command.
        assertTrue(engine.hintsHidden);
        Engine.restartEngine(engine);
        // After a restart no dialog starts, because `hawacep` stays true in the preferences.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void overlayModeWaitsForTheGrantThenRestarts() {
        // Value 1 of `lsickprefkli` asks for the overlay window. Without the grant, Engine starts
        // the requester and does not run.
        store("lsickprefkli", 1);
        ShadowSettings.setCanDrawOverlays(false);
        Engine engine = connect(40);
        Intent requester = shadowOf(app).getNextStartedActivity();
        // Skips any other activities Engine started first, such as the hint dialog.
        while (!requester.getComponent().getClassName().equals(OverlayPermissionRequester.class.getName())) {
            requester = shadowOf(app).getNextStartedActivity();
        }
        assertFalse(engine.running);

        OverlayPermissionRequester asking = Robolectric.buildActivity(OverlayPermissionRequester.class, requester).setup().get();
        Intent grantScreen = shadowOf(asking).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grantScreen.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The requester ignores the result code. Once the grant flag is true, the returning result
        // sends the restart broadcast.
        shadowOf(asking).receiveResult(grantScreen, android.app.Activity.RESULT_OK, null);
        idle();
        assertTrue(engine.running);
        // Engine now uses an application overlay window instead of the accessibility overlay type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, engine.layoutParams.type);
        assertEquals(1, engine.rootLayout.getChildCount());
        command(0, "ivjd", 10);
        // Commands still reach the restarted Engine.
        assertEquals(10, engine.ringWidth);
    }

    @Test
    public void destroyRemovesTheWindowsAndStopsListening() {
        store("lsickprefkli", 1);
        ShadowSettings.setCanDrawOverlays(true);
        Engine engine = connect(40);
        // Code 1 with value 1 attaches the SystemUiVisibilityOverlay as a second window.
        command(1, "ijadon", 1);
        View root = engine.rootLayout;
        View overlay = SystemUiVisibilityOverlay.instance;
        assertTrue(root.isAttachedToWindow() && overlay.isAttachedToWindow());
        // onDestroy removes both windows and unregisters the `25klj` receiver, which the empty
        // receiver list confirms.
        engine.onDestroy();
        assertFalse(root.isAttachedToWindow());
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("25klj")).isEmpty());
    }
}
