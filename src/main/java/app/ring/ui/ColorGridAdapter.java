/*
 * Binds rows of a color cursor to grid cells. Each cell is painted with the row's color from
 * column 1, and its actions are keyed on the id in column 0. Tapping a cell opens a ColorDialog
 * for that id and color. Tapping its delete button removes the row through the content resolver,
 * notifies observers and sends the "25klj" broadcast, unless the cursor holds two rows or fewer.
 */
package app.ring.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;

import you.in.spark.energy.ring.ColorDialog;
import you.in.spark.energy.ring.EBSettings;
import you.in.spark.energy.ring.R;

public class ColorGridAdapter extends CursorAdapter {

    public final LayoutInflater inflater;

    public ColorGridAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Called for every cell shown, recycled ones included, so both listeners are rebuilt here to
     * capture this row's id and color instead of an earlier row's.
     */
    public void bindView(View view, final Context appContext, final Cursor cursor) {

        final int id = cursor.getInt(0);
        final int color = cursor.getInt(1);

        final Button deleteButt = view.findViewById(R.id.deleteGridBox);

        deleteButt.setTypeface(EBSettings.robotoRegular);

        final FrameLayout changeColor = view.findViewById(R.id.gridBox);
        changeColor.setBackgroundColor(color);

        changeColor.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                ColorDialog colorDialog = ColorDialog.newInstance(id, color, true, false);
                // CursorAdapter passes the context it was constructed with, so the adapter must be
                // built with an AppCompatActivity or this cast fails.
                colorDialog.show(((AppCompatActivity)appContext).getSupportFragmentManager(), ",mnwer34");
            }

        });

        deleteButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // At least two colors must remain
                if (cursor.getCount() > 2) {
                    // Example: with three rows the delete runs and two remain; with two rows the
                    // toast is shown instead.
                    appContext.getContentResolver().delete(Uri.parse("content://you.in.spark." + "energy.r" + "ing.EB" + "Provider/lkjlk234"), "_id="
                            + "?", new String[]{String.valueOf(id)});
                    appContext.getContentResolver().notifyChange(Uri.parse("content://you.in.spark." + "energy.r" + "ing.EB" + "Provider/lkjlk234"), null);
                    Intent notifyOfChange = new Intent("25klj");
                    notifyOfChange.putExtra("0jcxvokj", 5);
                    appContext.sendBroadcast(notifyOfChange);

                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.min_2_colors), Toast.LENGTH_SHORT).show();

                }

            }

        });



    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the adapter view adds the returned cell itself.
        return inflater.inflate(R.layout.grid_item, parent, false);
    }

}
