/*
 * Turns a switch state into the background setting: checked stores 0 and unchecked stores 1 in the
 * static EBSettings.savedBackground. The value is then broadcast on "25klj" under the extra
 * "s2WUTYtmeine" and written through the content resolver to the settings row keyed
 * "s2WUTYtmeine".
 */
package app.ring.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import you.in.spark.energy.ring.EBSettings;
import you.in.spark.energy.ring.GeneralFragment;

public class ColorSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final GeneralFragment fragment;

    public ColorSwitchListener(GeneralFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        if (isChecked) {
            EBSettings.savedBackground = 0;
        } else {
            EBSettings.savedBackground = 1;
        }

        Intent backgroundUpdater = new Intent("25klj");
        backgroundUpdater.putExtra("0jcxvokj", 10);
        backgroundUpdater.putExtra("s2WUTYtmeine", EBSettings.savedBackground);
        // The fragment must be attached, since its context drives both the broadcast and the
        // resolver update.
        fragment.getContext().sendBroadcast(backgroundUpdater);

        // A fresh ContentValues replaces the shared static one each time, so no earlier key leaks
        // into this update.
        EBSettings.pendingValues = new ContentValues();
        EBSettings.pendingValues.put("pzuuurr", EBSettings.savedBackground);
        fragment.getContext().getContentResolver().update(Uri.parse("content://you.in.spark." + "energy." + "ring" + ".EBPro" + "vider/zxcvlkj"),
        EBSettings.pendingValues, "mnzxxxx=?", new String[]{"s2WUTYtmeine"});

    }

}
