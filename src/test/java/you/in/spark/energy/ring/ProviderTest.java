/*
 * Robolectric tests that reach EBProvider through the application's ContentResolver, using
 * PROVIDER plus a table name as the URI. They check the seeded rows, insert, update and delete on
 * the zlkjl table, upgrades of an old database file through RingDatabaseHelper, and that
 * SyncService sends one local broadcast. The helpers column, store and setting are also imported
 * statically by SettingsTest. Settings live in zxcvlkj, with the key in mnzxxxx and the value in
 * pzuuurr.
 */
package you.in.spark.energy.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ring.ui.RingDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Authority URI with a trailing slash, so appending a table name gives that table's URI, e.g.
     * PROVIDER + "zlkjl".
     */
    static final String PROVIDER = "content://you.in.spark.energy.ring.EBProvider/";

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The values of one column of a table, in the order the provider returns them. */
    static List<String> column(String table, String column, String sortOrder) {
        List<String> values = new ArrayList<>();
        // A null projection asks for all columns, and a null sortOrder leaves the row order to the
        // provider.
        try (Cursor cursor = resolver().query(Uri.parse(PROVIDER + table), null, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a wrong column name fail with an exception instead
                // of reading index -1.
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** Stores a settings value as the screens do. */
    static void store(String key, Object value) {
        ContentValues values = new ContentValues();
        // Every value is stored as text through toString, so store("ivjd", 7) writes "7"; a null
        // value is kept as null.
        values.put("pzuuurr", value == null ? null : value.toString());
        // The key is passed as the selection argument, so only the row whose mnzxxxx equals key is
        // addressed.
        resolver().update(Uri.parse(PROVIDER + "zxcvlkj"), values, "mnzxxxx=?", new String[]{key});
    }

    static String setting(String key) {
        try (Cursor cursor = resolver().query(Uri.parse(PROVIDER + "zxcvlkj"), new String[]{"pzuuurr"}, "mnzxxxx=?",
                new String[]{key}, null)) {
            // Returns "missing" when no row matches, which tells an absent key apart from a row
            // holding a null value.
            return cursor.moveToFirst() ? cursor.getString(0) : "missing";
        }
    }

    @Test
    public void freshDatabaseServesTheSeededRowsInReadOrder() {
        assertEquals(Arrays.asList("ivjd", "xcvi2", "ijadon", "5kjkn", "nmnk63", "mnll0", "nmn25", "ni22zip",
                "s2WUTYtmeine", "ij23", "wooriringproefksjd", "lsickprefkli"), column("zxcvlkj", "mnzxxxx", null));
        // These values pair one-to-one with the keys above; the fifth key, nmnk63, is seeded with
        // null.
        assertEquals(Arrays.asList("3", "-1", "0", "0", null, "0", "0", "0", "1", "5", "0", "0"),
                column("zxcvlkj", "pzuuurr", null));
        // Sorting by kzjxc2 gives the four seeded kjkj2 values in a fixed order.
        assertEquals(Arrays.asList("32", "56", "85", "100"), column("zlkjl", "kjkj2", "kzjxc2"));
        assertEquals(2, column("lkjlk234", "oicv", null).size());
        assertEquals(6, column("KKujf", "oicv", null).size());
    }

    @Test
    public void insertUpdateAndDeleteChangeSegments() {
        ContentValues segment = new ContentValues();
        segment.put("kzjxc2", 101);
        segment.put("kjkj2", 120);
        segment.put("oicv", 7);
        Uri added = resolver().insert(Uri.parse(PROVIDER + "zlkjl"), segment);
        // With four seeded segments, the new row gets _id 5, and the returned URI is the table URI
        // with that id appended.
        assertEquals(PROVIDER + "zlkjl/5", added.toString());

        segment.put("kjkj2", 110);
        // Update returns the number of rows changed. The new kjkj2 of 110 comes last because its
        // kzjxc2 of 101 sorts after the seeded rows.
        assertEquals(1, resolver().update(Uri.parse(PROVIDER + "zlkjl"), segment, "_id=?", new String[]{"5"}));
        assertEquals(Arrays.asList("32", "56", "85", "100", "110"), column("zlkjl", "kjkj2", "kzjxc2"));

        // Deleting _id 1 removes the row that held 32, leaving four rows.
        assertEquals(1, resolver().delete(Uri.parse(PROVIDER + "zlkjl"), "_id=?", new String[]{"1"}));
        assertEquals(Arrays.asList("56", "85", "100", "110"), column("zlkjl", "kjkj2", "kzjxc2"));
    }

    /** Writes an old database holding colour style `style`, then opens it as the app does. */
    static SQLiteDatabase upgradeFrom(int version, int style) {
        Context context = RuntimeEnvironment.getApplication();
        // The file is written under the name the helper opens, "EBDatabase", before the helper
        // runs. The helper therefore finds an existing database at the given version and upgrades
        // it instead of creating it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("EBDatabase"), null);
        old.execSQL("CREATE TABLE zxcvlkj (_id INTEGER PRIMARY KEY AUTOINCREMENT, mnzxxxx INTEGER NOT NULL, pzuuurr VARCHAR);");
        // The key text goes into a column declared INTEGER; SQLite's type affinity keeps
        // non-numeric text as text, so the later lookup by key still matches.
        old.execSQL("INSERT INTO zxcvlkj (mnzxxxx, pzuuurr) VALUES ('5kjkn', ?)", new Object[]{style});
        old.setVersion(version);
        old.close();
        // Opening through the helper runs its upgrade from the written version; the test expects
        // it to end at version 7.
        return new RingDatabaseHelper(context).getReadableDatabase();
    }

    static String value(SQLiteDatabase database, String key) {
        try (Cursor cursor = database.query("zxcvlkj", new String[]{"pzuuurr"}, "mnzxxxx=?", new String[]{key}, null, null, null)) {
            // Null here means no matching row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void upgradeRemapsTheColourStyle() {
        SQLiteDatabase fromFive = upgradeFrom(5, 2);
        // From version 5, style 2 is remapped to "1".
        assertEquals("1", value(fromFive, "5kjkn"));
        assertEquals(7, fromFive.getVersion());
        fromFive.close();
        // Deleting the file makes the next upgradeFrom write a new old database instead of
        // reopening the upgraded one.
        RuntimeEnvironment.getApplication().deleteDatabase("EBDatabase");

        SQLiteDatabase fromOne = upgradeFrom(1, 4);
        // From version 1, style 4 becomes "3", the upgrade adds lsickprefkli with "0", and no
        // xecutferp row remains.
        assertEquals("3", value(fromOne, "5kjkn"));
        assertEquals("0", value(fromOne, "lsickprefkli"));
        assertNull(value(fromOne, "xecutferp"));
        fromOne.close();
    }

    @Test
    public void syncServiceStartedForAStoredAccountReloadsTheSettings() {
        // A value stored under nmnk63 is what the test expects to make the settings screen start
        // SyncService.
        store("nmnk63", "someone@example.com");
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("mnm,45"));
        // Setting up EBSettings starts the service, and the shadow application records the intent
        // it used.
        Robolectric.buildActivity(EBSettings.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Refresh broadcasts sent before the service runs are dropped, so only the ones the
        // service sends are counted.
        refreshes.clear();

        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // LocalBroadcastManager delivers asynchronous broadcasts on the main looper, so the looper
        // must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes.size());
    }
}
