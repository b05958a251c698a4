/*
 * Receives the app's alarm broadcasts and posts shift reminder notifications. After boot or an app
 * update it asks ShiftAlarmHelper to reschedule the alarm. On the app's alert action with
 * PostNotification set, a preference picks one of two paths. One path reads today's last shift and
 * reschedules the daily alarm. The other computes a time from stored alarm preferences and
 * schedules the next shift's alarm. Both paths build their notification through showNotification,
 * which opens SplashActivity in basic mode.
 */
package jp.co.solnevan.shiftboard.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.NotificationChannelType;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.system.SystemLaunchDto;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftAlarmHelper;

/**
 * 予定時に通知を出す為のレシーバ
 */
public class ShiftBoardReceiver extends BroadcastReceiver {

    /**
     * 通知を表示する。
     *
     * @param title   タイトル
     * @param content 内容
     * @param id 通知ID
     */
    private static void showNotification(Context context, String title, String content, int id) {
        // The player is asked only for the selected sound URI, which feeds both the channel id and
        // the pre-Oreo sound.
        AlarmSoundPlayer alarmSoundPlayer = new AlarmSoundPlayer(context, 3);
        // On Oreo and later the channel id ends with the sound URI, so each selected sound gets
        // its own channel, since a channel's sound cannot be changed once it exists. Before Oreo
        // the id is empty, and the sound and defaults are set on the builder further down.
        String channelId = DialogHelper.isOreoOrLater()
                ? NotificationChannelType.LOCAL.getId() + alarmSoundPlayer.getSelectedSoundUri().toString() : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DialogHelper.isOreoOrLater() ? R.drawable.notification_icon_for_oreo : R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.icon_primary))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(SystemLaunchDto.class.getCanonicalName(),
                (new SystemLaunchDto()).setBasicMode());

        boolean isInForeground = ((ShiftboardApplication) context.getApplicationContext()).isResumed();
        if (isInForeground) {
            // Tells SplashActivity that the alert was tapped while the app was already in the
            // foreground.
            intent.putExtra("shiftboard.KEY_LOAD_FROM_ALERT", true);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each call replaces
        // its extras, including whether the foreground flag is present.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context
                , 0
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);
        builder.setTicker(title);
        if (!DialogHelper.isOreoOrLater()) {
            builder.setDefaults(6);  /* DEFAULT_VIBRATE | DEFAULT_LIGHTS */
            builder.setSound(alarmSoundPlayer.getSelectedSoundUri());  /* 音 */
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager the notification is dropped and only a Crashlytics log line records
        // it.
        if (notificationManager == null) {
            FirebaseCrashlytics.getInstance().log("notificationManager is null");
            return;
        }
        if (DialogHelper.isOreoOrLater()) {
            // 選択中の音でチャンネルを作り直す
            Uri uri = alarmSoundPlayer.getSelectedSoundUri();
            // The channel must exist before notify, or an Oreo+ notification with that channel id
            // is not shown.
            NotificationHelper.recreateChannels(notificationManager,
                    NotificationChannelType.LOCAL.createSoundChannel(channelId, uri), uri);
        }
        // Both reminder kinds use id 2, so cancelling first replaces any earlier reminder rather
        // than stacking a second one.
        notificationManager.cancel(id);
        notificationManager.notify(id, builder.build());
    }

    /**
     * 時間アラームの通知を表示します
     */
    private void showTimeAlarmNotification(Context context) {
        // The displayed time is the stored next-alarm time plus the stored offset. For example, an
        // alarm time at 08:30 plus 1,800,000 ms gives 09:00, shown as hour 9, minute 0.
        long time = PreferenceHelper.getLongPreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS")
                + PreferenceHelper.getLongPreference(context, "SFT_ALARM_AGO_TIME");
        ShiftCalendar cal = new ShiftCalendar(java.util.Locale.JAPAN);
        cal.setTimeInMillis(time);
        String content = context.getString(R.string.msg_notification_content
                , cal.getHour()
                , cal.getMinute());

        showNotification(context
                , context.getString(R.string.msg_notification_title)
                , content
                , 2);

        ShiftDataDao dao = new ShiftDataDao(context);
        // The next alarm is based on the first shift at or after that same computed time.
        ShiftData shiftData = dao.findFirstShiftFrom(time);

        ShiftAlarmHelper.scheduleShiftAlarm(context, shiftData);
    }

    /**
     * 予定リマインダーの通知を表示し、次の日のアラームを設定します。
     */
    private void showShiftAlarmNotification(Context context) {
        ShiftDataDao dao = new ShiftDataDao(context);
        ShiftData shiftData = dao.findLastShiftBeforeMidnight();
        // With no shift found, no notification is shown, but the daily alarm is still rescheduled
        // below so the reminder keeps running on later days.
        if (shiftData != null) {
            String content = context.getString(R.string.msg_notification_content
                    , DateUtils.getHour(shiftData.startTime)
                    , DateUtils.getMinute(shiftData.startTime));

            showNotification(context
                    , context.getString(R.string.msg_notification_title)
                    , content
                    , 2);
        }
        ShiftAlarmHelper.scheduleDailyAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Registered alarms do not survive a reboot, and this path also runs after the app package
        // is replaced, so both events lead to a full reschedule.
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            ShiftAlarmHelper.rescheduleAlarm(context);
        } else if ("jp.co.solnevan.shiftboard.alertservice".equals(action)) {
            // Alert broadcasts without this extra set to true are ignored.
            boolean isPost = intent.getBooleanExtra("PostNotification", false);
            if (isPost) {
                int type = PreferenceHelper.getIntPreference(context, "SFT_ALARM_TYPE");
                // Type 0 selects the per-day shift reminder. Any other stored value selects the
                // time-based alarm.
                if (type == 0) {
                    showShiftAlarmNotification(context);
                } else {
                    showTimeAlarmNotification(context);
                }
            }
        }
    }
}
