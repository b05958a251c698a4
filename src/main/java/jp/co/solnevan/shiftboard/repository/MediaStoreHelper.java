package jp.co.solnevan.shiftboard.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Writes bitmaps into the shared MediaStore image collection and reads a file path back from a
 * content URI. The bitmap is first compressed to JPEG in memory. Its byte size and a timestamp
 * name go into a new MediaStore row, and the bytes are then written through the resolver's output
 * stream. Failures give a null result rather than an exception, except an exception thrown during
 * compression.
 */
public final class MediaStoreHelper {
    private final Context context;

    public MediaStoreHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final Uri saveBitmapToGallery(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // Milliseconds are included, so two saves within the same second still get distinct file
        // names.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.JAPAN).format(new Date());
        Closeable byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes;
        try {
            // The bitmap is compressed at full JPEG quality and then recycled, so the caller must
            // not use it after this call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, (OutputStream) byteArrayOutputStream);
            bitmap.recycle();
            bytes = ((ByteArrayOutputStream) byteArrayOutputStream).toByteArray();
        } catch (Throwable tmp) {
            try {
                throw tmp;
            } finally {
                CloseableKt.closeFinally(byteArrayOutputStream, tmp);
            }
        }
        // Closes the buffer on the success path. The catch above closes it and rethrows on
        // failure.
        CloseableKt.closeFinally(byteArrayOutputStream, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", timestamp + ".jpg");
        contentValues.put("mime_type", "image/jpeg");
        // MediaStore date columns are in seconds, so the milliseconds are divided by 1000.
        contentValues.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000L));
        contentValues.put("_size", Integer.valueOf(bytes.length));
        // From Android Q the row takes a relative path under shared storage. Earlier versions need
        // an absolute _data path, so the directory is created first and the full file path is
        // stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put("relative_path", "Pictures/shiftboard/");
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), "Pictures/shiftboard/");
            file.mkdirs();
            contentValues.put("_data", new File(file, timestamp + ".jpg").getAbsolutePath());
        }
        // A null URI means the resolver refused the insert, and null is returned to the caller.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            return null;
        }
        try {
            Closeable outputStream = context.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                return null;
            }
            try {
                ((OutputStream) outputStream).write(bytes);
            } catch (Throwable tmp) {
                try {
                    throw tmp;
                } finally {
                    CloseableKt.closeFinally(outputStream, tmp);
                }
            }
            CloseableKt.closeFinally(outputStream, null);
            return uri;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

    }

    public final String getImagePathFromUri(Uri contentUri) {
        Intrinsics.checkNotNullParameter(contentUri, "contentUri");
        // Only the _data column is requested, and only the first row is read. A query with no rows
        // yields null.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            // A null cursor means the query could not run. closeFinally on null does nothing, so
            // this simply returns null.
            CloseableKt.closeFinally(cursor, null);
            return null;
        }
        try {
            Cursor it = cursor;
            if (it.moveToFirst()) {
                String imagePath = it.getString(0);
                CloseableKt.closeFinally(cursor, null);
                return imagePath;
            }
        } catch (Throwable tmp) {
            try {
                throw tmp;
            } catch (Throwable t) {
                // Closes the cursor, with the original throwable kept as context, before
                // rethrowing.
                CloseableKt.closeFinally(cursor, tmp);
                throw t;
            }
        }
        CloseableKt.closeFinally(cursor, null);
        return null;
    }
}
