/*
 * Tests the shift-log screen and its sharing against the class's StandInServerProcess. openLog has
 * the server hold a store shift that ends a few seconds ahead, waits for it to end, taps its
 * notice in the notice list, and then fetches the same record through the API so the digit images
 * can be compared with it. Three tests share the opened log through an app registered on the
 * shadow package manager and check that the picture it receives has the size of the log frame. A
 * fourth reaches the log as a dialog when the shift tab starts.
 */
package jp.co.solnevan.shiftboard.activity.shiftlog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftScreens;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareNoticeActivity;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.view.DialogShiftLog;
import jp.co.solnevan.shiftboard.view.DialogTwitterShare;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import testsupport.DeviceMediaStore;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** The shift log from its notice, and sharing it to Twitter, LINE and Instagram. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class ShiftLogActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * No zone and no fraction: times go to the server as wall-clock strings, in Tokyo time in
     * openLog and in device time in the tab test.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A store's 11-hour shift for a new user that ends seconds from now (its hours pass ten at the
     * store and in the month: a day and a month award); once it has ended, the
     * notice list shows its shift-log notice and the tap opens the log. Returns the log with
     * the server's record loaded, and the record as the server gives it.
     */
    private ShiftLogActivity openLog(ShiftUser me, JSONObject[] record) throws Exception {
        // Three seconds ahead, truncated to whole seconds so the sleep below waits for the exact
        // second sent; e.g. now 12:00:00.700 gives end 12:00:03, a sleep of 2.3 s plus 0.5 s.
        ZonedDateTime end = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).plusSeconds(3).truncatedTo(ChronoUnit.SECONDS);
        String sftId = new JSONObject(SERVER.control("linkedShift", "airStoreNo", me.airStoreNo, "staff", me.mail,
                "startDt", end.minusHours(11).format(ISO), "endDt", end.format(ISO))).getString("sftId");
        // Math.max keeps the sleep from going negative when the end has already passed; the extra
        // half second makes sure the shift has ended before the notice list asks for notices.
        Thread.sleep(Math.max(0, end.toInstant().toEpochMilli() - System.currentTimeMillis()) + 500);

        Intent intent = new Intent(app, NoticeNotificationListActivity.class)
                .putExtra(CommonDataDto.class.getCanonicalName(), new CommonDataDto());
        NoticeNotificationListActivity list = Robolectric.buildActivity(NoticeNotificationListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.activity_notice_notification_list_listview);
        // Waits for exactly two rows; only the row whose text holds the shift-log phrase is
        // tapped.
        Ui.until("the shift-log notice", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (Ui.text(row).contains("のシフトの記録が届きました")) {
                row.findViewById(R.id.adapter_notice_notification_list_item_clickable_layout).performClick();
            }
        }
        ShiftLogActivity log = Screens.next(list, ShiftLogActivity.class);
        // The share bar turning visible marks the record as loaded.
        Ui.until("the log loaded", () -> log.findViewById(R.id.include_common_sns_share_layout).getVisibility() == View.VISIBLE);
        // The record goes back through the array, since the method returns the screen; sftType "1"
        // is the value the screen's own record is fetched with here.
        record[0] = me.api("schedule/record/", "sftId", sftId, "sftType", "1").getJSONObject("scheduleRecord");
        return log;
    }

    /** The number drawn by digit images (highest place first): each shown digit is its image's level. */
    private static String digits(View screen, int... ids) {
        // Reads only visible images, so hidden higher places drop out: with levels 7, 0, 0, 0 on
        // the last four of six images the result is "7000".
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            ImageView v = screen.findViewById(id);
            if (v.getVisibility() == View.VISIBLE) out.append(v.getDrawable().getLevel());
        }
        return out.toString();
    }

    private static void install(ShadowPackageManager pm, String pkg, IntentFilter filter) {
        // A placeholder share activity named after the package, enough for intent resolution to
        // find it.
        ComponentName c = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(c);
        // Intents started with startActivity resolve only to filters with CATEGORY_DEFAULT, so
        // without it no share would reach this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test
    public void logShowsServerFiguresAndTweetArrivesWithImage() throws Exception {
        ShiftUser me = ShiftUser.login(SERVER, app).joinStore("3000000001801", "駅前店");
        JSONObject[] rec = new JSONObject[1];
        ShiftLogActivity log = openLog(me, rec);
        assertEquals("駅前店", ((TextView) log.findViewById(R.id.shift_log_shop_name_text)).getText().toString());
        // The user is new to the store, so this shift is the store's first for them.
        assertEquals("1", rec[0].getString("groupScheduleCnt"));
        assertFigures(log.getWindow().getDecorView(), rec[0], "sftSalary", "groupScheduleCnt", "groupWorkMinutesSum");
        // The month tab: the month's figures, and its award for the hours passing ten.
        Ui.click(log, R.id.sub_tab_right_layout);
        assertFigures(log.getWindow().getDecorView(), rec[0], "monthSalarySum", "monthScheduleCnt", "monthWorkMinutesSum");
        // Back to the day tab, where sharing starts.
        Ui.click(log, R.id.sub_tab_left_layout);

        // Twitter: the app asks for storage, the user allows it.
        SERVER.control("twitter/account", "screen_name", "hanako_shift", "name", "花子", "password", "pw-18-tw");
        Ui.click(log, R.id.include_common_sns_share_twitter_imageView);
        // The share tap asks for permissions; they are granted in the shadow app and the result
        // fed back with two grants (0 is PERMISSION_GRANTED), matching the two permissions
        // requested.
        ShadowActivity.PermissionsRequest ask = shadowOf(log).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        log.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0, 0});
        Intent share = shadowOf(log).getNextStartedActivity();
        assertEquals(TwitterShareNoticeActivity.class.getName(), share.getComponent().getClassName());
        ActivityController<TwitterShareNoticeActivity> shareScreen = Robolectric.buildActivity(TwitterShareNoticeActivity.class, share).setup();
        TwitterShareNoticeActivity tw = shareScreen.get();

        // The browser: the authorization page of the request token, where the user signs in.
        Uri page = Ui.untilStarted("the sign-in page opened", i -> Intent.ACTION_VIEW.equals(i.getAction())).getData();
        assertEquals("api.twitter.example", page.getHost());
        // Posts the sign-in form as the browser page would, carrying the page's oauth_token
        // URL-encoded; the answer holds a redirect whose url= value the pattern captures up to the
        // closing quote.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.twitter.example/oauth/authorize").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("oauth_token=" + URLEncoder.encode(page.getQueryParameter("oauth_token"), StandardCharsets.UTF_8)
                + "&session%5Busername_or_email%5D=hanako_shift&session%5Bpassword%5D=pw-18-tw").getBytes(StandardCharsets.UTF_8));
        Matcher back = Pattern.compile("url=([^\"]+)\"").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(back.find());
        // Built as a browser delivers the callback; the next check proves the app's declared
        // filter sends it to the share screen.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(TwitterShareNoticeActivity.class.getName(),
                app.getPackageManager().resolveActivity(callback, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Delivered to the share screen already running, not by starting a new one.
        shareScreen.newIntent(callback);

        DialogTwitterShare[] dialog = new DialogTwitterShare[1];
        // Polls the fragments until a DialogTwitterShare with a live dialog appears.
        Ui.until("the share dialog", () -> {
            for (Fragment f : tw.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogTwitterShare && ((DialogTwitterShare) f).getDialog() != null) dialog[0] = (DialogTwitterShare) f;
            }
            return dialog[0] != null;
        });
        View d = dialog[0].getDialog().getWindow().getDecorView();
        assertEquals("hanako_shift", ((TextView) d.findViewById(R.id.dialog_twitter_share_text_acount)).getText().toString());
        d.findViewById(R.id.dialog_twitter_share_button_share).performClick();
        // The share screen finishes once the post is sent.
        Ui.until("tweeted", tw::isFinishing);

        JSONObject status = new JSONObject(SERVER.control("twitter/statuses")).getJSONArray("statuses").getJSONObject(0);
        int minutes = rec[0].getInt("workMinutes");
        // The text starts with the resource filled with the record's work time, e.g. workMinutes
        // 660 gives 11 and 0, followed by the two hashtags.
        assertTrue(status.getString("text"), status.getString("text").startsWith(
                app.getString(R.string.twitter_share_time_end, minutes / 60, minutes % 60) + " #シフトボード #shiftboard"));
        assertEquals("hanako_shift", status.getJSONObject("user").getString("screen_name"));
        String mediaUrl = status.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("media_url_https");
        byte[] sent;
        // Downloads the uploaded media and compares it byte for byte with the file the app cached.
        try (InputStream in = new URL(mediaUrl).openStream()) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(app.getCacheDir().toPath().resolve("Twitter/shiftLog.jpg")), sent);
        assertIsTheLogFrame(log, BitmapFactory.decodeByteArray(sent, 0, sent.length));
    }

    @Test
    public void lineGetsTheLogImage() throws Exception {
        ShiftUser me = ShiftUser.login(SERVER, app).joinStore("3000000001802", "北口店");
        DeviceMediaStore.install();
        IntentFilter line = new IntentFilter(Intent.ACTION_VIEW);
        line.addDataScheme("line");
        line.addDataAuthority("msg", null);
        install(shadowOf(app.getPackageManager()), "jp.naver.line.android", line);
        // Granted before the log opens, so the share goes straight out without a permission
        // request.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShiftLogActivity log = openLog(me, new JSONObject[1]);

        Ui.click(log, R.id.include_common_sns_share_line_imageView);
        Intent sent = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The first 17 characters are the image path prefix; the rest after "/image/" is the path
        // of the saved picture, decoded next.
        assertEquals("line://msg/image/", sent.getData().toString().substring(0, 17));
        assertIsTheLogFrame(log, BitmapFactory.decodeFile(sent.getData().getPath().substring("/image/".length())));
    }

    @Test
    public void instagramGetsTheLogImage() throws Exception {
        ShiftUser me = ShiftUser.login(SERVER, app).joinStore("3000000001803", "南口店");
        DeviceMediaStore.install();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        install(shadowOf(app.getPackageManager()), "com.instagram.android", send);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShiftLogActivity log = openLog(me, new JSONObject[1]);

        Ui.click(log, R.id.include_common_sns_share_instagram_imageView);
        Intent sent = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent is pinned to the registered package rather than left to a chooser.
        assertEquals("com.instagram.android", sent.getPackage());
        Bitmap image;
        // The picture is read through the content resolver from the EXTRA_STREAM Uri.
        try (InputStream in = app.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            image = BitmapFactory.decodeStream(in);
        }
        assertIsTheLogFrame(log, image);
    }

    /**
     * The figures a log shows in digit images: pay, shift count and hours as the record gives them,
     * and the award for the hours passing ten (drawn in tens).
     */
    private static void assertFigures(View screen, JSONObject rec, String pay, String count, String minutes) throws Exception {
        // Pay uses six digit images, the shift count and the hours four each.
        assertEquals(rec.getString(pay), digits(screen, R.id.shift_log_salary_digit_6_image, R.id.shift_log_salary_digit_5_image,
                R.id.shift_log_salary_digit_4_image, R.id.shift_log_salary_digit_3_image, R.id.shift_log_salary_digit_2_image,
                R.id.shift_log_salary_digit_1_image));
        assertEquals(rec.getString(count), digits(screen, R.id.shift_log_shift_digit_4_image, R.id.shift_log_shift_digit_3_image,
                R.id.shift_log_shift_digit_2_image, R.id.shift_log_shift_digit_1_image));
        // Integer division drops the minutes: 660 minutes gives 11 hours.
        int hours = rec.getInt(minutes) / 60;
        assertEquals(String.valueOf(hours), digits(screen, R.id.shift_log_time_digit_4_image,
                R.id.shift_log_time_digit_3_image, R.id.shift_log_time_digit_2_image, R.id.shift_log_time_digit_1_image));
        // The award is the hours rounded down to a multiple of ten: 11 hours shows 10.
        assertEquals(String.valueOf(hours / 10 * 10), digits(screen, R.id.shift_log_award_digit_4_image,
                R.id.shift_log_award_digit_3_image, R.id.shift_log_award_digit_2_image, R.id.shift_log_award_digit_1_image));
    }

    /**
     * From the shift tab: once it knows the user is a store's staff, a start of the tab downloads
     * the store's ended shift and shows its log, with the day's and the month's award.
     */
    @Test
    public void shiftTabShowsTheLogOfAnEndedStoreShift() throws Exception {
        ShiftUser me = ShiftUser.login(SERVER, app).joinStore("3000000001804", "西口店");
        // Ended by the device's clock, which the tab reads the store's times with.
        ZonedDateTime end = ZonedDateTime.now().minusMinutes(5).truncatedTo(ChronoUnit.SECONDS);
        String sftId = new JSONObject(SERVER.control("linkedShift", "airStoreNo", me.airStoreNo, "staff", me.mail,
                "startDt", end.minusHours(11).format(ISO), "endDt", end.format(ISO))).getString("sftId");
        Intent tab = new TabDto(R.id.btn_tab_shift).createTopIntent(app);
        // The first start only has to learn that the user belongs to a store; the preference
        // turning true marks that, and the screen is then torn down.
        ActivityController<MyShiftTopActivity> first = Robolectric.buildActivity(MyShiftTopActivity.class, tab).setup();
        Ui.until("the tab knows the store", () -> PreferenceHelper.getBooleanPreference(app, "KEY_EXIST_LINKED_SHOP"));
        first.pause().stop().destroy();

        // This second start is the one that downloads the ended shift and shows its log dialog.
        MyShiftTopActivity shifts = Robolectric.buildActivity(MyShiftTopActivity.class, tab).setup().get();
        DialogShiftLog[] dialog = new DialogShiftLog[1];
        Ui.until("the log dialog", () -> {
            for (Fragment f : shifts.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogShiftLog && ((DialogShiftLog) f).getDialog() != null) dialog[0] = (DialogShiftLog) f;
            }
            return dialog[0] != null;
        });
        JSONObject rec = me.api("schedule/record/", "sftId", sftId, "sftType", "1").getJSONObject("scheduleRecord");
        View d = dialog[0].getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_shift_log_button_layout).getVisibility());
        assertFigures(d, rec, "sftSalary", "groupScheduleCnt", "groupWorkMinutesSum");
        // The month label switches the dialog to the month's figures; Screens.idle lets it redraw
        // before they are read.
        d.findViewById(R.id.dialog_shift_log_mon_text).performClick();
        Screens.idle();
        assertFigures(d, rec, "monthSalarySum", "monthScheduleCnt", "monthWorkMinutesSum");
        // This class has no @After, so the test waits for the tab's requests itself.
        ShiftScreens.quiet();
    }

    /** The shared picture is the log's frame as drawn. */
    private static void assertIsTheLogFrame(ShiftLogActivity log, Bitmap image) {
        View frame = log.findViewById(R.id.shift_log_log_layout);
        // Only the size is compared: the picture must match the frame's width and height, not its
        // pixels.
        assertEquals(frame.getWidth(), image.getWidth());
        assertEquals(frame.getHeight(), image.getHeight());
    }
}
