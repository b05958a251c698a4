/*
 * Schedules one alarm-clock broadcast to ShiftBoardReceiver. The alarm fires either daily at a
 * stored "H:mm" time (type 0) or a stored offset before the next shift. All schedules share one
 * PendingIntent, so a new schedule replaces the previous alarm, and cancelAlarm removes whichever
 * is set. The preference SFT_ALARM_NEXT_TIME_IN_MILLIS records the pending shift alarm time so
 * that scheduleShiftAlarm can skip a repeated request. The daily path and cancelAlarm remove that
 * key so a later shift schedule is not skipped by mistake.
 */
package jp.co.solnevan.shiftboard.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.receiver.ShiftBoardReceiver;

public final class ShiftAlarmHelper {

    /**
     * Filled from the first context passed in and reused by every later call.
     */
    private static AlarmManager cachedAlarmManager = null;

    private static AlarmManager getAlarmManager(final Context context) {
        if (cachedAlarmManager == null) {
            cachedAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return cachedAlarmManager;
    }

    private static PendingIntent createAlarmPendingIntent(final Context context) {
        Intent intent = new Intent("jp.co.solnevan.shiftboard.alertservice");
        intent.setClass(context, ShiftBoardReceiver.class);
        intent.putExtra("PostNotification", true);
        // The action, target class and request code 0 are the same on every call, so AlarmManager
        // matches this intent when it replaces or cancels the alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean isNotHopeType(final String shiftType) {
        // True for any status outside these seven codes, including null, because equals(null)
        // returns false.
        return !ShiftType.CALENDAR.getCode().equals(shiftType)
                && !ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftType)
                && !ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftType)
                && !ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftType)
                && !ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftType)
                && !ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftType)
                && !ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftType);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationAllowed(Context context) {
        final AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final ApplicationInfo appInfo = context.getApplicationInfo();
        final String pkg = context.getApplicationContext().getPackageName();
        final int uid = appInfo.uid;

        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Class[] params = new Class[3];
            params[0] = Integer.TYPE;
            params[1] = Integer.TYPE;
            params[2] = String.class;
            // Looks up AppOpsManager.checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION
            // constant by reflection. Any lookup or invocation failure is reported to Crashlytics,
            // and the method then returns false.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", params);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            int NOTIFICATION_ALLOWED = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            return NOTIFICATION_ALLOWED == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void rescheduleAlarm(final Context context)
    {
        if (PreferenceHelper.getBooleanPreference(context, "SFT_ALARM_FLAG"))
        {
            final int alarmType = PreferenceHelper.getIntPreference(context, "SFT_ALARM_TYPE");
            // Type 0 selects the daily alarm and any other value selects the shift alarm. A null
            // first shift makes scheduleShiftAlarm cancel the alarm.
            if (alarmType == 0)
            {
                scheduleDailyAlarm(context);
            }
            else
            {
                final ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                ShiftData shift = shiftDataDao.findFirstShift();
                scheduleShiftAlarm(context, shift);
            }
        }
    }

    public static void updateAlarmForShift(final Context context, final ShiftData shift)
    {
        if (shift == null || shift.startTime == null)
        {
            FirebaseCrashlytics.getInstance().log("shift or shift.startTime is null");
            return;
        }
        final String shiftType = shift.status;
        // Shifts with a hope or calendar status never move the alarm.
        if (!isNotHopeType(shiftType)) return;

        boolean bShiftAlarmSet = PreferenceHelper.getBooleanPreference(context, "SFT_ALARM_FLAG");
        int alarmType = PreferenceHelper.getIntPreference(context, "SFT_ALARM_TYPE");

        if (bShiftAlarmSet && alarmType == 1)
        {
            long savedAlarmTimeInMillis = PreferenceHelper.getLongPreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS");
            long alarmAgoTimeInMillis = PreferenceHelper.getLongPreference(context, "SFT_ALARM_AGO_TIME");
            // Adding the offset turns the saved alarm time back into the start of the shift it was
            // set for. For example, a 09:30 alarm with a 30-minute offset gives 10:00. If no time
            // is saved, this is just the offset, so the comparison below fails and the alarm is
            // rescheduled.
            savedAlarmTimeInMillis += alarmAgoTimeInMillis;
            //shift alarm type
            //Compare current time with shift start time
            long currentTimeInMillis = System.currentTimeMillis();
            long shiftStartTimeInMillis = shift.startTime.getTime();
            // Only an edited shift that has not started yet can change which shift comes first.
            if (currentTimeInMillis < shiftStartTimeInMillis)
            {
                //get next shift start time in millis
                final ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                ShiftData nextShift = shiftDataDao.findFirstShift();
                if (nextShift == null) {
                    cancelAlarm(context);
                } else {
                    long newAlarmTimeInMillis = nextShift.startTime.getTime();
                    // Rescheduling happens only when the earliest shift's start differs from the
                    // one the current alarm was set for.
                    if (savedAlarmTimeInMillis != newAlarmTimeInMillis) {
                        scheduleShiftAlarm(context, nextShift);
                    }
                }
            }
        }
    }

    public static void cancelAlarm(final Context context)
    {
        AlarmManager am = getAlarmManager(context);
        am.cancel(createAlarmPendingIntent(context));
        // The saved time is cleared so a later scheduleShiftAlarm for the same time is not
        // skipped.
        PreferenceHelper.removePreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS");
    }

    static private void setAlarmClock(final Context context, final int id, final long timeInMillis, final PendingIntent intentAlarm)
    {
        final AlarmManager am = getAlarmManager(context);
        Intent alarmIntent = new Intent(context, SplashActivity.class);
        // The alarm clock's show intent opens SplashActivity; intentAlarm is the broadcast sent
        // when the alarm fires.
        PendingIntent showIntent = PendingIntent.getActivity(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(timeInMillis, showIntent);
        am.setAlarmClock(info, intentAlarm);
    }

    public static void scheduleDailyAlarm(final Context context)
    {
        String alarmTime = PreferenceHelper.getStringPreference(context, "SFT_ALARM_TIME");

        if (alarmTime == null)
        {
            //Shouldn't happen.
            FirebaseCrashlytics.getInstance().log("time is null");
            return;
        }

        // Expects "H:mm", for example "8:05" giving hour 8 and minute 5.
        final String[] time_s = alarmTime.split(":");
        final int hour = Integer.parseInt(time_s[0]);
        final int min = Integer.parseInt(time_s[1]);

        final Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        final int currentTimeInMinuite = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
        final int alarmTimeInMinuite = hour * 60 + min;
        // An alarm time already reached today moves to tomorrow. At 08:15 with an 08:00 alarm, 495
        // >= 480, so the alarm is set for 08:00 the next day.
        if (currentTimeInMinuite >= alarmTimeInMinuite) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        final AlarmManager am = getAlarmManager(context);
        //create an intent to open the splash screen
        Intent alarmIntent = new Intent(context, SplashActivity.class);
        PendingIntent showIntent = PendingIntent.getActivity(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), showIntent);
        am.setAlarmClock(info, createAlarmPendingIntent(context));
        // The saved shift time is removed because the daily alarm has replaced any shift alarm.
        PreferenceHelper.removePreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS");
    }

    public static void scheduleShiftAlarm(final Context context, final ShiftData shift)
    {
        // With no shift to alarm for, any existing alarm is cancelled.
        if (shift == null || shift.startTime == null) {
            cancelAlarm(context);
            return;
        }

        long currentTimeInMillis = System.currentTimeMillis();
        long shiftStartTimeInMillis = shift.startTime.getTime();
        long alarmAgoTimeInMillis = PreferenceHelper.getLongPreference(context, "SFT_ALARM_AGO_TIME");
        long savedAlarmTimeInMillis = PreferenceHelper.getLongPreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS");
        // The alarm goes off the stored offset before the shift starts, for example 10:00 minus 30
        // minutes gives 09:30.
        long newAlarmTimeInMillis = shiftStartTimeInMillis - alarmAgoTimeInMillis;

        /* Don't bother going any further, the desired alarm time is already set */
        if (savedAlarmTimeInMillis == newAlarmTimeInMillis) return;

        // An alarm time already in the past moves on to the first shift found from this shift's
        // start, recursing until a future time is found, the saved time matches, or no shift
        // remains (which cancels the alarm).
        if (newAlarmTimeInMillis < currentTimeInMillis)
        {
            final ShiftDataDao shiftDataDao = new ShiftDataDao(context);
            ShiftData nextShift = shiftDataDao.findFirstShiftFrom(shiftStartTimeInMillis);
            scheduleShiftAlarm(context, nextShift);
        }
        else
        {
            ShiftAlarmHelper.setAlarmClock(
                    context,
                    0,
                    newAlarmTimeInMillis,
                    createAlarmPendingIntent(context));
            // The scheduled time is saved so an identical later request returns early.
            PreferenceHelper.putLongPreference(context, "SFT_ALARM_NEXT_TIME_IN_MILLIS", newAlarmTimeInMillis);
        }
    }
}
