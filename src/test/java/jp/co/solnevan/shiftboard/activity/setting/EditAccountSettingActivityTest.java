/*
 * Checks the profile edit screen end to end. A user with a known birthday logs in, and a gallery
 * photo is picked, cropped and handed back. Name and phone are typed, the birthday wheel is
 * stepped one day, and the saved account is read back from the server. The settings tab and the
 * password check come from helpers in PrivateSettingActivityTest. Each screen is built by hand
 * from its captured intent, and results go back through receiveResult in launch order. Native
 * graphics mode gives the crop view and the downloaded photo real bitmap sizes.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.utils.GetImageGalleryActivity;
import jp.co.solnevan.shiftboard.view.SBCalendarPicker;
import jp.co.solnevan.shiftboard.view.SBWebImageView;
import testsupport.Accounts;
import testsupport.DeviceGallery;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** The profile (name, birthday, phone, a photo picked and cropped) is saved and shown again from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAccountSettingActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void savesTheProfileWithACroppedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The birthday is set to 19900401 at login, so the picker opens on 1990/4/1 and one step
        // gives the checked 19900402.
        String userId = ShiftUser.login(SERVER, app, "profile@example.com", "birthday", "19900401").userId;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Puts a gallery in place so DeviceGallery.photo can hand back an image URI.
        DeviceGallery.install(app);
        PrivateSettingActivity settings = PrivateSettingActivityTest.openSettings(app, "profile@example.com");
        ShadowActivity.IntentForResult edit = PrivateSettingActivityTest.openEditAccount(settings, "pass1234");
        EditAccountSettingActivity screen = Robolectric.buildActivity(EditAccountSettingActivity.class, edit.intent).setup().get();
        TextView birthday = screen.findViewById(R.id.edit_account_birthday);
        // An empty birthday field means the account has not yet come from the server.
        Ui.until("the account loads", () -> birthday.getText().length() > 0);

        // a photo from the gallery, cropped to a square
        Ui.click(screen, R.id.edit_account_image);
        // Item 0 of the photo dialog leads to the gallery, which the request code check that
        // follows confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult toGallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(17, toGallery.requestCode);
        GetImageGalleryActivity gallery = Robolectric.buildActivity(GetImageGalleryActivity.class, toGallery.intent).setup()
                .windowFocusChanged(true).get(); // the window manager gives the shown window focus
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        // The picker's result is a 400 by 300 photo, which the crop then has to cut to a square.
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DeviceGallery.photo(app, 400, 300)));
        Ui.until("the crop view shows", () -> gallery.findViewById(R.id.civ_profile).getVisibility() == View.VISIBLE);
        Ui.click(gallery, R.id.btn_save);
        Ui.until("the crop is saved", gallery::isFinishing);
        // The crop screen's result code and intent are passed back to the edit screen as the
        // answer to the gallery request.
        shadowOf(screen).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The wait ends when the Profile file in the cache directory is gone, which marks the
        // photo as read.
        Ui.until("the photo is read", () -> !new File(app.getCacheDir(), "Profile").exists());

        Ui.type(screen, R.id.edit_account_last_name, "山田");
        Ui.type(screen, R.id.edit_account_first_name, "花子");
        Ui.type(screen, R.id.edit_account_tel_number, "09012345678");
        // the birthday picker opens on 1990/4/1; one step of the day wheel
        Ui.click(screen, R.id.edit_account_birthday);
        // The picker is a dialog fragment, so it is found among the fragments rather than by view
        // id; get() throws if none is shown.
        SBCalendarPicker dates = (SBCalendarPicker) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SBCalendarPicker).findFirst().get();
        stepForward(dates.getDialog().findViewById(R.id.dialog_calendar_day_picker));
        dates.getDialog().findViewById(R.id.bt_set).performClick();
        // The day moved from 1 to 2: 1990/4/1 plus one wheel step.
        assertEquals("1990年4月2日", birthday.getText().toString());

        Ui.click(screen, R.id.activity_edit_account_setting_complete_button);
        Ui.until("the profile is saved", screen::isFinishing);
        JSONObject kept = Accounts.find(SERVER, "sftUserId", userId);
        assertEquals("山田", kept.getString("lastNm"));
        assertEquals("花子", kept.getString("firstNm"));
        assertEquals("09012345678", kept.getString("telNo"));
        assertEquals("19900402", kept.getString("birthday"));
        // The server keeps the image size in bytes; any positive count shows the cropped photo was
        // uploaded.
        assertTrue(kept.getInt("imgBytes") > 0);

        // the settings tab shows the new name and the photo from the URL the server gives
        shadowOf(settings).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        SBWebImageView photo = settings.findViewById(R.id.activity_private_setting_username_webimage);
        // A width of 240 marks the image downloaded from the server's URL; a placeholder or a
        // missing image gives another width or -1.
        Ui.until("the photo comes from the server", () -> width(photo.getDrawable()) == 240);
        assertEquals("山田 花子", ((TextView) settings.findViewById(R.id.activity_private_setting_username_text)).getText().toString());
    }

    /**
     * Gives the bitmap width, or -1 for a null or non-bitmap drawable, so a placeholder never
     * matches.
     */
    private static int width(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** One step of a wheel as the down key moves it, with the wheel's scroll run to its end. */
    private static void stepForward(NumberPicker wheel) {
        // Pending main-looper work runs first, so the wheel is laid out before it takes the key.
        shadowOf(Looper.getMainLooper()).idle();
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Ten 100 ms steps let the scroll run for up to one second; computeScroll after each one
        // advances the wheel until it settles on the next value.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            wheel.computeScroll();
        }
    }
}
