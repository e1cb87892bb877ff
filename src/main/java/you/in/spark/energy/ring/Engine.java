/*
 * Draws a battery-level ring around the display's camera cutout, as an accessibility service that
 * owns an overlay window. On connect it reads settings rows from a content provider and picks
 * cutout geometry from the device code and screen size. It then builds window parameters in
 * setupWindow and adds a ring view in showRing, whose level, colour and charging animation follow
 * battery and power broadcasts. Screen, configuration and settings-command receivers either adjust
 * the ring in place or rebuild it with teardown, setupWindow and showRing, and teardown must
 * precede each rebuild. The cutout position, clip paths and region are static and shared with the
 * ring views, while savedHole keeps the unrotated position that each rotation is derived from.
 */
package you.in.spark.energy.ring;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import app.ring.ui.SystemUiVisibilityOverlay;
import app.ring.ui.ScreenChangeListener;

import java.util.ArrayList;
import java.util.List;

public class Engine extends AccessibilityService implements ScreenChangeListener,PurchasesUpdatedListener
{
    /**
     * Current cutout centre and radius in the overlay window's coordinates; setupWindow and
     * adjustHoleForRotation rewrite it from savedHole whenever the rotation changes.
     */
    public static PunchHole punchHole;
    /**
     * Cutout position before any rotation is applied, filled by saveHoleState; the rotation code
     * reads from it so repeated rotations never compound.
     */
    public                               PunchHole            savedHole             = null;
    /**
     * Angle in degrees used both to rotate the sweep shader around the cutout and as the ring
     * view's start angle.
     */
    public  int gradientAngle     = 0;
    /**
     * Ring outline around the cutout, rebuilt in place by buildHolePaths; reused across rebuilds
     * rather than reallocated.
     */
    public static Path    outerHolePath = null;
    /**
     * Inner outline, 2 px inside the cutout edge, rebuilt together with outerHolePath.
     */
    public static Path    innerHolePath = null;
    /**
     * Clip area for rounded cutouts; created in onServiceConnected and filled by buildHolePaths
     * only when roundedHole is set.
     */
    public static Region  clipRegion    = null;
    /**
     * Set for devices whose cutout is a pill shape, switching buildHolePaths from circles to
     * rounded rectangles.
     */
    public static        boolean roundedHole    = false;
    public               Paint   ringPaint      = null;
    /**
     * Read by setupWindow: in lock screen mode a non-zero value paints the window black instead of
     * transparent.
     */
    public static       int     backgroundMode = 0;
    /**
     * 0 uses the accessibility overlay window type; any other value needs the draw-over-apps
     * permission and uses an application overlay.
     */
    public static       int     overlayMode    = 0;
    /**
     * True while the power-connected state is being shown; clearRingAnimation leaves it set at
     * full battery, so later disconnects still run stopChargingAnimation.
     */
    public boolean charging           = false ;
    public         OriChanged                               orientationReceiver   = null ;
    public         BattInfoReceiver                         batteryReceiver       = null ;
    public         PowerConnected                           powerConnectedReceiver    = null ;
    public         PowerDisconnected                        powerDisconnectedReceiver = null ;
    public         ScreenOn                                 screenOnReceiver          = null ;
    public         ScreenOff                                screenOffReceiver         = null ;
    public         PermissionReceiver                       permissionReceiver    = null;
    public         ActivityListener                         activityListener      = null;
    public         AliveStatus                              aliveReceiver         = null;
    /**
     * 0 until the first screen event, then 1 for on and 2 for off, so onScreenChanged ignores
     * repeated reports of the same state.
     */
    public int screenState                                                                 = 0   ;
    /**
     * Battery percentage 0 to 100, from the sticky battery intent in showRing and then from
     * BattInfoReceiver.
     */
    public int     batteryLevel               ;
    public WindowManager                    windowManager                                        ;
    /**
     * Container for the ring view that is added to the window manager with layoutParams; recreated
     * in onServiceConnected and dropped in onDestroy.
     */
    public RelativeLayout                   rootLayout                                             ;
    /**
     * Ring view obtained from NBar or MergedNBar; its paint is configured by applyRingPaint before
     * it is attached.
     */
    public NBar                             ringView                                               ;
    /**
     * -1 marks the value as reset; restartEngine recomputes it from savedLevelPercent only when it
     * is not -1.
     */
    public float   lastLevelPx                ;
    /**
     * Pixel length matching the battery percentage along the screen width, for example 45% of 1080
     * gives 486.
     */
    public float   levelWidthPx               ;
    /**
     * Short side of the screen after readScreenSize normalises orientation.
     */
    public float   screenWidthPx              ;
    public float   screenHeightPx             ;
    /**
     * Window parameters built by setupWindow and reused when the root layout is re-added.
     */
    public WindowManager.LayoutParams layoutParams ;
    public float  savedLevelPercent  ;
    public String accountEmail       ;
    public int    lockScreenMode     ;
    /**
     * Width chosen in settings; ringWidth returns to it when the screen comes back on in lock
     * screen mode.
     */
    public int    defaultRingWidth   ;
    public int    ringWidth          ;
    /**
     * 1 draws gradient stops, 2 blends colours between level bands, 3 uses a sweep gradient, and
     * any other value a flat band colour.
     */
    public int    ringStyle          ;
    /**
     * 0 builds mirrored colour lists, 1 reverses provider order, and other values keep provider
     * order.
     */
    public int    gradientDirection  ;
    public boolean running               = false;
    /**
     * Repeating animator for the charging sweep; null whenever no charging animation is running.
     */
    public ObjectAnimator         chargingAnimator                               ;
    /**
     * Portrait-orientation screen size the cutout fractions are scaled from; adjustHoleForRotation
     * mirrors coordinates against it.
     */
    public float                  designWidth                                                                      ;
    public float                  designHeight                                                                     ;
    /**
     * Half-height of a rounded cutout, measured from its centre.
     */
    public float                  holePadding                                                                      ;
    public float                  cornerRadiusX                                                                    ;
    public float                  cornerRadiusY                                                                    ;
    /**
     * Pairs of (percent stop, colour) handed to MergedNBar; refilled by applyRingPaint when
     * ringStyle is 1.
     */
    public ArrayList<Pair<Integer,Integer>> gradientStops                                                            ;
    /**
     * Display rotation as a Surface.ROTATION_* value, where 1 and 3 are the landscape rotations.
     */
    public int    rotation                                                                    ;
    /**
     * Last sweep gradient built for ringStyle 3; its matrix is rotated by setMatrix.
     */
    public Shader sweepShader                                                                 ;
    public int    ringColor                                                                   ;
    /**
     * Bounds of the provider band that holds the current level; BattInfoReceiver skips repainting
     * while the level stays inside them.
     */
    public int    rangeLow                                                                    ;
    public int    rangeHigh                                                                   ;
    /**
     * Selects animInterpolator; 1 means no charging animation at all.
     */
    public int    interpolatorType   ;
    public int    ringOffset         ;
    /**
     * 1 hides the ring while the screen is on and adds the lock screen overlay.
     */
    public int    viewMode           ;
    /**
     * Interpolator applied to charging and preview animations; left unchanged for type 1 and for
     * unknown codes.
     */
    public    Interpolator animInterpolator;
    /**
     * Set once a window type is available; onDestroy removes windows and the alive and command
     * receivers only when it is true.
     */
    public boolean          overlayAllowed           = false;
    // True when the hole position was computed from the device's design size and already rotated
    public boolean          holeRotationAdjusted     = false;
    public DisableSelfReceiver disableSelfReceiver = null ;
    /**
     * When set, the informational dialog for supported devices is not started again.
     */
    public boolean             hintsHidden                  ;

    /**
     * No event handling: the ring reacts only to broadcasts.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent e)
    {}

    @Override
    public void onInterrupt()
    {}

    /**
     * Rotates the sweep gradient around the cutout centre, so the colour seam moves by
     * angleDegrees; punchHole must already be set. For example, 90 turns the start of the colour
     * list a quarter turn clockwise around the cutout.
     */
    public static void setMatrix(float angleDegrees, Shader sweepShader)
    {
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setRotate(angleDegrees, punchHole.centerX, punchHole.centerY);
        sweepShader.setLocalMatrix(gradientMatrix);
    }

    /**
     * Rebuilds the outline paths from punchHole, ringWidth and the rounded-cutout sizes, reusing
     * existing Path objects. Call it after punchHole or ringWidth changes and before the ring view
     * refreshes its geometry.
     */
    public void buildHolePaths()
    {
        if(outerHolePath == null)
            outerHolePath = new Path();
        else
            outerHolePath.reset();
        if(innerHolePath == null)
            innerHolePath = new Path();
        else
            innerHolePath.reset();
        // Base rectangle of a rounded cutout: radius sideways and holePadding vertically. With
        // centre (500, 50), radius 40, padding 20 and ringWidth 3, it spans 460 to 540 by 30 to
        // 70, the outer path 457 to 543 by 27 to 73, and the inner path 462 to 538 by 32 to 68.
        float left = punchHole.centerX - punchHole.radius;
        float top = punchHole.centerY - holePadding;
        float right = punchHole.centerX + punchHole.radius;
        float bottom = punchHole.centerY + holePadding;
        if(roundedHole)
        {
            outerHolePath.addRoundRect(left - ringWidth, top - ringWidth, right + ringWidth, bottom + ringWidth, cornerRadiusX, cornerRadiusY, Path.Direction.CW);
            innerHolePath.addRoundRect(left + 2, top + 2, right - 2, bottom - 2, cornerRadiusX, cornerRadiusY, Path.Direction.CW);
            // In landscape the paths are turned 90 degrees about the centre, and the extents swap
            // so the clip bounds below cover the turned shape.
            if(rotation == 1 || rotation == 3)
            {
                Matrix rotate = new Matrix();
                rotate.postRotate(90, punchHole.centerX, punchHole.centerY);
                outerHolePath.transform(rotate);
                innerHolePath.transform(rotate);
                left = punchHole.centerX - holePadding;
                top = punchHole.centerY - punchHole.radius;
                right = punchHole.centerX + holePadding;
                bottom = punchHole.centerY + punchHole.radius;
            }
            // The bounding region limits the path to the outer rectangle; clipRegion must exist,
            // which onServiceConnected ensures.
            clipRegion.setPath(outerHolePath, new Region((int) left - ringWidth, (int) top - ringWidth, (int) right + ringWidth, (int) bottom + ringWidth));
        }
        else
        {
            // Circular cutout: the outer circle grows by the ring width, and the inner one sits 2
            // px inside the hole edge.
            outerHolePath.addCircle(punchHole.centerX, punchHole.centerY, punchHole.radius + ringWidth, Path.Direction.CW);
            innerHolePath.addCircle(punchHole.centerX, punchHole.centerY, punchHole.radius - 2, Path.Direction.CW);
        }
    }

    /**
     * Stops any earlier animator first so only one sweep runs, then marks charging. The sweep is
     * skipped when interpolation is off (type 1) or the battery is full.
     */
    public final void startChargingAnimation()
    {
        stopChargingAnimation();
        charging = true;
        if(ringView != null)
        {
            if((interpolatorType != 1) && (batteryLevel != 100))
            {
                // Animates the view's chargingStartAngle property from 0 to 360 over 3 s,
                // restarting forever until cancelled.
                chargingAnimator = ObjectAnimator.ofInt(ringView, "chargingStartAngle", 0, 360).setDuration(3000);
                chargingAnimator.setRepeatMode(ObjectAnimator.RESTART);
                chargingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                // The listener keeps the view's charging flag matched to the animator, whether the
                // run ends normally or is cancelled.
                chargingAnimator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator arg0)
                    {
                        super.onAnimationStart(arg0);
                        if(ringView != null)
                            ringView.setChargingStatus(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0)
                    {
                        super.onAnimationEnd(arg0);
                        if(ringView != null)
                            ringView.setChargingStatus(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0)
                    {
                        super.onAnimationCancel(arg0);
                        if(ringView != null)
                            ringView.setChargingStatus(false);
                    }
                });
                chargingAnimator.setInterpolator(animInterpolator);
                chargingAnimator.start();
            }
            else
            {
                // Without an animation the view's own animation is cleared instead.
                if(charging)
                    ringView.clearAnimation();
            }
        }
    }

    public final void updateLevel()
    {
        if(ringView != null)
            ringView.setLevel(batteryLevel);
    }

    /**
     * Copies the current cutout into savedHole; savedHole must already be allocated, as
     * configureForDevice does before calling this.
     */
    public final void saveHoleState()
    {
        savedHole.centerX = punchHole.centerX;
        savedHole.centerY = punchHole.centerY;
        savedHole.radius = punchHole.radius;
    }

    /**
     * Picks cutout geometry by device code prefix. Each branch sets punchHole and then savedHole,
     * and most also set a design size and rotate the hole. An unrecognised device gets an
     * unsupported dialog, and a recognised one gets a hint dialog unless hints are hidden.
     */
    public final void configureForDevice()
    {
        // Fresh holes each call, so values from an earlier configuration never leak into this one.
        punchHole = new PunchHole();
        savedHole = new PunchHole();
        boolean showInformationDialog = false;
        if(Build.DEVICE.startsWith("r5q"))
        {
            // Fixed pixel values, horizontally centred, with no design size or rotation step.
            punchHole.centerX = screenWidthPx / 2f;
            punchHole.centerY = 52.5f;
            punchHole.radius = 36.5f;
            saveHoleState();
        }
        else if(Build.DEVICE.startsWith("beyond0"))
        {
            holeRotationAdjusted = true;
            punchHole.radius = 46.5f;
            punchHole.centerX = 976.5f;
            punchHole.centerY = 70.5f;
            saveHoleState();
            designWidth = 1080;
            designHeight = 2280;
            adjustHoleForRotation();
        }
        else if(Build.DEVICE.startsWith("beyond1") || Build.DEVICE.startsWith("SCV41") || Build.DEVICE.startsWith("SC-03L"))
        {
            holeRotationAdjusted = true;
            // Design size follows whichever side is 1440 or 1080, and anything else is treated as
            // 720 wide.
            if((screenWidthPx == 1440) || (screenHeightPx == 1440))
            {
                designWidth = 1440;
                designHeight = 3040;
            }
            else if((screenWidthPx == 1080) || (screenHeightPx == 1080))
            {
                designWidth = 1080;
                designHeight = 2280;
            }
            else
            {
                designWidth = 720;
                designHeight = 1520;
            }
            // Fractions scale the hole to the design size. At 1080 by 2280 this gives centre
            // (970.92, 68.856) and radius 43.956.
            punchHole.centerX = designWidth * 0.899f;
            punchHole.centerY = designHeight * 0.0302f;
            punchHole.radius = designWidth * 0.0407f;
            saveHoleState();
            adjustHoleForRotation();
        }
        else if(Build.DEVICE.startsWith("beyond2") || Build.DEVICE.startsWith("SCV42") || Build.DEVICE.startsWith("SC-04L"))
        {
            holeRotationAdjusted = true;
            roundedHole = true;
            if((screenWidthPx == 1440) || (screenHeightPx == 1440))
            {
                designWidth = 1440;
                designHeight = 3040;
            }
            else if((screenWidthPx == 1080) || (screenHeightPx == 1080))
            {
                designWidth = 1080;
                designHeight = 2280;
            }
            else
            {
                designWidth = 720;
                designHeight = 1520;
            }
            // At 1440 by 3040 this gives centre (1239.984, 87.248), half-width 126.864,
            // half-height 55.328 and corner radius 76.
            punchHole.centerX = designWidth * 0.8611f;
            punchHole.centerY = designHeight * 0.0287f;
            punchHole.radius = designWidth * 0.0881f;
            holePadding = designHeight * 0.0182f;
            cornerRadiusX = cornerRadiusY = designHeight * 0.025f;
            saveHoleState();
            adjustHoleForRotation();
        }
        else if(Build.DEVICE.startsWith("beyondx"))
        {
            holeRotationAdjusted = true;
            roundedHole = true;
            if((screenWidthPx == 1440) || (screenHeightPx == 1440))
            {
                designWidth = 1440;
                designHeight = 3040;
            }
            else if((screenWidthPx == 1080) || (screenHeightPx == 1080))
            {
                designWidth = 1080;
                designHeight = 2280;
            }
            else
            {
                designWidth = 720;
                designHeight = 1520;
            }
            punchHole.centerX = designWidth * 0.817f;
            punchHole.centerY = designHeight * 0.0279f;
            punchHole.radius = designWidth * 0.1163f;
            holePadding = designHeight * 0.0180f;
            cornerRadiusX = cornerRadiusY = designHeight * 0.0245f;
            saveHoleState();
            adjustHoleForRotation();
        }
        else
            showInformationDialog = true;
        // An unrecognised device opens the dialog with its flag extra true and listens for a local
        // broadcast that disables the service.
        if(showInformationDialog)
        {
            Intent d = new Intent(this, InformationDialog.class);
            // NEW_TASK is required because the activity is started from a service context.
            d.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            d.putExtra("alksdeirkle", getString(R.string.unsupported_device_title));
            d.putExtra("isnsixedi?", getString(R.string.not_supported));
            d.putExtra("diaxetlsiej", true);
            d.putExtra("diasnegsipos", getString(R.string.download));
            if(disableSelfReceiver == null)
                disableSelfReceiver = new DisableSelfReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(disableSelfReceiver, new IntentFilter("disnoqwect"));
            startActivity(d);
        }
        else if(!hintsHidden)
        {
            Intent i = new Intent(this, InformationDialog.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("alksdeirkle", getString(R.string.information_title));
            i.putExtra("isnsixedi?", getString(R.string.missing_feature));
            i.putExtra("diaxetlsiej", false);
            i.putExtra("diasnegsipos", getString(R.string.understand));
            startActivity(i);
        }
    }

    /**
     * Maps the saved portrait position into the current rotation using the design size. At 1080 by
     * 2280 with saved (970.92, 68.856), ROTATION_90 gives (68.856, 109.08), ROTATION_180 gives
     * (109.08, 2211.144), and ROTATION_270 gives (2211.144, 970.92).
     */
    public final void adjustHoleForRotation()
    {
        switch(rotation)
        {
            case Surface.ROTATION_90:
                punchHole.centerX = savedHole.centerY;
                punchHole.centerY = designWidth - savedHole.centerX;
                break;
            case Surface.ROTATION_180:
                punchHole.centerX = designWidth - savedHole.centerX;
                punchHole.centerY = designHeight - savedHole.centerY;
                break;
            case Surface.ROTATION_270:
                punchHole.centerX = designHeight - savedHole.centerY;
                punchHole.centerY = savedHole.centerX;
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }
    }

    /**
     * Can be called repeatedly. The explicit setChargingStatus covers the case where no animator
     * exists to fire its cancel callback.
     */
    public final void stopChargingAnimation()
    {
        charging = false;
        if(chargingAnimator != null)
        {
            chargingAnimator.cancel();
            chargingAnimator = null;
        }
        if(ringView != null)
        {
            ringView.setChargingStatus(false);
        }
    }

    /**
     * Adds or removes the lock screen overlay to match the modes, reads the battery, builds and
     * attaches a fresh ring view, then registers the broadcast receivers. Every call registers new
     * battery and orientation receivers, so teardown must run before calling it again.
     */
    public final void showRing()
    {
        if((viewMode == 1) || (lockScreenMode == 1))
        {
            if(SystemUiVisibilityOverlay.instance == null)
            {
                try
                {
                    // Arguments are evaluated left to right, so the instance's layoutParams are
                    // read only after getInstance has run. Window failures are ignored and leave
                    // the ring without the overlay.
                    windowManager.addView(SystemUiVisibilityOverlay.getInstance(this, this), SystemUiVisibilityOverlay.instance.layoutParams);
                }
                catch(SecurityException | WindowManager.BadTokenException ignored)
                {}
            }
        }
        else
        {
            if(SystemUiVisibilityOverlay.instance != null)
            {
                if((windowManager != null) && (SystemUiVisibilityOverlay.instance.getParent() != null))
                    windowManager.removeViewImmediate(SystemUiVisibilityOverlay.instance);
                SystemUiVisibilityOverlay.instance = null;
            }
        }
        // Registering with a null receiver only returns the last sticky battery intent, which can
        // be null; the resulting exception is caught and the level stays as it was.
        Intent i = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        try
        {
            batteryLevel = i.getIntExtra("level", 0);
        }
        catch(NullPointerException e1)
        {
            e1.printStackTrace();
        }
        if(ringStyle == 1)
        {
            if(gradientStops == null)
                gradientStops = new ArrayList<>();
            // The cast comes before the division, so 45% gives 0.45 * 360 = 162 degrees of sweep.
            ringView = MergedNBar.getInstance(this, screenWidthPx, gradientStops, gradientAngle, (float) batteryLevel / 100 * 360, gradientDirection, batteryLevel, ringWidth);
        }
        else
        {
            ringView = NBar.getInstance(this, gradientAngle, (float) batteryLevel / 100 * 360, gradientDirection, ringWidth);
        }
        // The paint is set before the view is attached, and applyRingPaint also refreshes the band
        // bounds and gradient stops used below.
        applyRingPaint(ringView.paint);
        // The view may still hang from an earlier layout, and adding a view that already has a
        // parent throws.
        if(ringView.getParent() != null)
            ((RelativeLayout) ringView.getParent()).removeView(ringView);
        rootLayout.addView(ringView);
        if(ringView != null)
            ringView.setLevel(batteryLevel);
        try
        {
            // A non-zero plugged extra means external power is connected.
            if(i.getIntExtra("plugged", 0) != 0)
                startChargingAnimation();
            else
                stopChargingAnimation();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        // Both power receivers are created and released together, so the null check on one stands
        // for the pair.
        if(powerConnectedReceiver == null)
        {
            powerConnectedReceiver = new PowerConnected();
            powerDisconnectedReceiver = new PowerDisconnected();
            this.registerReceiver(powerConnectedReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            this.registerReceiver(powerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        }
        batteryReceiver = new BattInfoReceiver();
        orientationReceiver = new OriChanged();
        this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.registerReceiver(orientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        // Screen receivers survive a teardown with onlyVisual 1 and are registered only when
        // absent.
        if(screenOffReceiver == null)
        {
            screenOffReceiver = new ScreenOff();
            this.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        if(screenOnReceiver == null)
        {
            screenOnReceiver = new ScreenOn();
            this.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
        // Lets teardown re-attach the root window on its next run.
        running = true;
    }

    /**
     * Chooses the overlay window type and returns false when the permission is missing, after
     * tearing down and launching the permission request. On success it sizes a strip along the
     * screen edge, moves the cutout into strip coordinates, rebuilds paths and colours the root
     * before attaching it.
     */
    public final boolean setupWindow()
    {
        int type;
        if(overlayMode == 0)
        {
            type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            overlayAllowed = true;
        }
        else if(Settings.canDrawOverlays(this))
        {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            overlayAllowed = true;
        }
        else
        {
            // PermissionReceiver is registered first so the grant broadcast can restart the
            // engine.
            teardown(0);
            if(permissionReceiver == null)
                permissionReceiver = new PermissionReceiver();
            ContextCompat.registerReceiver(this, permissionReceiver, new IntentFilter("ovewtruko"), ContextCompat.RECEIVER_NOT_EXPORTED);
            Intent i = new Intent(this, OverlayPermissionRequester.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return false;
        }
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0)
            this.getResources().getDimensionPixelSize(resourceId);
        // The strip is a quarter of the short side thick, for example 270 px on a 1080 wide
        // screen.
        int w = (int) (screenWidthPx * 0.25f);
        // MATCH_PARENT makes the strip span the whole long side.
        int h = WindowManager.LayoutParams.MATCH_PARENT;
        // In portrait rotations the strip spans the full width and is 270 px tall; in landscape it
        // spans the full height and is 270 px wide.
        if(rotation != 1 && rotation != 3)
        {
            h = w;
            w = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams = new WindowManager.LayoutParams(w, h, type, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, PixelFormat.TRANSLUCENT);
        // Gravity pins the strip to the edge holding the cutout, and the centre is recomputed from
        // savedHole in the strip's own coordinates.
        switch(rotation)
        {
            case Surface.ROTATION_0:
                layoutParams.gravity = Gravity.TOP;
                punchHole.centerX = savedHole.centerX;
                punchHole.centerY = savedHole.centerY;
                break;
            case Surface.ROTATION_90:
                layoutParams.gravity = Gravity.LEFT;
                if(!holeRotationAdjusted)
                    punchHole.centerY = savedHole.centerX;
                punchHole.centerX = savedHole.centerY;
                break;
            case Surface.ROTATION_180:
                layoutParams.gravity = Gravity.BOTTOM;
                if(!holeRotationAdjusted)
                    punchHole.centerX = savedHole.centerX;
                // h is the strip thickness here, so a saved y of 68.856 in a 270 px strip becomes
                // 201.144.
                punchHole.centerY = h - savedHole.centerY;
                break;
            case Surface.ROTATION_270:
                layoutParams.gravity = Gravity.RIGHT;
                punchHole.centerY = savedHole.centerX;
                // w is the strip thickness, so a saved y of 68.856 gives x = 270 - 68.856 =
                // 201.144, and the saved x becomes the new y.
                punchHole.centerX = w - savedHole.centerY;
                break;
        }
        // Paths must follow the new centre before the ring view rebuilds its geometry from them.
        buildHolePaths();
        if(ringView != null)
        {
            ringView.refreshGeometry();
        }
        if(rootLayout != null)
        {
            // The window is transparent unless lock screen mode and backgroundMode are both
            // non-zero, in which case it is black.
            if(lockScreenMode == 0)
            {
                rootLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
            else if(backgroundMode == 0)
            {
                rootLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
            else
            {
                rootLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
            }
            addRootView();
        }
        return true;
    }

    /**
     * Re-adds the root so changed layoutParams take effect. If removal throws
     * IllegalStateException it only adds, and token or permission failures are silently ignored.
     */
    public void reattachRoot()
    {
        try
        {
            try
            {
                windowManager.removeViewImmediate(rootLayout);
                windowManager.addView(rootLayout, layoutParams);
            }
            catch(IllegalStateException e)
            {
                windowManager.addView(rootLayout, layoutParams);
            }
        }
        catch(SecurityException | WindowManager.BadTokenException ignored)
        {}
    }

    /**
     * Attaches the root. The window manager throws IllegalStateException for a view already added,
     * so that case removes and re-adds it with the new parameters, and token or permission
     * failures show a toast.
     */
    public final void addRootView()
    {
        try
        {
            try
            {
                windowManager.addView(rootLayout, layoutParams);
            }
            catch(IllegalStateException e)
            {
                windowManager.removeViewImmediate(rootLayout);
                windowManager.addView(rootLayout, layoutParams);
            }
        }
        catch(SecurityException | WindowManager.BadTokenException e)
        {
            Toast.makeText(this, "BAD TOKEN!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps interpolatorType to an animation curve. Code 1 and unknown codes keep the previous
     * value, since code 1 disables the charging animation anyway.
     */
    public final void updateInterpolator()
    {
        switch(interpolatorType)
        {
            case 0:
                animInterpolator = new LinearInterpolator();
                break;
            case 1:
                break;
            case 2:
                animInterpolator = new AccelerateInterpolator();
                break;
            case 3:
                animInterpolator = new DecelerateInterpolator();
                break;
            case 4:
                animInterpolator = new AccelerateDecelerateInterpolator();
                break;
            case 5:
                animInterpolator = new BounceInterpolator();
                break;
            case 6:
                animInterpolator = new AnticipateInterpolator();
                break;
            case 7:
                animInterpolator = new FastOutSlowInInterpolator();
                break;
            case 8:
                animInterpolator = new LinearOutSlowInInterpolator();
            default:
                break;
        }
    }

    /**
     * getRealSize includes the system bars. A width other than 720, 1080 or 1440 is taken as
     * landscape and the sides are swapped, so 2280 by 1080 becomes width 1080 and height 2280.
     */
    public final void readScreenSize()
    {
        Display d = windowManager.getDefaultDisplay();
        Point p = new Point();
        d.getRealSize(p);
        rotation = d.getRotation();
        screenWidthPx = p.x;
        screenHeightPx = p.y;
        float temp;
        if((screenWidthPx != 720) && (screenWidthPx != 1440) && (screenWidthPx != 1080))
        {
            temp = screenWidthPx;
            screenWidthPx = screenHeightPx;
            screenHeightPx = temp;
        }
    }

    /**
     * Stops the charging sweep without clearing charging, so the ring shows a still full state
     * while still on power.
     */
    public final void clearRingAnimation()
    {
        if(chargingAnimator != null)
        {
            chargingAnimator.cancel();
            chargingAnimator = null;
        }
        if(ringView != null)
            ringView.clearAnimation();
    }

    /**
     * Window and receiver cleanup runs only after a window type was allowed; the permission
     * receiver is released either way.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(overlayAllowed)
        {
            if(activityListener != null)
            {
                this.unregisterReceiver(activityListener);
                activityListener = null;
            }
            if(aliveReceiver != null)
            {
                this.unregisterReceiver(aliveReceiver);
                aliveReceiver = null;
            }
            this.teardown(0);
            // teardown keeps the lock screen overlay that showRing added, so it goes here.
            if((SystemUiVisibilityOverlay.instance != null) && (windowManager != null) && (SystemUiVisibilityOverlay.instance.getParent() != null))
                windowManager.removeViewImmediate(SystemUiVisibilityOverlay.instance);
            SystemUiVisibilityOverlay.instance = null;
            // Zero width marks the screen size as unread until readScreenSize runs again.
            screenWidthPx = 0f;
            if((rootLayout != null) && (windowManager != null) && (rootLayout.getParent() != null))
                windowManager.removeViewImmediate(rootLayout);
            rootLayout = null;
            windowManager = null;
        }
        if(permissionReceiver != null)
        {
            this.unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
        running = false;
    }

    /**
     * Reacts only to a change of screen state. In view mode 1 the ring shows only while the screen
     * is off, and in lock screen mode the window is rebuilt for the new state.
     */
    @Override
    public void onScreenChanged(boolean screenOn)
    {
        int val = screenOn ? 1 : 2;
        if(screenState != val)
        {
            screenState = val;
            if(rootLayout != null)
            {
                if(viewMode == 1)
                {
                    rootLayout.setVisibility(screenOn ? View.GONE : View.VISIBLE);
                }
                else if(lockScreenMode == 1)
                {
                    // Screen on restores the normal width and briefly clears lock screen mode, so
                    // setupWindow picks a transparent background.
                    if(screenOn)
                    {
                        ringWidth = defaultRingWidth;
                        lockScreenMode = 0;
                    }
                    else
                    {
                        lockScreenMode = 1;
                    }
                    // Window parameters are rebuilt before teardown re-attaches the root with
                    // them. lockScreenMode is then forced back to 1 so showRing keeps the lock
                    // overlay.
                    setupWindow();
                    teardown(0);
                    lockScreenMode = 1;
                    showRing();
                }
            }
        }
    }

    /**
     * Configures the paint for ringStyle. Style 3 gets a sweep gradient of stored colours, and
     * other styles get the colour of the band holding the current level, blended with the band
     * below it for style 2. Style 1 also rebuilds gradientStops.
     */
    public final void applyRingPaint(Paint p)
    {
        if(ringStyle == 3)
        {
            Cursor c = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/lkjlk234"), null, null, null, null);
            int colorSelection[];
            // Column 1 holds the colour. For rows A, B and C, direction 0 reads them last to first
            // into [C, B, A, A, B, C], direction 1 gives [C, B, A], and other directions give [A,
            // B, C].
            if(c.moveToFirst())
            {
                if(gradientDirection == 0)
                {
                    colorSelection = new int[c.getCount() * 2];
                    c.moveToLast();
                    int offset = 0;
                    do
                    {
                        colorSelection[offset] = c.getInt(1);
                        colorSelection[(colorSelection.length - 1) - offset] = colorSelection[offset++];
                    } while(c.moveToPrevious());
                }
                else if(gradientDirection == 1)
                {
                    colorSelection = new int[c.getCount()];
                    c.moveToLast();
                    int offset = 0;
                    do
                    {
                        colorSelection[offset++] = c.getInt(1);
                    } while(c.moveToPrevious());
                }
                else
                {
                    colorSelection = new int[c.getCount()];
                    int offset = 0;
                    do
                    {
                        colorSelection[offset++] = c.getInt(1);
                    } while(c.moveToNext());
                }
            }
            else
            {
                // With no stored colours, two default colours stand in, mirrored for direction 0.
                if(gradientDirection == 0)
                {
                    colorSelection = new int[]{ContextCompat.getColor(this, R.color.default_grad_2), ContextCompat.getColor(this, R.color.default_grad_1), ContextCompat.getColor(this, R.color.default_grad_1), ContextCompat.getColor(this, R.color.default_grad_2)};
                }
                else if(gradientDirection == 1)
                {
                    colorSelection = new int[]{ContextCompat.getColor(this, R.color.default_grad_2), ContextCompat.getColor(this, R.color.default_grad_1)};
                }
                else
                {
                    colorSelection = new int[]{ContextCompat.getColor(this, R.color.default_grad_1), ContextCompat.getColor(this, R.color.default_grad_2)};
                }
            }
            c.close();
            // Null positions spread the colours evenly around the cutout centre.
            sweepShader = new SweepGradient(punchHole.centerX, punchHole.centerY, colorSelection, null);
            setMatrix(gradientAngle,sweepShader);
            p.setShader(sweepShader);
        }
        else
        {
            // Finds the row whose low and high bounds contain the level; columns 1 to 3 follow the
            // projection order: low, high, colour.
            Cursor c = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zlkjl"), new String[]{"_id", "kzjxc2", "kjkj2", "oicv"}, "? BETWEEN kzjxc2 AND kjkj2", new String[]{String.valueOf(batteryLevel)}, null);
            if(c.moveToFirst())
            {
                rangeLow = c.getInt(1);
                rangeHigh = c.getInt(2);
                ringColor = c.getInt(3);
                if(ringStyle == 2)
                {
                    // Looks up the band just below this one, by rangeLow - 1, and blends from its
                    // colour toward this band's. For band 21 to 50 at level 35, the span is 29 and
                    // the position 14.
                    Cursor next = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zlkjl"), new String[]{"_id", "kzjxc2", "kjkj2", "oicv"}, "? BETWEEN kzjxc2 AND kjkj2", new String[]{String.valueOf(rangeLow - 1)}, null);
                    if(next.moveToFirst())
                    {
                        ringColor = EBSettings.interpolateColor(next.getInt(3), ringColor, rangeHigh - rangeLow, batteryLevel - rangeLow);
                    }
                    next.close();
                }
                c.close();
            }
            else
            {
                c.close();
                // A level with no matching band draws in black.
                ringColor = ContextCompat.getColor(this, android.R.color.black);
            }
            if(ringStyle == 1)
            {
                // Rows are sorted by their low bound, so stops come out in band order.
                c = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zlkjl"), null, null, null, "kzjxc2");
                if(c.moveToFirst())
                {
                    gradientStops.clear();
                    // Direction 0 halves each high bound for a front stop and mirrors it at 100
                    // minus the half, using the next row's colour after the cursor moves. For
                    // highs 20, 60 and 100 with colours a, b and c this yields (10,a), (30,b),
                    // (70,c), (90,b), (100,a).
                    if(gradientDirection == 0)
                    {
                        int offset = 0;
                        do
                        {
                            int rangeHigh = c.getInt(2);
                            int rangeHigh2 = 100 - rangeHigh / 2;
                            rangeHigh /= 2;
                            if(gradientStops.size() == 0)
                            {
                                gradientStops.add(new Pair<>(100, c.getInt(3)));
                            }
                            gradientStops.add(offset, new Pair<>(rangeHigh, c.getInt(3)));
                            if(!c.moveToNext())
                                break;
                            gradientStops.add(gradientStops.size() - 1 - (offset++), new Pair<>(rangeHigh2, c.getInt(3)));
                        } while(!c.isLast());
                    }
                    else
                    {
                        do
                        {
                            // Other directions give one stop per row: its high bound and colour.
                            Pair<Integer, Integer> gradientStop = new Pair<>(c.getInt(2), c.getInt(3));
                            gradientStops.add(gradientStop);
                        } while(c.moveToNext());
                    }
                }
                c.close();
            }
            // Clearing the shader makes the flat colour take effect.
            p.setShader(null);
            p.setColor(ringColor);
        }
    }

    /**
     * Stops charging, unregisters the level, power and orientation receivers and removes the ring
     * views. onlyVisual 1 keeps the screen on/off receivers so ScreenOn can rebuild later. The
     * lock overlay is removed here only in view mode 1, and a running root is re-attached to pick
     * up new parameters.
     */
    public final void teardown(int onlyVisual)
    {
        if(charging)
            stopChargingAnimation();
        // The disable receiver lives on the local broadcast manager, so it is removed there rather
        // than from the service.
        if(disableSelfReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(disableSelfReceiver);
            disableSelfReceiver = null;
        }
        if(batteryReceiver != null)
        {
            this.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if(orientationReceiver != null)
        {
            this.unregisterReceiver(orientationReceiver);
            orientationReceiver = null;
        }
        if(powerConnectedReceiver != null)
        {
            this.unregisterReceiver(powerConnectedReceiver);
            powerConnectedReceiver = null;
        }
        if(powerDisconnectedReceiver != null)
        {
            this.unregisterReceiver(powerDisconnectedReceiver);
            powerDisconnectedReceiver = null;
        }
        if(onlyVisual == 0)
        {
            if(screenOnReceiver != null)
            {
                this.unregisterReceiver(screenOnReceiver);
                screenOnReceiver = null;
            }
            if(screenOffReceiver != null)
            {
                this.unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        }
        if((viewMode == 1) && (windowManager != null))
        {
            if((SystemUiVisibilityOverlay.instance != null) && (SystemUiVisibilityOverlay.instance.getParent() != null))
            {
                windowManager.removeViewImmediate(SystemUiVisibilityOverlay.instance);
                SystemUiVisibilityOverlay.instance = null;
            }
        }
        if(rootLayout != null)
            rootLayout.removeAllViews();
        if(running)
            reattachRoot();
        running = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
    {

    }

    /**
     * Resets shared drawing state and any windows left from an earlier connection, then measures
     * the screen and loads settings from the provider. It configures the device cutout, sets up
     * the window and, if that succeeds, shows the ring and registers the alive and command
     * receivers.
     */
    @Override
    public void onServiceConnected()
    {
        if(clipRegion == null)
            clipRegion = new Region();
        // -1 keeps restartEngine from deriving a pixel level before one is known.
        lastLevelPx = -1;
        if(ringPaint == null)
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.BLACK);
        if(rootLayout != null)
        {
            if((windowManager != null) && (rootLayout.getParent() != null))
                windowManager.removeViewImmediate(rootLayout);
            rootLayout = null;
        }
        if(SystemUiVisibilityOverlay.instance != null)
        {
            if((windowManager != null) && (SystemUiVisibilityOverlay.instance.getParent() != null))
                windowManager.removeViewImmediate(SystemUiVisibilityOverlay.instance);
            SystemUiVisibilityOverlay.instance = null;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        readScreenSize();
        // Settings come one per row from column 2, in the provider's row order: width, direction,
        // lock mode, style, account, an unused row, view mode, interpolator, background, a skipped
        // row, gradient angle and an optional overlay mode.
        Cursor c = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null, null, null, null);
        if(c.moveToFirst())
        {
            hintsHidden = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hawacep", false);
            ringWidth = defaultRingWidth = c.getInt(2);
            c.moveToNext();
            gradientDirection = c.getInt(2);
            c.moveToNext();
            lockScreenMode = c.getInt(2);
            c.moveToNext();
            ringStyle = c.getInt(2);
            c.moveToNext();
            if(c.isNull(2))
                accountEmail = null;
            else
                accountEmail = c.getString(2);
            c.moveToNext();
            c.getInt(2);
            c.moveToNext();
            viewMode = c.getInt(2);
            c.moveToNext();
            interpolatorType = c.getInt(2);
            updateInterpolator();
            c.moveToNext();
            backgroundMode = c.getInt(2);
            c.moveToNext();
            c.moveToNext();
            gradientAngle = c.getInt(2);
            if(c.moveToNext())
                overlayMode = c.getInt(2);
            // Cutout geometry and dialogs run only when settings rows exist.
            configureForDevice();
        }
        c.close();
        // Second pass over the same rows re-reads the first five settings. A stored account value
        // also starts SyncService.
        c = this.getContentResolver().query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null, null, null, null);
        if(c.moveToFirst())
        {
            ringWidth = defaultRingWidth = c.getInt(2);
            c.moveToNext();
            gradientDirection = c.getInt(2);
            c.moveToNext();
            lockScreenMode = c.getInt(2);
            c.moveToNext();
            ringStyle = c.getInt(2);
            c.moveToNext();
            if(c.isNull(2))
                accountEmail = null;
            else
            {
                accountEmail = c.getString(2);
                startService(new Intent(this, SyncService.class));
            }
            c.moveToNext();
            c.getInt(2);
            // Without a stored account value the lock screen and style settings are reset
            if(!(lockScreenMode == 0 && ringStyle == 0))
            {
                if(accountEmail == null)
                {
                    // The cursor is on the row after the account here. Three provider rows are
                    // then set to 0 and a fourth to null, matching the local zeroing of lock mode
                    // and style.
                    accountEmail = c.getString(2);
                    lockScreenMode = 0;
                    ringStyle = 0;
                    ContentValues current = new ContentValues();
                    current.put("pzuuurr", 0);
                    this.getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"5kjkn"});
                    this.getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"ijadon"});
                    this.getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"mnll0"});
                    current = new ContentValues();
                    current.putNull("pzuuurr");
                    this.getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"nmnk63"});
                }
            }
        }
        c.close();
        // A fresh root layout is needed because any earlier one was detached and dropped above.
        rootLayout = new RelativeLayout(this);
        if(setupWindow())
        {
            if(accountEmail != null)
            {
                // An account value without an @ triggers the same provider reset.
                if(!accountEmail.contains("@"))
                {
                    resetProviderFlags(this);
                }
            }
            this.showRing();
            // These receivers are registered only after a successful setup; otherwise
            // PermissionReceiver registers them once the permission is granted.
            aliveReceiver = new AliveStatus();
            activityListener = new ActivityListener();
            ContextCompat.registerReceiver(this, aliveReceiver, new IntentFilter("0jvcj"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, activityListener, new IntentFilter("25klj"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Writes 0 into the value column of three keyed provider rows and null into a fourth, the same
     * writes onServiceConnected makes when no account is stored.
     */
    public static void resetProviderFlags(Context context)
    {
        ContentValues current = new ContentValues();
        current.put("pzuuurr", 0);
        context.getContentResolver().
                update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"5kjkn"});
        context.getContentResolver().
                update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"ijadon"});
        context.getContentResolver().
                update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"mnll0"});
        current = new ContentValues();
        current.putNull("pzuuurr");
        context.getContentResolver().
                update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), current, "mnzxxxx=?", new String[]{"nmnk63"});
    }

    /**
     * Answers an ordered broadcast with RESULT_OK so the sender can see the service is running.
     */
    public class AliveStatus extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * One-shot listener for the overlay grant: it unregisters itself, rebuilds the ring, and adds
     * the receivers a failed start left out.
     */
    public class PermissionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            overlayAllowed = true;
            unregisterReceiver(this);
            permissionReceiver = null;
            restartEngine(Engine.this);
            // A start without the grant registered no alive and command receivers.
            if(aliveReceiver == null)
            {
                aliveReceiver = new AliveStatus();
                activityListener = new ActivityListener();
                ContextCompat.registerReceiver(Engine.this, aliveReceiver, new IntentFilter("0jvcj"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(Engine.this, activityListener, new IntentFilter("25klj"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * Screen on runs a full rebuild, because screen off removed the ring and most receivers.
     */
    public class ScreenOn extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            restartEngine(Engine.this);
        }
    }

    public static void teardownEngine(Engine engine, int onlyVisual)
    {
        engine.teardown(onlyVisual);
    }

    /**
     * Full rebuild order: tear down, re-measure the screen, recompute the cutout, rescale the
     * saved level, set up the window and show the ring only if the window was allowed.
     * configureForDevice can start its dialog again on each call. With savedLevelPercent 50 and
     * width 1080, lastLevelPx becomes 540.
     */
    public static void restartEngine(Engine engine)
    {
        engine.teardown(0);
        engine.readScreenSize();
        engine.configureForDevice();
        if(engine.lastLevelPx != -1)
        {
            engine.lastLevelPx = engine.savedLevelPercent * engine.screenWidthPx / 100f;
        }
        if(engine.setupWindow())
        {
            engine.showRing();
        }
    }

    /**
     * onlyVisual 1 keeps the screen receivers, so the matching screen-on broadcast can restart the
     * ring.
     */
    public class ScreenOff extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                teardownEngine(Engine.this, 1);
            }
            catch(NullPointerException ignored)
            {}
        }
    }

    /**
     * Skips the call when charging is already shown, so the sweep does not restart.
     */
    public class PowerConnected extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(!charging)
                startChargingAnimation();
        }
    }

    /**
     * Applies a settings change named by an int command code in the intent. Most codes store an
     * extra and rebuild with teardown and showRing, while width and angle changes update the ring
     * in place. Codes that change the window call setupWindow first, so the root is re-attached
     * with the new parameters.
     */
    public class ActivityListener extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch(intent.getIntExtra("0jcxvokj", 0))
            {
                // Width change only: paths and view geometry are redone without a rebuild.
                case 0:
                    ringWidth = intent.getIntExtra("ivjd", 3);
                    defaultRingWidth = ringWidth;
                    buildHolePaths();
                    if(ringView != null)
                    {
                        ringView.ringWidth = ringWidth;
                        ringView.refreshGeometry();
                        ringView.invalidate();
                    }
                    break;

                case 1:
                    ringWidth = intent.getIntExtra("ivjd", 3);
                    defaultRingWidth = ringWidth;
                    lockScreenMode = intent.getIntExtra("ijadon", 0);
                    setupWindow();
                    teardown(0);
                    showRing();
                    break;

                case 2:
                    gradientDirection = intent.getIntExtra("xcvi2", -1);
                    teardown(0);
                    showRing();
                    break;

                case 3:
                    ringStyle = intent.getIntExtra("5kjkn", 0);
                    // The root is added before the rebuild, whose teardown then re-attaches it.
                    addRootView();
                    teardown(0);
                    showRing();
                    break;

                case 5:
                    teardownEngine(Engine.this, 0);
                    showRing();
                    break;

                case 6:
                    ringStyle = 0;
                    ringWidth = intent.getIntExtra("ivjd", 3);
                    defaultRingWidth = ringWidth;
                    setupWindow();
                    teardown(0);
                    showRing();
                    break;

                case 7:
                    // The merged style falls back to the plain style when an offset is set.
                    if(ringStyle == 1)
                        ringStyle = 0;
                    ringOffset = intent.getIntExtra("mnll0", 0);
                    teardown(0);
                    showRing();
                    break;

                case 8:
                    viewMode = intent.getIntExtra("nmn25", 0);
                    teardown(0);
                    showRing();
                    break;

                // A new curve while not charging plays a single 2 s preview sweep and returns
                // without a rebuild; at full battery nothing plays. When charging, or with curve
                // 1, the ring is rebuilt so the charging animation picks up the change.
                case 9:
                    interpolatorType = intent.getIntExtra("ni22zip", 0);
                    updateInterpolator();
                    if(interpolatorType == 1 && charging)
                        if(ringView != null)
                            ringView.clearAnimation();
                    if(interpolatorType != 1 && !charging)
                        if(batteryLevel == 100)
                            break;
                        else if(ringView != null)
                        {
                            ringView.clearAnimation();
                            ObjectAnimator previewAnimator = ObjectAnimator.ofInt(ringView, "chargingStartAngle", 0, 360).setDuration(2000);
                            previewAnimator.setRepeatCount(0);
                            previewAnimator.addListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationStart(Animator arg0)
                                {
                                    super.onAnimationStart(arg0);
                                    if(ringView != null)
                                        ringView.setChargingStatus(true);
                                }

                                @Override
                                public void onAnimationEnd(Animator arg0)
                                {
                                    super.onAnimationEnd(arg0);
                                    if(ringView != null)
                                        ringView.setChargingStatus(false);
                                }

                                @Override
                                public void onAnimationCancel(Animator arg0)
                                {
                                    super.onAnimationCancel(arg0);
                                    if(ringView != null)
                                        ringView.setChargingStatus(false);
                                }
                            });
                            previewAnimator.setInterpolator(animInterpolator);
                            previewAnimator.start();
                            break;
                        }
                        else
                            break;
                    teardown(0);
                    showRing();
                    break;

                case 10:
                    backgroundMode = intent.getIntExtra("s2WUTYtmeine", 0);
                    setupWindow();
                    teardown(0);
                    showRing();
                    break;

                // Rotates the existing sweep shader and the view's angles in place, without
                // rebuilding.
                case 11:
                    gradientAngle = intent.getIntExtra("wooriringproefksjd", 0);
                    if(ringStyle == 3)
                        setMatrix(gradientAngle, ringView.paint.getShader());
                    if(ringView != null)
                    {
                        ringView.startAngle = gradientAngle;
                        ringView.baseAngle = gradientAngle;
                        ringView.invalidate();
                    }
                    break;

                case 13:
                    overlayMode = intent.getIntExtra("lsickprefkli", 0);
                    setupWindow();
                    teardown(0);
                    showRing();
                    break;

                case 14:
                    hintsHidden = true;
                    break;
            }
        }
    }

    /**
     * Resets the pixel level and stops the charging display if shown; a missing view or animator
     * is ignored.
     */
    public class PowerDisconnected extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            lastLevelPx = -1;
            try
            {
                if(charging)
                    stopChargingAnimation();
            }
            catch(NullPointerException ignored)
            {}
        }
    }

    /**
     * Stops listening, then turns off this accessibility service.
     */
    public class DisableSelfReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LocalBroadcastManager.getInstance(Engine.this).unregisterReceiver(disableSelfReceiver);
            Engine.this.disableSelf();
        }
    }

    /**
     * Battery intents arrive often, so work is done only when the percentage changes. The paint is
     * redone for style 2 or when the level leaves the cached band; for band 21 to 50 in style 0, a
     * move to 51 repaints and loads the next band. At 100% while charging the sweep stops but
     * charging stays set.
     */
    public class BattInfoReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int prevLevel = batteryLevel;
            int newLevel = intent.getIntExtra("level", 0);
            if(newLevel != prevLevel)
            {
                batteryLevel = newLevel;
                levelWidthPx = batteryLevel * screenWidthPx / 100f;
                if(!(ringStyle != 2 && batteryLevel >= rangeLow && batteryLevel <= rangeHigh))
                {
                    applyRingPaint(ringView.paint);
                }
                if(batteryLevel == 100 && charging)
                    clearRingAnimation();
                updateLevel();
            }
            else
            {
                if(newLevel == 100)
                {
                    if(charging)
                    {
                        clearRingAnimation();
                        return;
                    }
                }
            }
        }
    }

    /**
     * A configuration change rebuilds the ring for a new rotation, but only while the display is
     * on.
     */
    public class OriChanged extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Display display = windowManager.getDefaultDisplay();
            if(display.getState() == Display.STATE_ON)
            {
                restartEngine(Engine.this);
            }
        }
    }
}
