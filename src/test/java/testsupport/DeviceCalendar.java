/*
 * Keeps calendars and events in a fresh in-memory SQLite database for each provider instance, and
 * answers the app's ContentResolver calls against it. The first path segment of each Uri names the
 * table. An optional second segment is a row id, which where() adds to the caller's selection, so
 * query, update and delete all narrow the same way. Insert adds any column the values name that
 * the table lacks, so the app may write CalendarContract columns the create statements leave out.
 * Robolectric calls onCreate while installing the provider, before any other call.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * The device's calendar provider, which the host supplies under Robolectric: calendars and events
 * in an in-memory SQLite database, served under CalendarContract's authority, so the app's own
 * queries, inserts and deletes (raw selections included) run as on a device.
 */
public final class DeviceCalendar extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider for this test's application and returns it. */
    public static DeviceCalendar install() {
        return Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path opens a database with no file, so its rows live only as long as this
        // provider object and each install starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calendars (_id integer primary key autoincrement, name text,"
                + " calendar_displayName text, visible integer default 1, account_name text, account_type text)");
        db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, title text,"
                + " dtstart integer, dtend integer, allDay integer default 0, eventLocation text, description text,"
                + " customAppPackage text, rrule text, exdate text, eventTimezone text)");
        return true;
    }

    /**
     * The segment is used as the table name directly, so only "calendars" and "events" have tables
     * at first.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * For events/7 with selection "title = ?" this gives "(title = ?) and _id = 7", and with a
     * null selection just "_id = 7". The parentheses keep an "or" in the caller's selection from
     * escaping the id filter.
     */
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 2) return selection;
        String byId = "_id = " + Long.parseLong(seg.get(1));
        return selection == null ? byId : "(" + selection + ") and " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (String key : values.keySet()) {
            // Limit 0 reads no rows, but the cursor still carries the table's column names. It is
            // built anew for each key, so it also sees columns added for earlier keys.
            try (Cursor c = db.rawQuery("select * from " + table(uri) + " limit 0", null)) {
                if (c.getColumnIndex(key) < 0) db.execSQL("alter table " + table(uri) + " add column " + key);
            }
        }
        // db.insert gives the new row id, which is appended to the caller's Uri: inserting under
        // events returns events/3 for the third row.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
