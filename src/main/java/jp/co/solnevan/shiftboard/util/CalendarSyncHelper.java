/*
 * Writes shift records to the local database through ShiftDataDao, refreshes the shift's alarm
 * through ShiftAlarmHelper, and makes a second DAO call for the sync step when calendar sync is
 * enabled. Each public method runs in that order: local write, alarm update, optional sync step,
 * then Callback.onDone. When the sync step throws AppException, the "KEY_ENABLE_SYNIC" preference
 * is removed, an error dialog is posted through the given Handler, and the exception goes to
 * Crashlytics. In that case onDone waits for the dialog's button instead of running directly.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.exception.AppException;

public class CalendarSyncHelper {

    /**
     * Saves an edited shift. Login state decides the local branch, and the alarm is refreshed
     * whatever that branch did. The sync step's outcome only decides when onDone runs; it never
     * undoes the local change.
     */
    public static void saveShift(
            Activity activity, ShiftData shiftData, Handler handler, Callback callback
    ) {

        ShiftDataDao shiftDataDao = new ShiftDataDao(activity);

        if (DialogHelper.isLoggedIn(activity)) {
            // Ensure keep entryFlag and syncFlag of data read from Local DB
            // which has been saved to Server DB
            shiftDataDao.saveShift(shiftData);
        } else {
            // shiftId が入っておらず，サーバ側にはそれではデータが登録されてないことを示す
            if (StringUtils.isBlank(shiftData.shiftId)) {
                // When logged out with a blank shiftId, the local row is removed by id instead of
                // being saved.
                shiftDataDao.deleteById(shiftData.id);
            } else {
                shiftDataDao.saveShift(shiftData);
            }

        }

        ShiftAlarmHelper.updateAlarmForShift(activity, shiftData);

        if (DialogHelper.isCalendarSyncEnabled(activity)) {
            // On success onDone runs on the caller's thread, before this method returns.
            try {
                shiftDataDao.deleteById(shiftData);
                if (callback != null) callback.onDone();
            } catch (AppException e) {
                // handler is used here without a null check, so a caller must pass one whenever
                // sync may be enabled.
                PreferenceHelper.removePreference(activity, "KEY_ENABLE_SYNIC");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.showDialogWithMessageIdAndListener(
                                activity, R.string.error_system_calendar_sync_title,
                                R.string.error_system_calendar_sync_set_off_msg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            callback.onDone();
                                        }

                                    }
                                }, 0);
                    }
                });
                // This runs before the posted dialog appears, since post only queues the Runnable.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            if (callback != null) callback.onDone();
        }
    }


    /**
     * Shared tail of insertShift: it inserts the entity, refreshes the alarm, then calls onDone. A
     * null callback is logged to Crashlytics rather than skipped silently.
     */
    private static void saveAndNotify(Context context,
                                      ShiftDataDao shiftDataDao,
                                      ShiftData shiftData,
                                      Callback callback
    ) {
        shiftDataDao.insertEntity(shiftData);
        ShiftAlarmHelper.updateAlarmForShift(context, shiftData);
        if (callback == null) {
            FirebaseCrashlytics.getInstance().log("callback is null");
        } else {
            callback.onDone();
        }
    }


    /**
     * Creates a new shift. The fields stamped first are used by both the local insert and the sync
     * insert, so they are set before any write.
     */
    public static void insertShift(
            Activity activity,
            Handler handler,
            ShiftData shiftData,
            String addKind,
            Callback callback
    ) {

        shiftData.createTimeLong = System.currentTimeMillis();
        shiftData.addKind = addKind;
        shiftData.syncFlag = 0;
        shiftData.entryFlag = 0;

        ShiftDataDao shiftDataDao = new ShiftDataDao(activity);

        if (DialogHelper.isCalendarSyncEnabled(activity)) {
            try {
                shiftDataDao.findGmailCalendarId();
                // The id returned by the sync insert is stored on shiftData before saveAndNotify,
                // so the local row carries it.
                shiftData.calendarId = shiftDataDao.insertShift(shiftData);
                saveAndNotify(activity, shiftDataDao, shiftData, callback);

            } catch (AppException e) {
                // On sync failure the shift is still inserted locally and its alarm set, so it is
                // not lost. calendarId keeps its earlier value, because the assignment above did
                // not complete.
                shiftDataDao.insertEntity(shiftData);
                ShiftAlarmHelper.updateAlarmForShift(activity, shiftData);
                PreferenceHelper.removePreference(activity, "KEY_ENABLE_SYNIC");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.showDialogWithMessageIdAndListener(
                                activity,
                                R.string.error_system_calendar_sync_title,
                                R.string.error_system_calendar_sync_set_off_msg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) callback.onDone();
                                    }
                                },
                                0
                        );
                    }
                });

                FirebaseCrashlytics.getInstance().recordException(e);

            }
        } else {
            saveAndNotify(activity, shiftDataDao, shiftData, callback);
        }

    }

    public static void updateShift(
            Activity activity,
            Handler handler,
            ShiftData shiftData,
            Callback callback,
            boolean isCalendarSelectOn
    ) {

        // syncFlag is 0 on both paths. Only entryFlag varies: it is 0 when isCalendarSelectOn is
        // true and 1 otherwise.
        if (isCalendarSelectOn) {
            shiftData.syncFlag = 0;
            shiftData.entryFlag = 0;
        } else {
            shiftData.syncFlag = 0;
            shiftData.entryFlag = 1;
        }

        ShiftDataDao shiftDataDao = new ShiftDataDao(activity);

        long rows;
        // A non-empty shiftId selects the update keyed by shiftId. A null or empty one falls back
        // to updateEntity.
        if (!TextUtils.isEmpty(shiftData.shiftId)) {
            rows = shiftDataDao.updateByShiftId(shiftData);
        } else {
            rows = shiftDataDao.updateEntity(shiftData);
        }

        // Zero affected rows is only logged; the alarm update and the sync step still run.
        if (rows == 0)
            DebugDump.logDebug(activity.getClass(), "updateShiftToDB FAILED!!!");

        ShiftAlarmHelper.updateAlarmForShift(activity, shiftData);

        if (DialogHelper.isCalendarSyncEnabled(activity)) {
            try {
                shiftDataDao.updateShift(shiftData);
                if (callback != null) callback.onDone();
            } catch (AppException e) {
                PreferenceHelper.removePreference(activity, "KEY_ENABLE_SYNIC");
                // With a null handler no dialog is posted, and on this failure path onDone is then
                // never called.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper2.showDialogWithMessageIdAndListener(
                                    activity, R.string.error_system_calendar_sync_title,
                                    R.string.error_system_calendar_sync_set_off_msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (callback != null) callback.onDone();
                                        }
                                    }, 0);
                        }
                    });
                }

                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            if (callback != null) callback.onDone();
        }
    }

    /**
     * Completion hook. It is called directly after a successful or skipped sync step, or from the
     * error dialog's button when the sync step failed.
     */
    public interface Callback {
        void onDone();
    }

}
