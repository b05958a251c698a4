/*
 * Checks the image-picking screen from the point it opens to the file it saves. The test starts
 * the screen with a 1:1 ratio and an output path, captures the ACTION_GET_CONTENT request the
 * screen makes, and answers it with a 400×300 photo from DeviceGallery. After the crop view shows
 * the photo, it presses save and then checks the result intent and the saved file.
 */
package jp.co.solnevan.shiftboard.activity.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import jp.co.solnevan.shiftboard.R;
import testsupport.DeviceGallery;
import testsupport.Ui;

/** A picked photo is cropped to the caller's ratio in the crop view and saved where the caller asked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetImageGalleryActivityTest {

    @Test
    public void cropsAPickedPhotoToASquareAndSavesItAsJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the DeviceGallery helper before the screen starts, so the photo handed back
        // later can be read.
        DeviceGallery.install(app);
        // The leading slash in the child path is harmless, because File(parent, child) joins it
        // under the cache directory.
        File output = new File(app.getCacheDir(), "/Profile/img.tmp");
        // as the profile screen starts it (EditAccountSettingActivity.startImageGallery)
        Intent fromProfile = new Intent(app, GetImageGalleryActivity.class).putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("output", output.getAbsolutePath()).putExtra("local_trimming", true);
        // The screen is given window focus explicitly, since Robolectric does not give it by
        // itself.
        GetImageGalleryActivity screen = Robolectric.buildActivity(GetImageGalleryActivity.class, fromProfile).setup()
                .windowFocusChanged(true).get(); // the window manager gives the shown window focus
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // Delivers a 400×300 photo as the picker's result, which is the point where the crop view
        // starts working.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DeviceGallery.photo(app, 400, 300)));
        Ui.until("the crop view shows the photo", () -> screen.findViewById(R.id.civ_profile).getVisibility() == View.VISIBLE);
        Ui.click(screen, R.id.btn_save);
        Ui.until("the screen finishes", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(output.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("java.io.File"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(output.getAbsolutePath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // A 1:1 crop of a 400×300 photo keeps the shorter side, so both width and height are 300.
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // the centre is kept: red on the left, blue on the right
        assertEquals(Color.RED, nearest(saved.getPixel(20, 150)));
        assertEquals(Color.BLUE, nearest(saved.getPixel(280, 150)));
    }

    /**
     * Compares only the red and blue channels, so small color shifts from JPEG compression still
     * match. A tie counts as BLUE.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
