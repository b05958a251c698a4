/*
 * Checks the one-hour reminder for the next shift. The test saves a shift for tomorrow at 10:00
 * with ShiftDataDao and turns the reminder on in NotificationSettingActivity. It then reads the
 * alarm that was set and passes that alarm's saved broadcast straight to ShiftBoardReceiver, which
 * must post notification 2. Finally it cancels every alarm and sends the boot broadcast, after
 * which the same alarm must be set again.
 */
package jp.co.solnevan.shiftboard.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.setting.NotificationSettingActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.ShiftType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import testsupport.Ui;

/** The reminder set an hour before the next shift is armed, and when it fires the notification opens the app. */
@RunWith(RobolectricTestRunner.class)
public class ShiftReminderTest {

    @Test
    public void remindsAnHourBeforeTheNextShiftAndAgainAfterABoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the start to tomorrow at exactly 10:00:00.000, so the trigger time and the "10:00"
        // text below can be compared exactly.
        Calendar start = Calendar.getInstance(Locale.JAPAN);
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ShiftData shift = new ShiftData();
        shift.status = ShiftType.NORMAL.getCode();
        shift.startTime = start.getTime();
        // The shift lasts 5 × 3,600,000 ms, which is five hours.
        shift.endTime = new Date(start.getTimeInMillis() + 5 * 3600_000L);
        shift.addKind = "3";
        shift.createTimeLong = System.currentTimeMillis();
        // The shift is stored before the settings screen opens, so turning the reminder on can
        // find it.
        new ShiftDataDao(app).insertEntity(shift);

        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class,
                new Intent(app, NotificationSettingActivity.class)).setup().get();
        // The time layout is clicked before the toggle, and the alarm is checked after both
        // clicks.
        Ui.click(screen, R.id.activity_notification_setting_item_ago_layout);
        Ui.click(screen, R.id.activity_notification_setting_item_open_toggle);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is one hour before the start. For a 10:00 start it fires at 09:00 tomorrow.
        assertEquals(start.getTimeInMillis() - 3600_000L, alarm.getTriggerAtMs());

        // the system delivers the alarm's broadcast to the receiver
        new ShiftBoardReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // The receiver posts the reminder under notification id 2.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("シフトのお知らせ", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10:00からシフトがあります", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A reboot drops the alarms; the boot broadcast arms the reminder again.
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is cancelled by its own PendingIntent, and the null check below
        // confirms that none remain.
        for (ShadowAlarmManager.ScheduledAlarm armed : alarms.getScheduledAlarms()) manager.cancel(armed.operation);
        assertNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The broadcast is queued on the main looper, so the looper is idled to deliver it to the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start.getTimeInMillis() - 3600_000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
