/*
 * Builds one colour from three 0 to 255 bars or from a tapped palette box and writes it to the
 * gradient table `lkjlk234` or the segment table `zlkjl`. newInstance packs the row id, the
 * starting colour and the two flags into the arguments, and onCreateDialog builds the bars and the
 * palette from them. showColor and onProgressChanged both end in colorChanged, which keeps the
 * field color and the preview in step. Confirming either inserts a row or updates the row with the
 * given _id, notifies the table's observers and broadcasts code 5 on `25klj`.
 */
package you.in.spark.energy.ring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import app.ring.ui.ColorChangeListener;

/**
 * Picks a colour with red, green and blue bars or from the saved palette of `KKujf`, and on confirm
 * stores it in the row it was opened for: a gradient colour of `lkjlk234` or a segment of `zlkjl`,
 * or a new gradient colour.
 */
public class ColorDialog extends DialogFragment implements ColorChangeListener, SeekBar.OnSeekBarChangeListener,
        DialogInterface.OnClickListener {

    /**
     * Table of saved colours. Only its `oicv` column is read, and each row becomes one palette
     * box.
     */
    public static final Uri PALETTE = Uri.parse("content://you.in.spark.energy.ring.EBProvider/KKujf");
    /**
     * The colour that confirming will store. It is set only through colorChanged, so it always
     * matches the preview.
     */
    public int color;
    public View preview;
    public SeekBar redBar, greenBar, blueBar;

    /**
     * id is not read when newRow is true, which is why GradientFragment passes -1. gradient picks
     * the table that onClick writes to.
     */
    public static ColorDialog newInstance(int id, int color, boolean gradient, boolean newRow) {
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putInt("color", color);
        arguments.putBoolean("gradient", gradient);
        arguments.putBoolean("newRow", newRow);
        ColorDialog dialog = new ColorDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog hosts the view, not a container.
        View picker = getLayoutInflater().inflate(R.layout.color_dialog, null);
        preview = picker.findViewById(R.id.colorPreview);
        redBar = picker.findViewById(R.id.redBar);
        greenBar = picker.findViewById(R.id.greenBar);
        blueBar = picker.findViewById(R.id.blueBar);
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        // Must come after the bars are found, because showColor writes to them.
        showColor(getArguments().getInt("color"));

        LinearLayout palette = picker.findViewById(R.id.paletteRow);
        // No sort order is given, so the boxes follow the order the query returns.
        Cursor saved = getContext().getContentResolver().query(PALETTE, new String[]{"oicv"},
                null, null, null);
        while (saved.moveToNext()) {
            // Copied into a final local so that each box's listener keeps its own colour.
            final int savedColor = saved.getInt(0);
            View box = new View(getContext());
            box.setBackgroundColor(savedColor);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showColor(savedColor);
                }
            });
            // Width 0 with weight 1 shares the row evenly: with five saved colours, each box gets
            // a fifth.
            palette.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        saved.close();

        // The cancel button has no listener, so cancelling stores nothing. Only OK reaches
        // onClick.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.pick_color).setView(picker)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * setProgress called from code reports fromUser as false, so onProgressChanged ignores these
     * three calls and colorChanged runs once, with the exact colour passed in, alpha included.
     */
    public final void showColor(int shown) {
        redBar.setProgress(Color.red(shown));
        greenBar.setProgress(Color.green(shown));
        blueBar.setProgress(Color.blue(shown));
        colorChanged(shown);
    }

    @Override
    public void colorChanged(int color) {
        this.color = color;
        preview.setBackgroundColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags rebuild the colour, and Color.rgb always makes it opaque. For example, bars
        // at 33, 150 and 243 give 0xFF2196F3.
        if (fromUser) {
            colorChanged(Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri table = getArguments().getBoolean("gradient") ? GradientFragment.GRADIENT : SegmentFragment.SEGMENTS;
        ContentValues values = new ContentValues();
        values.put("oicv", color);
        // A new row gets only the colour. An existing row is matched on _id and only its colour
        // changes.
        if (getArguments().getBoolean("newRow")) {
            getContext().getContentResolver().insert(table, values);
        } else {
            getContext().getContentResolver().update(table, values, "_id=?",
                    new String[]{String.valueOf(getArguments().getInt("id"))});
        }
        // Requeries whichever fragment observes this table. The provider itself notifies nothing.
        getContext().getContentResolver().notifyChange(table, null);
        Intent colorsChanged = new Intent("25klj");
        colorsChanged.putExtra("0jcxvokj", 5);
        getContext().sendBroadcast(colorsChanged);
    }
}
