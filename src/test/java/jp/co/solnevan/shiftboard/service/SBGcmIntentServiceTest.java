/*
 * Checks how the app's messaging service turns a pushed data message into a notification or a
 * broadcast, and where a tap on it leads. Each test logs a user in, then hands the service a JSON
 * payload through a delivery intent. The posted notification is read back by id from the
 * notification manager's shadow, and its saved content intent is replayed into SplashActivity,
 * whose next started screen is the destination. The payload's noticeKind selects the id, extras
 * and screen, and an activity in front changes a message push from a notification to a broadcast.
 */
package jp.co.solnevan.shiftboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jp.co.solnevan.shiftboard.NotificationChannelType;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** A push reaches the app's messaging service, is posted by its kind, and its tap routes through Splash. */
@RunWith(RobolectricTestRunner.class)
public class SBGcmIntentServiceTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    private Application app;

    @Before
    public void loggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every push below is handled as a logged-in user.
        ShiftUser.login(SERVER, app);
    }

    @Test
    public void aShiftPushIsPostedAndItsTapLandsOnTheShiftTab() throws Exception {
        push("{\"noticeKind\":2001,\"msg\":\"シフトが確定しました\"}");

        // Looked up by id 1, the id this kind is posted under.
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals(NotificationChannelType.REMOTE.getId(), posted.getChannelId());
        assertEquals("シフトが確定しました", shadowOf(posted).getContentText().toString());

        // The content intent is not sent: its saved intent is started as Splash's own intent, and
        // the screen Splash opens is checked.
        Intent landed = throughSplash(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals(MyShiftTopActivity.class.getName(), landed.getComponent().getClassName());
        assertTrue(landed.getBooleanExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", false));
    }

    @Test
    public void eachKindRangeRoutesToItsOwnScreen() throws Exception {
        // Kinds 1001, 3001 and 5000 all post under id 1, and posting under the same id replaces
        // the earlier notification, so each lookup sees the latest push.
        push("{\"noticeKind\":1001,\"msg\":\"お知らせ\"}");
        Intent notice = throughSplash(savedIntentOf(1));
        // The notice's kind comes back as the string "1001" in the webview-page extra.
        assertEquals("1001", notice.getStringExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE"));

        push("{\"noticeKind\":3001,\"msg\":\"お店を作りましょう\"}");
        assertTrue(throughSplash(savedIntentOf(1)).getBooleanExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP", false));

        // A message push carries a room id and type and is posted under id 3, not 1.
        push("{\"noticeKind\":4001,\"title\":\"カフェ本店\",\"msg\":\"明日よろしく\",\"roomId\":\"77\",\"roomType\":\"1\"}");
        Intent message = throughSplash(savedIntentOf(3));
        assertTrue(message.getBooleanExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL", false));
        assertEquals("77", message.getStringExtra("keyRoomId"));

        push("{\"noticeKind\":5000,\"casseteId\":\"c-9\",\"msg\":\"参加をお断りしました\"}");
        Intent settings = throughSplash(savedIntentOf(1));
        // Kind 5000 nests intents: the splash's target carries the notification list's intent in
        // KEY_TRANSITION, which in turn carries an intent holding the payload's casseteId.
        Intent list = settings.getParcelableExtra("shiftboard.KEY_TRANSITION");
        assertEquals(NoticeNotificationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("c-9", ((Intent) list.getParcelableExtra("shiftboard.KEY_TRANSITION")).getStringExtra("shiftboard.KEY_CASSETTE_ID"));

        // an unknown kind is only shown: its tap opens the app with no destination
        push("{\"noticeKind\":9999,\"msg\":\"その他\"}");
        // Not passed through Splash, because the saved intent already names Splash itself.
        Intent other = savedIntentOf(1);
        assertEquals(SplashActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(false, other.hasExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT") || other.hasExtra("shiftboard.KEY_MOVE_TO_WEBVIEW"));
    }

    @Test
    public void inTheForegroundAMessageIsOnlyBroadcastAndAShiftTapGoesThroughTheReceiver() throws Exception {
        // The activity is never paused or destroyed, so it stays in front for both pushes below.
        Robolectric.buildActivity(SplashActivity.class).setup(); // a screen of the app is in front
        push("{\"noticeKind\":4001,\"title\":\"カフェ本店\",\"msg\":\"明日よろしく\",\"roomId\":\"77\",\"roomType\":\"1\"}");
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(broadcasts().contains("shiftboard.BROADCAST_RECEIVE_MESSAGE_NOTIFICATION"));

        push("{\"noticeKind\":2001,\"msg\":\"シフトが確定しました\"}");
        assertEquals(NotificationChannelType.REMOTE.getId(), shadowOf(notifications()).getNotification(1).getChannelId());
        // Here the pending intent is really sent and the main looper drained, so whatever it
        // triggers runs before the started activity is read.
        shadowOf(notifications()).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", false));
    }

    /** FCM delivers a data message {message: json} to the app's messaging service. */
    private void push(String json) {
        // The Firebase service takes this action as a data-message delivery; the payload travels
        // in the "message" extra.
        Intent delivery = new Intent(FirebaseMessagingService.ACTION_DELIVER_FOR_TEST).putExtra("message", json);
        // A new service instance runs a full create, start and destroy for each push, so no
        // service instance carries over between pushes.
        Robolectric.buildService(SBGcmIntentService.class, delivery).create().startCommand(0, 1).destroy();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent savedIntentOf(int id) {
        // Returns what the notification's pending intent would start, without sending it.
        return shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
    }

    private List<String> broadcasts() {
        // Every broadcast sent so far in the test, by action, in order and with duplicates kept.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).toList();
    }

    /** The tapped notification's intent starts Splash; returns the screen Splash starts after its delay. */
    private Intent throughSplash(Intent tapped) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup();
        // Three seconds of main-looper time let Splash's delayed start run before the queue is
        // read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.pause().stop().destroy(); // the app is in the background again
        // Drains started activities in order, skips Splash starting itself again and returns the
        // first other screen; an empty queue ends in the AssertionError.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().equals(SplashActivity.class.getName())) return next;
        }
        throw new AssertionError("Splash started no screen");
    }
}
