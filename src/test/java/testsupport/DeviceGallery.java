package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;

/** The device's part of picking a photo: a gallery app that answers ACTION_GET_CONTENT, and the photo it hands over. */
public final class DeviceGallery {
    private DeviceGallery() {
    }

    public static void install(Context app) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    /** A width x height photo, its left half red and its right half blue, as a file Uri the gallery returns. */
    public static Uri photo(Context app, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, width / 2f, height, p);
        p.setColor(Color.BLUE);
        c.drawRect(width / 2f, 0, width, height, p);
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, "photo-" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
