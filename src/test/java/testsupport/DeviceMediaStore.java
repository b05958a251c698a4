/*
 * Keeps only a list of files in insert order. A row's id is its 1-based position, so the first
 * insert returns .../1 and file() maps id 1 back to index 0. Insert creates the directory and
 * names the file but writes nothing. openFile creates the file on first open, and query reports
 * its absolute path. Update and delete change nothing and return 0.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * The device's media store (authority "media"), as far as saving a picture reaches it: insert
 * gives a new row whose file is relative_path/_display_name under external storage, the row's
 * file opens for writing and reading, and a query answers its _data path.
 */
public final class DeviceMediaStore extends ContentProvider {
    /**
     * Rows are never removed, so ids are not reused while this provider lives.
     */
    private final List<File> files = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
        dir.mkdirs();
        files.add(new File(dir, values.getAsString("_display_name")));
        // After the add, the list's size is the new row's 1-based id.
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is ORed onto the caller's mode so that the first open creates the file that
        // insert only named.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; the cursor always has one _data row
        // for the Uri's file.
        MatrixCursor c = new MatrixCursor(new String[] {"_data"});
        c.addRow(new Object[] {file(uri).getAbsolutePath()});
        return c;
    }

    private File file(Uri uri) {
        // An id of 0, or one above the number of inserts, makes List.get throw
        // IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/jpeg, whatever file it names.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
