/*
 * Builds the general settings screen: bar thickness, origin, charging animation, visibility,
 * background, lock-screen overlay mode, angle and colour configuration, plus an optional banner
 * ad. Each control writes its new value into static fields on EBSettings, then persists it with a
 * content provider update (the row whose "mnzxxxx" equals a key, setting "pzuuurr") and sends a
 * broadcast with action "25klj" carrying a code number and the same key. The colour configuration
 * spinner swaps a child fragment into colorConfigContainer and calls refreshColorConfig, which
 * reads provider rows back by position. Initial widget states are set before their listeners are
 * attached, so restoring them writes nothing.
 */
package you.in.spark.energy.ring;

import android.animation.LayoutTransition;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import app.ring.ui.ColorSwitchListener;

import it.beppi.knoblibrary.Knob;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three origin buttons and the change listener for the
 * thickness seek bar, so onClick and onProgressChanged handle those widgets.
 */
public class GeneralFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    public Button leftOriginButton, centerOriginButton, rightOriginButton;
    public TextView thicknessMeter;
    public SeekBar thicknessSeekBar;
    public TextView thicknessTitle;
    public TextView backgroundTitle;
    public CheckBox backgroundCheckBox;
    public CheckBox lockScreenCheckBox;
    public CompoundButton.OnCheckedChangeListener lockScreenListener;
    public AppCompatSpinner colorConfigSpinner;
    /**
     * Only read in onCreateView; when false, a banner ad is added to megaHolder.
     */
    public boolean adsRemoved = false;

    /**
     * Request code matched in onActivityResult to recognise the return from the overlay-permission
     * settings screen.
     */
    public int overlayRequestCode = 23839;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View mainView = inflater.inflate(R.layout.general_fragment, container,
                false);

        //noinspection ConstantConditions
        ((ViewGroup) mainView).setLayoutTransition(new LayoutTransition());
        //noinspection ConstantConditions
        ((ViewGroup) mainView.findViewById(R.id.colorConfigContainer)).setLayoutTransition(new LayoutTransition());

        thicknessTitle = mainView.findViewById(R.id.thicknessPreferenceTitle);
        thicknessTitle.setTypeface(EBSettings.robotoBlack);

        TextView originTitle = mainView.findViewById(R.id.originPreferenceTitle);
        originTitle.setTypeface(EBSettings.robotoBlack);

        TextView barTypeTitle = mainView.findViewById(R.id.barTypePreferenceTitle);
        barTypeTitle.setTypeface(EBSettings.robotoBlack);

        TextView chargingAnimationTitle = mainView.findViewById(R.id.chargingAnimationTitle);
        chargingAnimationTitle.setTypeface(EBSettings.robotoBlack);

        final AppCompatSpinner chargingAnimationSpinner = mainView.findViewById(R.id.chargingAnimationSpinner);
        // The position of each entry is what gets stored as savedAnimation, so this order must
        // stay in step with the stored index values.
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.animation_linear));
        items.add(getString(R.string.no_animation));
        items.add(getString(R.string.animation_acceleration));
        items.add(getString(R.string.animation_deceleration));
        items.add(getString(R.string.animation_acc_and_dec));
        items.add(getString(R.string.animation_bounce));
        items.add(getString(R.string.animation_anticipation));
        items.add(getString(R.string.animation_launch_slow));
        items.add(getString(R.string.animation_speed_breaker));

        chargingAnimationSpinner.setAdapter(new SpinnerTextAdapter(getContext(), R.layout.animation_spinner, items));
        // Selection is restored before the listener is attached; the callback the spinner delivers
        // for this initial selection re-saves the same index.
        chargingAnimationSpinner.setSelection(EBSettings.savedAnimation);

        chargingAnimationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                EBSettings.savedAnimation = position;
                saveAnimationType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        thicknessMeter = mainView.findViewById(R.id.thicknessMeter);
        thicknessMeter.setTypeface(EBSettings.robotoRegular);

        TextView colorTitle = mainView.findViewById(R.id.colorPreferenceTitle);
        colorTitle.setTypeface(EBSettings.robotoBlack);

        // When a payload is stored, a non-zero colour configuration is set and the payload holds
        // no "@", the provider keys are put back to their defaults before the screen is built.
        if (EBSettings.purchasedPayload != null && EBSettings.trialUses != 0 && !EBSettings.purchasedPayload.contains("@"))
        {
            resetTrialSettings();
        }

        final TextView visibilityTitle = mainView.findViewById(R.id.visibilityTitle);
        visibilityTitle.setTypeface(EBSettings.robotoBlack);
        visibilityTitle.setVisibility(View.VISIBLE);

        final CheckBox visibilityCheckBox = mainView.findViewById(R.id.visibilityPreference);
        visibilityCheckBox.setVisibility(View.VISIBLE);
        visibilityCheckBox.setTypeface(EBSettings.robotoRegular);
        // savedVisibility is 1 for checked and 0 for unchecked; any other value shows the box
        // unchecked.
        if (EBSettings.savedVisibility == 1)
        {
            visibilityCheckBox.setChecked(true);
        }
        visibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    EBSettings.savedVisibility = 1;
                }
                else
                {
                    EBSettings.savedVisibility = 0;
                }
                // The broadcast goes out before the provider write, with code 8 under "0jcxvokj"
                // and the value under the same key "nmn25" used to select the provider row.
                Intent visibilityIntent = new Intent("25klj");
                visibilityIntent.putExtra("0jcxvokj", 8);
                visibilityIntent.putExtra("nmn25", EBSettings.savedVisibility);

                getContext().sendBroadcast(visibilityIntent);

                EBSettings.pendingValues = new ContentValues();
                EBSettings.pendingValues.put("pzuuurr", EBSettings.savedVisibility);

                getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj")
                        , EBSettings.pendingValues, "mnzxxxx=?",
                        new String[]{"nmn25"});
            }
        });

        leftOriginButton = mainView.findViewById(R.id.leftOriginPreference);
        leftOriginButton.setTypeface(EBSettings.robotoRegular);
        leftOriginButton.setOnClickListener(this);

        centerOriginButton = mainView.findViewById(R.id.centerOriginPreference);
        centerOriginButton.setTypeface(EBSettings.robotoRegular);
        centerOriginButton.setOnClickListener(this);

        rightOriginButton = mainView.findViewById(R.id.rightOriginPreference);
        rightOriginButton.setTypeface(EBSettings.robotoRegular);
        rightOriginButton.setOnClickListener(this);

        backgroundTitle = mainView.findViewById(R.id.backgroundTitle);
        backgroundTitle.setTypeface(EBSettings.robotoBlack);

        backgroundCheckBox = mainView.findViewById(R.id.backgroundPreference);
        backgroundCheckBox.setTypeface(EBSettings.robotoRegular);

        lockScreenCheckBox = mainView.findViewById(R.id.lockScreenPreference);
        lockScreenCheckBox.setTypeface(EBSettings.robotoRegular);

        colorConfigSpinner = mainView.findViewById(R.id.colorConfigSpinner);
        // Checked means overlay mode 0 and is saved at once; unchecking does not save directly but
        // goes through requestOverlayPermission, which saves mode 1 only if drawing overlays is
        // already allowed.
        lockScreenListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    EBSettings.savedOverlayMode = 0;
                    saveLockScreen();
                }
                else
                {
                    requestOverlayPermission();
                }
            }
        };

        // Entry positions 0 to 3 are the values kept in EBSettings.trialUses; position 3 is the
        // only one that shows GradientFragment.
        List<String> colorList = new ArrayList<>();
        colorList.add(getString(R.string.single_title));
        colorList.add(getString(R.string.multiple_title));
        colorList.add(getString(R.string.gradient_segment_title));
        colorList.add(getString(R.string.gradient_title));

        colorConfigSpinner.setAdapter(new SpinnerTextAdapter(getContext(), R.layout.animation_spinner, colorList));
        // trialUses doubles as the selected colour configuration index, so it must be in 0 to 3
        // for this selection to be valid.
        colorConfigSpinner.setSelection(EBSettings.trialUses);
        colorConfigSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A real change updates the index, swaps the child fragment, and for positions 1
                // to 3 with no stored payload shows a snackbar whose action opens the buy page;
                // refreshColorConfig then broadcasts and persists the new index.
                if (EBSettings.trialUses != position)
                {
                    switch (position)
                    {
                        case 0:
                            EBSettings.trialUses = 0;
                            showColorConfigFragment();
                            refreshColorConfig();
                            break;

                        case 1:
                            EBSettings.trialUses = 1;
                            showColorConfigFragment();

                            if (EBSettings.purchasedPayload == null && EBSettings.purchasedPayload == null)
                            {
                                Snackbar.make(EBSettings.scroller, GeneralFragment.this.getString(R.string.trial_mode_multiple), Snackbar.LENGTH_LONG)
                                        .setAction(GeneralFragment.this.getString(R.string.unlock), new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                ((EBSettings) getContext()).showBuyPage();
                                            }
                                        }).setActionTextColor(ContextCompat.getColor(GeneralFragment.this.getContext(), R.color.unlock_color)).show();
                            }

                            refreshColorConfig();
                            break;

                        case 2:
                            EBSettings.trialUses = 2;
                            showColorConfigFragment();
                            if (EBSettings.purchasedPayload == null && EBSettings.purchasedPayload == null)
                            {
                                Snackbar.make(EBSettings.scroller, GeneralFragment.this.getString(R.string.trial_mode_gradient_segment), Snackbar.LENGTH_LONG)
                                        .setAction(GeneralFragment.this.getString(R.string.unlock), new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                ((EBSettings) getContext()).showBuyPage();
                                            }
                                        }).setActionTextColor(ContextCompat.getColor(GeneralFragment.this.getContext(), R.color.unlock_color)).show();
                            }

                            refreshColorConfig();
                            break;

                        case 3:
                            EBSettings.trialUses = 3;
                            showColorConfigFragment();
                            if (EBSettings.purchasedPayload == null && EBSettings.purchasedPayload == null)
                            {
                                // Unlike cases 1 and 2, this snackbar is anchored to
                                // rightOriginButton instead of EBSettings.scroller.
                                Snackbar.make(rightOriginButton, GeneralFragment.this.getString(R.string.trial_mode_gradient), Snackbar.LENGTH_LONG)
                                        .setAction(GeneralFragment.this.getString(R.string.unlock), new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                ((EBSettings) getContext()).showBuyPage();
                                            }
                                        }).setActionTextColor(ContextCompat.getColor(GeneralFragment.this.getContext(), R.color.unlock_color)).show();
                            }

                            refreshColorConfig();
                            break;
                    }
                }
                else
                {
                    // Same position as stored, for example the spinner's callback for its initial
                    // selection: the fragment is only replaced if the tag of the one shown, set by
                    // showColorConfigFragment to the index, differs from the position.
                    if (!getActivity().getSupportFragmentManager().findFragmentById(R.id.colorConfigContainer).getTag().equalsIgnoreCase(String.valueOf(position)))
                    {
                        showColorConfigFragment();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        thicknessTitle.setTextColor(EBSettings.elementColor);
        originTitle.setTextColor(EBSettings.elementColor);
        colorTitle.setTextColor(EBSettings.elementColor);
        barTypeTitle.setTextColor(EBSettings.elementColor);

        // The seek bar must be looked up before restoreThickness, and the origin buttons found
        // above before updateOriginColors, since both methods use these fields directly.
        thicknessSeekBar = mainView.findViewById(R.id.thicknessSeekBar);
        updateOriginColors();
        restoreThickness();

        // The background box is inverted from the stored value: 0 shows checked, any other value
        // unchecked.
        if (EBSettings.savedBackground == 0)
        {
            backgroundCheckBox.setChecked(true);
        }
        else
        {
            backgroundCheckBox.setChecked(false);
        }

        // A stored non-zero overlay mode shows the box unchecked and re-runs the permission check;
        // if the permission has since been revoked, the box is re-checked silently and the
        // settings screen opens.
        if (EBSettings.savedOverlayMode == 0)
        {
            lockScreenCheckBox.setChecked(true);
        }
        else
        {
            lockScreenCheckBox.setChecked(false);
            requestOverlayPermission();
        }

        // Listeners are attached only after the initial checked states are set, so restoring those
        // states triggers no save or broadcast.
        backgroundCheckBox.setOnCheckedChangeListener(new ColorSwitchListener(GeneralFragment.this));
        lockScreenCheckBox.setOnCheckedChangeListener(lockScreenListener);
        showColorConfigFragment();

        restoreThickness();

        Knob angleKnob = mainView.findViewById(R.id.angleKnob);
        angleKnob.setState(EBSettings.savedAngle);
        // Each knob state change is broadcast with code 11 and persisted under
        // "wooriringproefksjd" right away, without waiting for the user to let go.
        angleKnob.setOnStateChanged(new Knob.OnStateChanged()
        {
            @Override
            public void onState(int state)
            {
                Intent angleIntent = new Intent("25klj");
                angleIntent.putExtra("0jcxvokj", 11);
                angleIntent.putExtra("wooriringproefksjd", state);

                getContext().sendBroadcast(angleIntent);

                EBSettings.pendingValues = new ContentValues();
                EBSettings.pendingValues.put("pzuuurr", state);

                getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                        EBSettings.pendingValues, "mnzxxxx=?",
                        new String[]{"wooriringproefksjd"});
            }
        });

        if (!adsRemoved)
        {
            AdView mainAdView = new AdView(getContext());
            mainAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mainAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mainAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
            // The holder is only made visible once an ad has loaded, so a failed or pending
            // request leaves no empty space.
            final FrameLayout megaHolder = mainView.findViewById(R.id.megaHolder);
            megaHolder.addView(mainAdView);
            AdRequest requestObject = new AdRequest.Builder().build();
            mainAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    megaHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    // Opening an ad clears EBSettings.keepActive.
                    EBSettings.keepActive = false;
                }
            });
            // Any exception from loadAd is swallowed so the settings view is still returned
            // without an ad.
            try
            {
                mainAdView.loadAd(requestObject);
            }
            catch (Exception ignored)
            {

            }
        }

        return mainView;
    }

    /**
     * Writes 0 to the rows keyed "5kjkn", "ijadon" and "mnll0", and writes null to "nmnk63"; it
     * changes no EBSettings fields, so callers that need the in-memory index reset do it
     * themselves, as onResume does.
     */
    public final void resetTrialSettings()
    {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("pzuuurr", 0);

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                defaultValues, "mnzxxxx=?", new String[]{"5kjkn"});

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                defaultValues, "mnzxxxx=?", new String[]{"ijadon"});

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                defaultValues, "mnzxxxx=?", new String[]{"mnll0"});

        ContentValues defaultShowBasic = new ContentValues();
        defaultShowBasic.putNull("pzuuurr");

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                defaultShowBasic, "mnzxxxx=?", new String[]{"nmnk63"});
    }

    /**
     * The fragment tag is the index as a string (for example "2"), which the spinner's
     * same-position branch compares against; commitAllowingStateLoss lets the swap run even after
     * the activity has saved its state, at the cost of that transaction possibly not being
     * restored.
     */
    public final void showColorConfigFragment()
    {
        if (EBSettings.trialUses != 3)
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.
                    colorConfigContainer, new SegmentFragment(), String.valueOf(EBSettings.trialUses)).commitAllowingStateLoss();
        }
        else
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.
                    colorConfigContainer, new GradientFragment(), String.valueOf(EBSettings.trialUses)).commitAllowingStateLoss();
        }
    }

    /**
     * savedLevel is 1-based while the seek bar is 0-based: a stored level of 5 sets progress 4 and
     * shows "5". The listener is set last, so the first restore does not write the value back.
     */
    public final void restoreThickness()
    {
        thicknessSeekBar.setProgress(EBSettings.savedLevel - 1);
        thicknessMeter.setText(String.valueOf(EBSettings.savedLevel));
        thicknessSeekBar.setOnSeekBarChangeListener(GeneralFragment.this);
    }

    /**
     * Origin -1 highlights left, 0 centre and 1 right with selectedElementColor and paints the
     * other two with elementColor; any other value leaves all three colours untouched.
     */
    public final void updateOriginColors()
    {
        switch (EBSettings.savedOrigin)
        {
            case -1:
                leftOriginButton.setBackgroundColor(EBSettings.selectedElementColor);

                centerOriginButton.setBackgroundColor(EBSettings.elementColor);
                rightOriginButton.setBackgroundColor(EBSettings.elementColor);
                break;

            case 0:
                centerOriginButton.setBackgroundColor(EBSettings.selectedElementColor);

                leftOriginButton.setBackgroundColor(EBSettings.elementColor);
                rightOriginButton.setBackgroundColor(EBSettings.elementColor);
                break;

            case 1:
                rightOriginButton.setBackgroundColor(EBSettings.selectedElementColor);

                leftOriginButton.setBackgroundColor(EBSettings.elementColor);
                centerOriginButton.setBackgroundColor(EBSettings.elementColor);
                break;
        }
    }

    /**
     * Broadcasts the current index with code 3, then reads the whole provider table positionally:
     * each moveToNext steps one row and column 2 of the fifth row decides whether a payload is
     * stored. This depends on the provider returning at least five rows in a fixed order.
     */
    public final void refreshColorConfig()
    {
        Intent styleIntent = new Intent("25klj");
        styleIntent.putExtra("0jcxvokj", 3);
        styleIntent.putExtra("5kjkn", EBSettings.trialUses);
        getContext().sendBroadcast(styleIntent);

        Cursor localSettings = getContext().getContentResolver().
                query(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"), null, null, null, null);
        if (localSettings.moveToFirst())
        {
            EBSettings.stateTag = String.valueOf(localSettings.getInt(2));
            localSettings.moveToNext();

            EBSettings.stateTag = "key";
            localSettings.moveToNext();

            EBSettings.stateTag = "zcyp";
            localSettings.moveToNext();

            EBSettings.stateTag = String.valueOf(localSettings.getInt(2));
            localSettings.moveToNext();

            // A null fifth row clears purchasedPayload; otherwise the payload is cached and the
            // current index is persisted under "5kjkn".
            if (localSettings.isNull(2))
            {
                EBSettings.stateTag = "pass";
                EBSettings.purchasedPayload = null;
            }
            else
            {
                EBSettings.purchasedPayload = localSettings.getString(2);

                EBSettings.pendingValues = new ContentValues();
                EBSettings.pendingValues.put("pzuuurr", EBSettings.trialUses);

                getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                        EBSettings.pendingValues,
                        "mnzxxxx=?", new String[]{"5kjkn"});
            }

            // With no payload, any non-zero index has its provider defaults written back, although
            // the in-memory trialUses and spinner keep the chosen position until onResume runs.
            if (EBSettings.trialUses != 0 && EBSettings.purchasedPayload == null)
            {
                resetTrialSettings();
            }
        }
        localSettings.close();
    }

    /**
     * Persists first and broadcasts second, with code 2 and the origin value -1, 0 or 1 under
     * "xcvi2".
     */
    public final void saveOrigin()
    {
        EBSettings.pendingValues = new ContentValues();
        EBSettings.pendingValues.put("pzuuurr", EBSettings.savedOrigin);

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                EBSettings.pendingValues, "mnzxxxx=?",
                new String[]{"xcvi2"});

        Intent originIntent = new Intent("25klj");
        originIntent.putExtra("0jcxvokj", 2);
        originIntent.putExtra("xcvi2", EBSettings.savedOrigin);

        getContext().sendBroadcast(originIntent);
    }

    /**
     * Uses a local ContentValues instead of the shared EBSettings.pendingValues; code 9 and key
     * "ni22zip" carry the spinner position.
     */
    public final void saveAnimationType()
    {
        ContentValues values = new ContentValues();
        values.put("pzuuurr", EBSettings.savedAnimation);

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                values, "mnzxxxx=?",
                new String[]{"ni22zip"});

        Intent animationIntent = new Intent("25klj");
        animationIntent.putExtra("0jcxvokj", 9);
        animationIntent.putExtra("ni22zip", EBSettings.savedAnimation);

        getContext().sendBroadcast(animationIntent);
    }

    /**
     * Broadcasts before persisting, with code 13; the value is 0 or 1 depending on which path set
     * savedOverlayMode.
     */
    public final void saveLockScreen()
    {
        Intent overlayModeIntent = new Intent("25klj");
        overlayModeIntent.putExtra("0jcxvokj", 13);
        overlayModeIntent.putExtra("lsickprefkli", EBSettings.savedOverlayMode);

        getContext().sendBroadcast(overlayModeIntent);

        EBSettings.pendingValues = new ContentValues();
        EBSettings.pendingValues.put("pzuuurr", EBSettings.savedOverlayMode);

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                EBSettings.pendingValues, "mnzxxxx=?",
                new String[]{"lsickprefkli"});
    }

    /**
     * Without the overlay permission, the box is forced back to checked with its listener
     * detached, because a live listener would save mode 0 and would not keep the stored mode as it
     * was; the system overlay settings for this package then open, and onActivityResult finishes
     * the change.
     */
    public final void requestOverlayPermission()
    {
        if (!Settings.canDrawOverlays(getContext()))
        {
            lockScreenCheckBox.setOnCheckedChangeListener(null);
            lockScreenCheckBox.setChecked(true);
            lockScreenCheckBox.setOnCheckedChangeListener(lockScreenListener);

            Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse(new StringBuilder("package:")
                            .append(getContext().getPackageName()).toString()));
            startActivityForResult(overlayPermissionIntent, overlayRequestCode);
        }
        else
        {
            EBSettings.savedOverlayMode = 1;
            saveLockScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On return, a granted permission saves mode 1 and unchecks the box silently, since
        // unchecking with the listener attached would call requestOverlayPermission and save
        // again; a denial only shows a toast and leaves the box checked.
        if (requestCode == overlayRequestCode)
        {
            if (Settings.canDrawOverlays(getContext()))
            {
                EBSettings.savedOverlayMode = 1;
                saveLockScreen();

                lockScreenCheckBox.setOnCheckedChangeListener(null);
                lockScreenCheckBox.setChecked(false);
                lockScreenCheckBox.setOnCheckedChangeListener(lockScreenListener);
            }
            else
            {
                Toast.makeText(getContext(), getString(R.string.overlay_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.leftOriginPreference:
                // Each origin button acts only when the stored origin actually changes, so
                // repeated taps cause no extra provider writes or broadcasts.
                if (EBSettings.savedOrigin != -1)
                {
                    EBSettings.savedOrigin = -1;

                    updateOriginColors();
                    saveOrigin();
                }

                break;

            case R.id.centerOriginPreference:
                if (EBSettings.savedOrigin != 0)
                {
                    EBSettings.savedOrigin = 0;

                    updateOriginColors();
                    saveOrigin();
                }

                break;

            case R.id.rightOriginPreference:
                if (EBSettings.savedOrigin != 1)
                {
                    EBSettings.savedOrigin = 1;
                    updateOriginColors();
                    saveOrigin();
                }

                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress 0 becomes level 1, so the stored level is always one more than the bar
        // position. This runs for every change, including programmatic ones, and each one writes
        // to the provider and broadcasts with code 0.
        thicknessMeter.setText(String.valueOf(progress + 1));
        EBSettings.savedLevel = progress + 1;

        EBSettings.pendingValues = new ContentValues();
        EBSettings.pendingValues.put("pzuuurr", EBSettings.savedLevel);

        getContext().getContentResolver().update(Uri.parse("content://you.in.spark.energy.ring.EBProvider/zxcvlkj"),
                EBSettings.pendingValues, "mnzxxxx=?",
                new String[]{"ivjd"});

        Intent thicknessIntent = new Intent("25klj");
        thicknessIntent.putExtra("0jcxvokj", 0);
        thicknessIntent.putExtra("ivjd", EBSettings.savedLevel);

        getContext().sendBroadcast(thicknessIntent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A non-zero colour configuration with no payload is forced back to 0; selecting position
        // 0 then reaches the spinner's same-position branch, which swaps in SegmentFragment if
        // another fragment is showing.
        if (EBSettings.trialUses != 0 && EBSettings.purchasedPayload == null)
        {
            EBSettings.trialUses = 0;
            colorConfigSpinner.setSelection(0);
        }
        else
        {
            colorConfigSpinner.setSelection(EBSettings.trialUses);
        }
    }

    /**
     * The superclass is built without items, so getCount is overridden to report this list's size;
     * both views inflate animation_spinner and set the text of its row TextView.
     */
    public class SpinnerTextAdapter extends ArrayAdapter
    {
        public List<String> items;

        public SpinnerTextAdapter(Context context, @LayoutRes int resource, List<String> spinnerItems)
        {
            super(context, resource);
            items = spinnerItems;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // A recycled convertView is reused as is, and only its typeface and text are
                // reset; new rows are inflated through the enclosing fragment's layout inflater.
                convertView = getLayoutInflater(null).inflate(R.layout.animation_spinner, parent, false);
            }

            //noinspection ConstantConditions
            TextView row = convertView.findViewById(R.id.row);
            row.setTypeface(EBSettings.robotoRegular);
            row.setText(items.get(position));

            return convertView;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getLayoutInflater(null).inflate(R.layout.animation_spinner, parent, false);
            }

            //noinspection ConstantConditions
            TextView row = convertView.findViewById(R.id.row);
            row.setTypeface(EBSettings.robotoRegular);
            // position indexes items directly, so the list must hold at least as many entries as
            // getCount reports, which it does because both read the same list.
            row.setText(items.get(position));

            return convertView;
        }
    }
}
