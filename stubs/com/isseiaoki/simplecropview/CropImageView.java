/*
 * Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView library), which the
 * Maven registry does not serve. This is not the vendor's code: it has only the members this app
 * calls, written from the app's callers. It is a small working widget: it shows an image loaded
 * from a Uri, rotates it, marks and crops the largest centred area of the set ratio, and saves a
 * bitmap to a Uri. There is no handle to move or resize the crop area. All work is done on the
 * calling thread, and the callback is called before execute returns.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";

    /** Loaded images are scaled down by powers of two until no side is longer than this. */
    private static final int MAX_LOADED_SIDE = 2048;

    /** Quality passed to Bitmap.compress; PNG ignores it. */
    private static final int SAVE_QUALITY = 100;

    /** Clockwise turns for rotateImage. */
    public enum RotateDegrees {
        ROTATE_90D(90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** The Uri the shown image was loaded from, or null. */
    private Uri loadedUri;
    /** The shown image with every rotation applied, or null before a load. */
    private Bitmap image;
    /** Crop ratio; 0 in either means the whole image is the crop area. */
    private int ratioX;
    private int ratioY;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF cropBounds = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The whole image must be in view for the centred crop area to make sense.
        setScaleType(ScaleType.FIT_CENTER);
        shadePaint.setColor(0x99000000);
        shadePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    /** Loads the image at uri (file: or anything the ContentResolver opens) and shows it. */
    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    /**
     * Crops the centre of the image at uri to the set ratio. When uri is null or is the Uri last
     * loaded, the shown image (with its rotations) is cropped; any other uri is read from storage
     * and cropped as stored.
     */
    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    /** Writes bitmap to a Uri with the set compress format. */
    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    /** Turns the shown image clockwise. Does nothing before an image is loaded. */
    public void rotateImage(RotateDegrees degrees) {
        if (image == null || degrees == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees.degrees);
        showImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation,
            true));
    }

    /** The crop area's width to height ratio, e.g. (1, 1) for a square. */
    public void setCustomRatio(int ratioX, int ratioY) {
        boolean valid = ratioX > 0 && ratioY > 0;
        this.ratioX = valid ? ratioX : 0;
        this.ratioY = valid ? ratioY : 0;
        invalidate();
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        if (compressFormat != null) {
            this.compressFormat = compressFormat;
        }
    }

    private void showImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
        invalidate();
    }

    /** The largest area of the set ratio centred in a width x height image. */
    private Rect cropArea(int width, int height) {
        if (ratioX <= 0 || ratioY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth;
        int cropHeight;
        if ((long) width * ratioY > (long) height * ratioX) {
            cropHeight = height;
            cropWidth = (int) Math.round((double) height * ratioX / ratioY);
        } else {
            cropWidth = width;
            cropHeight = (int) Math.round((double) width * ratioY / ratioX);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private Bitmap cropCentre(Bitmap source) {
        Rect area = cropArea(source.getWidth(), source.getHeight());
        Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(),
            area.height());
        if (cropped == source) {
            // The area is the whole image: hand out a copy, never the shown bitmap itself.
            Bitmap.Config config = source.getConfig();
            cropped = source.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
        }
        return cropped;
    }

    /** Shades what lies outside the crop area and frames the area. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (image == null || drawable == null
            || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The drawable may be scaled for screen density, so the area goes from bitmap pixels to
        // drawable units first, then through the matrix ImageView draws with.
        float toDrawableX = (float) drawable.getIntrinsicWidth() / image.getWidth();
        float toDrawableY = (float) drawable.getIntrinsicHeight() / image.getHeight();
        Rect area = cropArea(image.getWidth(), image.getHeight());
        cropBounds.set(area.left * toDrawableX, area.top * toDrawableY,
            area.right * toDrawableX, area.bottom * toDrawableY);
        imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(getImageMatrix());
        drawMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        drawMatrix.mapRect(cropBounds);
        drawMatrix.mapRect(imageBounds);

        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, cropBounds.top,
            shadePaint);
        canvas.drawRect(imageBounds.left, cropBounds.bottom, imageBounds.right,
            imageBounds.bottom, shadePaint);
        canvas.drawRect(imageBounds.left, cropBounds.top, cropBounds.left, cropBounds.bottom,
            shadePaint);
        canvas.drawRect(cropBounds.right, cropBounds.top, imageBounds.right, cropBounds.bottom,
            shadePaint);
        canvas.drawRect(cropBounds, framePaint);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            while (longest / sampleSize > MAX_LOADED_SIDE) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openInput(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not a readable image: " + uri);
        }
        return bitmap;
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return out;
    }

    /** Made by load(uri). */
    public class LoadRequest {

        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /** On failure the image shown before stays. callback may be null. */
        public void execute(LoadCallback callback) {
            Bitmap bitmap;
            try {
                if (uri == null) {
                    throw new IllegalArgumentException("No image Uri");
                }
                bitmap = decode(uri);
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "load failed: " + uri, e);
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            loadedUri = uri;
            showImage(bitmap);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /** Made by crop(uri). */
    public class CropRequest {

        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        /** callback may be null, though then the cropped bitmap is lost. */
        public void execute(CropCallback callback) {
            Bitmap cropped;
            try {
                Bitmap source;
                if (uri == null || uri.equals(loadedUri)) {
                    source = image;
                } else {
                    source = decode(uri);
                }
                if (source == null) {
                    throw new IllegalStateException("No image to crop");
                }
                cropped = cropCentre(source);
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "crop failed: " + uri, e);
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(cropped);
            }
        }
    }

    /** Made by save(bitmap). */
    public class SaveRequest {

        private final Bitmap bitmap;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Writes (replacing any earlier content) to uri. callback may be null. */
        public void execute(Uri uri, SaveCallback callback) {
            try {
                if (bitmap == null) {
                    throw new IllegalArgumentException("No bitmap to save");
                }
                if (uri == null) {
                    throw new IllegalArgumentException("No Uri to save to");
                }
                try (OutputStream out = openOutput(uri)) {
                    if (!bitmap.compress(compressFormat, SAVE_QUALITY, out)) {
                        throw new IOException("Could not compress as " + compressFormat);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "save failed: " + uri, e);
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(uri);
            }
        }
    }
}
