/*
 * Creates and migrates the SQLite database that holds colors, range rows and key/value settings. A
 * fresh install builds four tables and seeds them with defaults. Upgrades from version 1, 5 or 6
 * remove the "xecutferp" setting and remap the stored "5kjkn" value, and any other old version is
 * left untouched. Downgrades are accepted without changes.
 */
package app.ring.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.ContextCompat;

import you.in.spark.energy.ring.R;

public class RingDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept for resolving color resources while seeding, because onCreate only runs on the first
     * database open, after construction.
     */
    public final Context context;

    public RingDatabaseHelper(Context context) {
        // Version 7 is the level stamped on creation; opening an older file runs onUpgrade and a
        // newer one runs onDowngrade.
        super(context, "EBDatabase", null, 7);
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE zlkjl (_id INTEGER PRIMARY KEY AUTOINCREMENT, kzjxc2 INTEGER NOT NULL, kjkj2 INTEGER NOT NULL, oicv INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE zxcvlkj (_id INTEGER PRIMARY KEY AUTOINCREMENT, mnzxxxx INTEGER NOT NULL, pzuuurr VARCHAR);");
        db.execSQL("CREATE TABLE lkjlk234 (_id INTEGER PRIMARY KEY AUTOINCREMENT, oicv INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE KKujf (_id INTEGER PRIMARY KEY AUTOINCREMENT, oicv INTEGER NOT NULL);");

        // KKujf receives six colors in this order, so on a fresh table their AUTOINCREMENT ids run
        // 1 to 6.
        ContentValues cVgridx1 = new ContentValues();
        cVgridx1.put("oicv", ContextCompat.getColor(context, R.color.alizarin));
        db.insert("KKujf", null, cVgridx1);
        ContentValues cVgridx2 = new ContentValues();
        cVgridx2.put("oicv", ContextCompat.getColor(context, R.color.amber));
        db.insert("KKujf", null, cVgridx2);
        ContentValues cVgridx3 = new ContentValues();
        cVgridx3.put("oicv", ContextCompat.getColor(context, R.color.std_blue));
        db.insert("KKujf", null, cVgridx3);
        ContentValues cVgridx4 = new ContentValues();
        cVgridx4.put("oicv", ContextCompat.getColor(context, R.color.default_bar_color));
        db.insert("KKujf", null, cVgridx4);
        ContentValues cVgridx5 = new ContentValues();
        cVgridx5.put("oicv", ContextCompat.getColor(context, R.color.default_grad_1));
        db.insert("KKujf", null, cVgridx5);
        ContentValues cVgridx6 = new ContentValues();
        cVgridx6.put("oicv", ContextCompat.getColor(context, R.color.default_grad_2));
        db.insert("KKujf", null, cVgridx6);

        // The four zlkjl rows tile 1 to 100 with no gap or overlap: each kzjxc2 is one above the
        // previous kjkj2 (32→33, 56→57, 85→86), and the last ends at 100. The values are passed as
        // strings, and the INTEGER column affinity stores them as numbers.
        ContentValues cVseg1 = new ContentValues();
        cVseg1.put("kzjxc2", "1");
        cVseg1.put("kjkj2", "32");
        cVseg1.put("oicv", ContextCompat.getColor(context, R.color.alizarin));
        db.insert("zlkjl", null, cVseg1);
        ContentValues cVseg2 = new ContentValues();
        cVseg2.put("kzjxc2", "33");
        cVseg2.put("kjkj2", "56");
        cVseg2.put("oicv", ContextCompat.getColor(context, R.color.amber));
        db.insert("zlkjl", null, cVseg2);
        ContentValues cVseg3 = new ContentValues();
        cVseg3.put("kzjxc2", "57");
        cVseg3.put("kjkj2", "85");
        cVseg3.put("oicv", ContextCompat.getColor(context, R.color.std_blue));
        db.insert("zlkjl", null, cVseg3);
        ContentValues cVseg4 = new ContentValues();
        cVseg4.put("kzjxc2", "86");
        cVseg4.put("kjkj2", "100");
        cVseg4.put("oicv", ContextCompat.getColor(context, R.color.default_bar_color));
        db.insert("zlkjl", null, cVseg4);

        // One ContentValues is reused, and put overwrites oicv, so the second insert adds a second
        // row. lkjlk234 therefore starts with two colors.
        ContentValues cVadapterx1 = new ContentValues();
        cVadapterx1.put("oicv", ContextCompat.getColor(context, R.color.default_grad_1));
        db.insert("lkjlk234", null, cVadapterx1);
        cVadapterx1.put("oicv", ContextCompat.getColor(context, R.color.default_grad_2));
        db.insert("lkjlk234", null, cVadapterx1);

        // Twelve settings rows, each a mnzxxxx key with a pzuuurr value; "nmnk63" starts as NULL.
        // "s2WUTYtmeine" starts at 1, the value ColorSwitchListener writes when unchecked. "5kjkn"
        // starts at 0, which onUpgrade leaves as it is.
        ContentValues cVsettn[] = new ContentValues[12];

        cVsettn[0] = new ContentValues();
        cVsettn[0].put("mnzxxxx", "ivjd");
        cVsettn[0].put("pzuuurr", 3);
        cVsettn[1] = new ContentValues();
        cVsettn[1].put("mnzxxxx", "xcvi2");
        cVsettn[1].put("pzuuurr", -1);
        cVsettn[2] = new ContentValues();
        cVsettn[2].put("mnzxxxx", "ijadon");
        cVsettn[2].put("pzuuurr", 0);
        cVsettn[3] = new ContentValues();
        cVsettn[3].put("mnzxxxx", "5kjkn");
        cVsettn[3].put("pzuuurr", 0);
        cVsettn[4] = new ContentValues();
        cVsettn[4].put("mnzxxxx", "nmnk63");
        cVsettn[4].putNull("pzuuurr");
        cVsettn[5] = new ContentValues();
        cVsettn[5].put("mnzxxxx", "mnll0");
        cVsettn[5].put("pzuuurr", 0);
        cVsettn[6] = new ContentValues();
        cVsettn[6].put("mnzxxxx", "nmn25");
        cVsettn[6].put("pzuuurr", 0);
        cVsettn[7] = new ContentValues();
        cVsettn[7].put("mnzxxxx", "ni22zip");
        cVsettn[7].put("pzuuurr", 0);
        cVsettn[8] = new ContentValues();
        cVsettn[8].put("mnzxxxx", "s2WUTYtmeine");
        cVsettn[8].put("pzuuurr", 1);
        cVsettn[9] = new ContentValues();
        cVsettn[9].put("mnzxxxx", "ij23");
        cVsettn[9].put("pzuuurr", 5);
        cVsettn[10] = new ContentValues();
        cVsettn[10].put("mnzxxxx", "wooriringproefksjd");
        cVsettn[10].put("pzuuurr", 0);
        cVsettn[11] = new ContentValues();
        cVsettn[11].put("mnzxxxx", "lsickprefkli");
        cVsettn[11].put("pzuuurr", 0);

        db.insert("zxcvlkj", null, cVsettn[0]);
        db.insert("zxcvlkj", null, cVsettn[1]);
        db.insert("zxcvlkj", null, cVsettn[2]);
        db.insert("zxcvlkj", null, cVsettn[3]);
        db.insert("zxcvlkj", null, cVsettn[4]);
        db.insert("zxcvlkj", null, cVsettn[5]);
        db.insert("zxcvlkj", null, cVsettn[6]);
        db.insert("zxcvlkj", null, cVsettn[7]);
        db.insert("zxcvlkj", null, cVsettn[8]);
        db.insert("zxcvlkj", null, cVsettn[9]);
        db.insert("zxcvlkj", null, cVsettn[10]);
        db.insert("zxcvlkj", null, cVsettn[11]);

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding replaces SQLiteOpenHelper's default, which throws on downgrade, so the
        // existing tables and rows are kept.
        db.setVersion(7);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only old versions 1, 5 and 6 reach the shared steps below. Version 1 first adds two
        // settings rows, and any other version returns with schema and data unchanged.
        switch (oldVersion) {

            case 1:
                ContentValues cVsettn[] = new ContentValues[2];
                cVsettn[0] = new ContentValues();
                cVsettn[0].put("mnzxxxx", "xecutferp");
                cVsettn[0].put("pzuuurr", 0);
                cVsettn[1] = new ContentValues();
                cVsettn[1].put("mnzxxxx", "lsickprefkli");
                cVsettn[1].put("pzuuurr", 0);
                db.insert("zxcvlkj", null, cVsettn[0]);
                db.insert("zxcvlkj", null, cVsettn[1]);
                break;
            case 5:
            case 6:
                break;
            default:
                return;
        }

        // Removes every row keyed "xecutferp"; the "lsickprefkli" row that case 1 adds stays.
        db.delete("zxcvlkj", "mnzxxxx=?", new String[]{"xecutferp"});

        // Reads the "5kjkn" value; if no such row exists, nothing is changed.
        Cursor cursor = db.query("zxcvlkj", new String[]{"pzuuurr"}, "mnzxxxx=?", new String[]{"5kjkn"}, null, null, null);

        if (cursor.moveToNext()) {

            int colorStyle = cursor.getInt(0);

            // Remaps the stored value: 0 stays, 2 becomes 1, 3 becomes 2, and any other value,
            // such as 1 or 4, becomes 3. For example, a stored 3 is rewritten as 2.
            if (colorStyle != 0) {

                if (colorStyle == 2 || colorStyle == 3) {
                    colorStyle--;
                } else {
                    colorStyle = 3;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("pzuuurr", colorStyle);
                db.update("zxcvlkj", contentValues, "mnzxxxx=?", new String[]{"5kjkn"});

            }

        }
        // Closed on every path after the query, whether or not a row was found.
        cursor.close();

    }
}
