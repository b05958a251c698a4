/*
 * Drives each way into the app through Robolectric and follows the chain of started activities to
 * the screen where it ends. link() resolves a browsable VIEW intent against the manifest's
 * filters, notificationTap() reads the Intent saved in a posted notification's content
 * PendingIntent, and land() builds, waits on and tears down each activity named in TRAMPOLINES
 * until the intent names some other class. The logged-out cases must run before ShiftUser.login,
 * and the stored QR store number is removed after login so that the flyer link's own write can be
 * checked.
 */
package jp.co.solnevan.shiftboard.activity.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.util.List;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.StartFromCampaignPushActivity;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.activity.setting.AboutAppActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.StartFromWidgetActivity;
import jp.co.solnevan.shiftboard.receiver.ShiftBoardReceiver;
import jp.co.solnevan.shiftboard.service.SBGcmIntentService;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.view.widget.ShiftboardWidgetTest;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/**
 * Links, the widget, the alarm and a campaign push enter the app and land where they point,
 * through the app's trampolines and Splash as the code routes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShiftboardWidgetTest.HomeScreen.class)
public class EntryLinksTest {

    /**
     * One server process serves the whole class; control() sets its data, such as the store
     * registered below with its number and name.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Class names that land() runs through rather than stops at; only membership is checked, so
     * the order of the list does not matter.
     */
    private static final List<String> TRAMPOLINES = List.of(ManagerActivity.class.getName(), DynamicLinksActivity.class.getName(),
            StartFromWidgetActivity.class.getName(), StartFromCampaignPushActivity.class.getName(), SplashActivity.class.getName());

    @Test
    public void eachEntryLandsWhereItPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A thirteen-digit store number, reused in the QR and flyer links and compared with the
        // stored preference.
        String store = "1234567890123";
        SERVER.control("store", "airStoreNo", store, "shopNm", "カフェ本店");

        // logged out: each opens the pre-login top; a mail-login link asks for mail login, a store's QR link keeps the store for after it
        Intent widget = land(ShiftboardWidgetTest.tap(ShiftboardWidgetTest.placeWidget(app)));
        Intent mailLogin = land(link("https://app.example/link?to=mailLogin"));
        Intent qr = land(link("sspshiftboard://shiftboard.jp/store/register/qrcode?storenumber=" + store));
        // All three logged-out entries must reach the same pre-login top screen, whichever path
        // they took to get there.
        for (Intent top : List.of(widget, mailLogin, qr)) assertEquals(BeforeLoginTopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(mailLogin.getBooleanExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", false));
        // The QR link writes the store number to preferences even with no user logged in.
        assertEquals(store, PreferenceHelper.getStringPreference(app, "KEY_STARTUP_QRCODE_STORE_NO"));

        ShiftUser.login(SERVER, app);
        // Clearing the key makes the later storenumber check prove that the flyer link wrote it,
        // rather than seeing the value the QR link left.
        PreferenceHelper.removePreference(app, "KEY_STARTUP_QRCODE_STORE_NO");
        // The notifId query value is passed on as the string extra "2001"; the next check shows
        // that a non-numeric notifId still reaches My Shift top.
        Intent scheme = land(link("recruitshiftboard://open?notifId=2001"));
        assertEquals(MyShiftTopActivity.class.getName(), scheme.getComponent().getClassName());
        assertEquals("2001", scheme.getStringExtra("shiftboard.KEY_SHOW_TO_MY_SHIFT"));
        assertEquals(MyShiftTopActivity.class.getName(), land(link("recruitshiftboard://open?notifId=abc")).getComponent().getClassName());
        // The query to=tabOther becomes the boolean extra that asks for the settings tab.
        assertTrue(land(link("https://app.example/link?to=tabOther")).getBooleanExtra("shiftboard.KEY_MOVE_TO_TAB_SETTING", false));
        assertEquals(MyShiftTopActivity.class.getName(), land(link("https://app.example/link?storenumber=" + store + "&from=flyer")).getComponent().getClassName());
        assertEquals(store, PreferenceHelper.getStringPreference(app, "KEY_STARTUP_QRCODE_STORE_NO"));

        // the time alarm's notification
        PreferenceHelper.putIntPreference(app, "SFT_ALARM_TYPE", 1);
        // The receiver is called directly with the alarm action and PostNotification set; with
        // alarm type 1 stored just above, the notification it posts is read back under id 2.
        new ShiftBoardReceiver().onReceive(app, new Intent("jp.co.solnevan.shiftboard.alertservice")
                .setClass(app, ShiftBoardReceiver.class).putExtra("PostNotification", true));
        // The tapped alarm notification has to land on My Shift top.
        assertEquals(MyShiftTopActivity.class.getName(), land(notificationTap(app, 2)).getComponent().getClassName());

        // a campaign push while a screen of the app is in front
        ActivityController<AboutAppActivity> front = Robolectric.buildActivity(AboutAppActivity.class).setup();
        // The push runs through the service's lifecycle, create, one startCommand and destroy,
        // while the About screen is resumed; noticeKind 1001 comes back later as the page extra.
        Robolectric.buildService(SBGcmIntentService.class, new Intent(FirebaseMessagingService.ACTION_DELIVER_FOR_TEST)
                .putExtra("message", "{\"noticeKind\":1001,\"msg\":\"春のキャンペーン\"}")).create().startCommand(0, 1).destroy();
        // The front screen is paused and stopped only after the push has been handled.
        front.pause().stop();
        Intent campaign = notificationTap(app, 1);
        // The notification points at the campaign trampoline itself, so the test checks that first
        // and only then follows it with land().
        assertEquals(StartFromCampaignPushActivity.class.getName(), campaign.getComponent().getClassName());
        Intent page = land(campaign);
        assertTrue(page.getBooleanExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", false));
        assertEquals("1001", page.getStringExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE"));
    }

    /** A link tapped in another app: the system resolves it by the manifest's filters (no new task asked). */
    private static Intent link(String uri) {
        // Only activities whose intent filters carry BROWSABLE match this intent; if nothing
        // matches, resolveActivity returns null and the next line throws NullPointerException.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
                .activityInfo.getComponentName());
        return view;
    }

    /**
     * Returns the Intent held by the content PendingIntent of the notification posted under this
     * id, without sending it.
     */
    private static Intent notificationTap(Application app, int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    /** Runs each trampoline the intent reaches (each ends once it has started the next); returns the screen it lands on. */
    private static Intent land(Intent at) throws Exception {
        Ui.started();
        // Each pass handles one trampoline; the loop stops at the first intent whose class is not
        // in the list.
        while (TRAMPOLINES.contains(at.getComponent().getClassName())) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(at.getComponent().getClassName()).asSubclass(Activity.class), at).setup();
            // The predicate accepts the first started activity, and the label names the trampoline
            // that was being waited on.
            at = Ui.untilStarted(at.getComponent().getShortClassName() + " goes on", i -> true);
            // Each trampoline is paused, stopped and destroyed before the next one is built.
            screen.pause().stop().destroy();
        }
        return at;
    }
}
