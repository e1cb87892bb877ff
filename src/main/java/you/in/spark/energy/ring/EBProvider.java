/*
 * Maps each content URI onto a table of one RingDatabaseHelper, using the URI's last path segment
 * as the table name. One provider therefore serves `KKujf`, `lkjlk234` and `zlkjl` alike. Each
 * call opens the helper's readable or writable database and passes the selection, its arguments
 * and the sort order straight to SQLite.
 */
package you.in.spark.energy.ring;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.ring.ui.RingDatabaseHelper;

/**
 * Serves the tables of RingDatabaseHelper at content://you.in.spark.energy.ring.EBProvider/<table>.
 */
public class EBProvider extends ContentProvider {

    public RingDatabaseHelper database;

    @Override
    public boolean onCreate() {
        database = new RingDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always passed as null.
        return database.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives one MIME type per table, named after the last path segment.
        return "vnd.android.cursor.dir/vnd.you.in.spark.energy.ring." + uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        // SQLite's insert returns -1 on failure, and that becomes a null URI. Otherwise the new
        // row id is appended to the URI, giving for example .../zlkjl/7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Neither update nor delete calls notifyChange, so callers such as ColorDialog must notify
        // observers themselves.
        return database.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
