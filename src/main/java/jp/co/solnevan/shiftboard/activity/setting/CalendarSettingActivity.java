/*
 * Runs the calendar settings screen, whose toggles sync shift data with the device calendar, read
 * device calendar events into the app and show paydays, plus a dialog that picks the first
 * weekday. Each toggle compares its new state with the stored preference and acts only on a real
 * change. Turning on either calendar toggle first requests runtime permissions, and the answer
 * comes back in onRequestPermissionsResult under code 3 (sync) or 1 (read). Reading also needs
 * consent in a list dialog, which records an agreement and, on success, calls enableReadCalendar.
 * Syncing is handed to syncTaskRunner with syncCallback, whose shouldRetry writes or deletes
 * calendar entries through ShiftDataDao, while onStart and onResume set the toggles back from the
 * stored flags.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.api.ApiUtil;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.exception.AppException;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.repository.AgreeRecord;
import jp.co.solnevan.shiftboard.repository.AgreeRecordRepository;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.PreferenceKey;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

public class CalendarSettingActivity extends BaseTabFragmentActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

    /**
     * Both toggles are assigned in onCreate and reset from callbacks and lifecycle methods, so
     * they are null before onCreate runs.
     */
    private SBSlideButton syncCalendarToggle;
    private SBSlideButton readCalendarToggle;
    private final TaskManager syncTaskRunner = getFragmentHelper();
    private final Handler handler = new Handler();
    private final AgreeRecordRepository agreeRecordRepository = new AgreeRecordRepository(this);
    /**
     * Passed to loadCalendarShifts in enableReadCalendar, and cleared when reading is turned off.
     */
    private List<CalendarDto> selectedCalendars = new ArrayList<>();
    /**
     * Holds the latest sync toggle state. onCheckedChanged sets it before any permission request,
     * so applySyncCalendar, when it is called later from onRequestPermissionsResult, still syncs
     * in the direction the user chose.
     */
    private boolean syncEnabled = false;

    /**
     * Does the sync work for syncTaskRunner. shouldRetry carries the enable flag in userObject and
     * returns false if any insert or update reported -1; the other three methods only report
     * failure or do nothing.
     */
    private final WaitCallback<Boolean> syncCallback =
            new WaitCallback<Boolean>() {

                @Override
                public boolean shouldRetry(Boolean status, Object userObject) {
                    // userObject is unboxed from a Boolean, so it must hold the enable flag passed
                    // with the request.
                    final boolean enable = (boolean) userObject;
                    boolean result = true;
                    ShiftDataDao shiftDataDao = new ShiftDataDao(CalendarSettingActivity.this);

                    // When enabling, existing calendar events are removed before the shift list is
                    // read and every shift is inserted again.
                    if (enable) {
                        shiftDataDao.removeCalendarEvents();
                    }

                    List<ShiftData> shiftDataList = shiftDataDao.queryList(null, null, null);

                    try {
                        if (enable) {
                            shiftDataDao.findGmailCalendarId();
                        }

                        // Each shift gets the id returned by insertShift stored in calendarId and
                        // is then saved. A -1 from either call marks the run as failed, but the
                        // loop goes on; for example, with three shifts where the second insert
                        // returns -1, that shift is saved with calendarId -1, the third is still
                        // inserted, and the method returns false.
                        for (ShiftData shiftData : shiftDataList) {
                            if (enable) {
                                Long id = shiftDataDao.insertShift(shiftData);
                                shiftData.calendarId = id;
                                int count = shiftDataDao.updateEntity(shiftData);
                                if (id == -1 || count == -1) {
                                    result = false;
                                }
                            } else {
                                // When disabling, only shifts with a nonzero calendarId are passed
                                // to deleteById.
                                if (shiftData.calendarId != 0) {
                                    shiftDataDao.deleteById(shiftData);
                                }
                            }
                        }
                        // On disable, the bulk removal runs after the per-shift deletes; on
                        // enable, it ran before the inserts.
                        if (!enable) {
                            shiftDataDao.removeCalendarEvents();
                        }
                    } catch (AppException e) {
                        // A failure clears the stored sync flag, so onResume will show the sync
                        // toggle off as well.
                        PreferenceHelper.removePreference(CalendarSettingActivity.this, "KEY_ENABLE_SYNIC");
                        // The view and dialog work is posted through handler, which was built with
                        // the activity and so runs these steps on its thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncCalendarToggle.setChecked(false);
                                readCalendarToggle.setChecked(false);
                                // The error dialog appears only for a failed enable; a failed
                                // disable just resets the toggles.
                                if (enable) {
                                    DialogHelper2.showDialogWithMessageId(
                                            CalendarSettingActivity.this,
                                            R.string.error_system_calendar_sync_title,
                                            R.string.error_system_calendar_sync_msg);
                                }
                            }
                        });
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // After an exception, result keeps whatever value it had when the exception
                    // was thrown.
                    return result;
                }

                @Override
                public boolean handleFailure(int failureCode, Object userObject) {
                    // Shows the sync error message with no title, passing 0 as the title id.
                    DialogHelper2.showDialogWithMessageId(CalendarSettingActivity.this, 0,
                            R.string.msg_edit_group_dialog_syn_error);
                    return false;
                }

                @Override
                public boolean onResult(Boolean result, Object userObject) {
                    return false;
                }

                @Override
                public void onDone(Object userObject) {
                }
            };

    /**
     * Treats the Back key, on release, as refusing the read-calendar consent dialog: it closes the
     * dialog and turns the toggle off. It returns false, so the key event is not marked as
     * consumed.
     */
    DialogInterface.OnKeyListener keyListener =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            readCalendarToggle.setCheckedWithNoChangeEvent(false);
                        }
                    }
                    return false;
                }
            };

    private final DialogHelper2.DialogButtonListener readCalendarCallback =
            new DialogHelper2.DialogButtonListener() {

                // Runs when the agreement request reports back. The progress dialog is always
                // closed; only Success also closes the consent dialog and turns reading on, while
                // Failure and Cancelled leave the toggle off.
                private void handleCalendarResult(DialogInterface dialog, Result<?> result) {
                    dismissDialog();
                    if (result instanceof Result.Success) {
                        dialog.dismiss();
                        enableReadCalendar();
                    } else if (result instanceof Result.Failure) {
                        // Relies on every Failure here holding an ApiException, whose error
                        // response is passed to ApiUtil.handlerError.
                        ErrorResponseDto errorResponseDto =
                                ((ApiException) ((Result.Failure) result).exception).errorResponse;
                        ApiUtil.handlerError(CalendarSettingActivity.this, errorResponseDto);
                        readCalendarToggle.setCheckedWithNoChangeEvent(false);
                    } else if (result instanceof Result.Cancelled) {
                        readCalendarToggle.setCheckedWithNoChangeEvent(false);
                    }
                }

                @Override
                public void onButtonClick(DialogInterface dialog, int which, Object userObject) {
                    // KEY_TUTORIAL1 is set to false on any button, before the choice is checked.
                    PreferenceHelper.putBooleanPreference(
                            getApplicationContext(), "KEY_TUTORIAL1", false);
                    switch (which) {
                        case R.string.dialog_read_calendar_consent:
                            // The progress dialog opened here is closed in handleCalendarResult
                            // once the observed result arrives; the observer is tied to this
                            // activity's lifecycle.
                            showDialog();
                            agreeRecordRepository
                                    .addAgreeRecord(
                                            CalendarSettingActivity.this,
                                            new AgreeRecord("sbd-ts-4003", "sb_set_024"))
                                    .observe(
                                            CalendarSettingActivity.this,
                                            result -> handleCalendarResult(dialog, result));
                            break;
                        case R.string.dialog_read_calendar_cancel:
                            dialog.dismiss();
                            readCalendarToggle.setCheckedWithNoChangeEvent(false);
                            break;
                        // Choosing the privacy policy counts as not consenting, so the toggle is
                        // turned off before the policy opens.
                        case R.string.dialog_read_calendar_privacy_policy:
                            readCalendarToggle.setCheckedWithNoChangeEvent(false);
                            PolicyLinks.openPrivacyPolicy(CalendarSettingActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * The choices are string resource ids, and readCalendarCallback matches which against these
     * same ids rather than positions.
     */
    private void showReadCalendarDialog() {
        String title = getString(R.string.dialog_read_calendar_message);
        List<Integer> choices = new ArrayList<>();
        choices.add(R.string.dialog_read_calendar_privacy_policy);
        choices.add(R.string.dialog_read_calendar_consent);
        choices.add(R.string.dialog_read_calendar_cancel);
        DialogHelper2.showListDialogWithKeyListener(
                this,
                R.string.dialog_read_calendar_title,
                choices.toArray(new Integer[choices.size()]),
                readCalendarCallback,
                null,
                title,
                keyListener);
    }

    /**
     * Stores reading and display as on and checks the toggle. Then, if sync is on, it starts a
     * resync once, loads this month's device calendar shifts, and undoes the flags if that load
     * fails.
     */
    private void enableReadCalendar() {
        PreferenceHelper.putBooleanPreference(
                CalendarSettingActivity.this, "KEY_READ_CALENDAR", true);
        PreferenceHelper.putBooleanPreference(
                CalendarSettingActivity.this, "KEY_DISP_CALENDAR", true);
        readCalendarToggle.setCheckedWithNoChangeEvent(true);
        boolean isReLoadCalendar =
                PreferenceHelper.getBooleanPreference(
                        CalendarSettingActivity.this, "KEY_RELOAD_CALENDAR");
        boolean isEnableSync =
                PreferenceHelper.getBooleanPreference(
                        CalendarSettingActivity.this, "KEY_ENABLE_SYNIC");
        // KEY_RELOAD_CALENDAR lets the resync run only once. For example, with sync on and the
        // flag false, the flag is set true and a sync with enable true is requested; every later
        // call skips it.
        if (!isReLoadCalendar && isEnableSync) {
            PreferenceHelper.putBooleanPreference(
                    CalendarSettingActivity.this, "KEY_RELOAD_CALENDAR", true);
            syncTaskRunner.requestFlag(syncCallback, true, true);
        }

        // The year and month are taken in UTC, and Calendar.MONTH is zero-based, so March is
        // passed as 2.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ShiftDataDao shiftDataDao = new ShiftDataDao(this);
        // A negative return from loadCalendarShifts rolls back both flags and the toggle and shows
        // the calendar error dialog.
        if (shiftDataDao.loadCalendarShifts(
                selectedCalendars, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)) < 0) {
            PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", false);
            PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
            readCalendarToggle.setCheckedWithNoChangeEvent(false);
            DialogHelper2.showDialogWithMessageId(
                    this,
                    R.string.error_system_calendar_sync_title,
                    R.string.error_system_calendar_sync_msg);
        }
        AnalyticsTracker2.sendSwitchEvent( true,
                PreferenceKey.SETTING_DISP_SCHDULE_FROM_DEVICE_CAL.getId(),
                ScreenCode.SB_SET_024.getLabel(),
                TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_FROM_DEVICE_CALENDAR.getValue());
    }

    /** カレンダーの開始曜日を選ぶモーダルを出します。 */
    private void showFirstWeekDialog() {
        List<Integer> choices = new ArrayList<>();
        choices.add(R.string.dialog_calendar_setting_first_week_sunday);
        choices.add(R.string.dialog_calendar_setting_first_week_monday);

        AppPreferences preferences = new AppPreferences(this);
        // A stored 1 preselects Sunday (index 0), and any other value preselects Monday (index 1);
        // onClick(DialogInterface, int) saves 1 for Sunday and 0 for Monday.
        int checkedItem = preferences.calendarFirstWeek == 1 ? 0 : 1;

        DialogHelper2.showSingleChoiceDialogWithTitle(
                this,
                R.string.button_calendar_setting_first_week,
                choices.toArray(new Integer[choices.size()]),
                checkedItem,
                this);
    }

    /** 同期設定を保存し、端末カレンダーとの同期を実行します。 */
    private void applySyncCalendar() {
        // The flag is saved before the request, so the stored value matches the direction being
        // synced.
        PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", syncEnabled);
        syncTaskRunner.requestFlag(syncCallback, syncEnabled, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        switch (compoundButton.getId()) {
            case R.id.activity_calendar_setting_sync_calendar_toggle:
                boolean mEnable =
                        PreferenceHelper.getBooleanPreference(
                                this, "KEY_ENABLE_SYNIC");
                syncEnabled = isCheck;
                // A toggle set to its stored value does nothing, so events from restoring the
                // saved state cannot start a sync.
                if (isCheck == mEnable) {
                    break;
                }

                // When requestPermissions returns false, the sync starts at once. Otherwise it
                // waits for onRequestPermissionsResult with code 3, which uses syncEnabled as set
                // above.
                if (!DialogHelper.requestPermissions(
                        this,
                        3,
                        "android.permission.WRITE_CALENDAR",
                        "android.permission.READ_CALENDAR")) {
                    // applySyncCalendar writes this same value again before starting the sync.
                    PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", isCheck);
                    applySyncCalendar();
                    AnalyticsTracker2.sendSwitchEvent(isCheck, PreferenceKey.SETTING_DISP_SFT_ON_DEVICE_CAL.getId(),
                            ScreenCode.SB_SET_024.getLabel(), TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_ON_DEVICE_CALENDAR.getValue());
                }
                break;
            case R.id.activity_calendar_setting_read_calender_toggle:
                boolean readEnable =
                        PreferenceHelper.getBooleanPreference(
                                this, "KEY_READ_CALENDAR");

                if (isCheck == readEnable) {
                    break;
                }
                // Marks KEY_FIRST_TIMES_VIEW_PRIVATE_SETTING true the first time the read toggle
                // really changes.
                boolean isFirstEnable =
                        PreferenceHelper.getBooleanPreference(
                                this, "KEY_FIRST_TIMES_VIEW_PRIVATE_SETTING");
                if (!isFirstEnable) {
                    PreferenceHelper.putBooleanPreference(
                            this, "KEY_FIRST_TIMES_VIEW_PRIVATE_SETTING", true);
                }
                // Turning reading off needs no permission or consent; it clears the selected
                // calendars and the flag at once.
                if (!isCheck) {
                    selectedCalendars.clear();
                    PreferenceHelper.putBooleanPreference(
                            this, "KEY_READ_CALENDAR", false);
                    AnalyticsTracker2.sendSwitchEvent(isCheck, PreferenceKey.SETTING_DISP_SCHDULE_FROM_DEVICE_CAL.getId(),
                            ScreenCode.SB_SET_024.getLabel(), TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_FROM_DEVICE_CALENDAR.getValue());
                } else {
                    // Turning it on needs permissions (code 1) and then consent. If the request is
                    // still pending, the flag stays false until onRequestPermissionsResult shows
                    // the consent dialog.
                    if (!DialogHelper.requestPermissions(
                            this,
                            1,
                            "android.permission.WRITE_CALENDAR",
                            "android.permission.READ_CALENDAR")) {
                        showReadCalendarDialog();
                    } else {
                        PreferenceHelper.putBooleanPreference(
                                this, "KEY_READ_CALENDAR", false);
                    }
                }
                break;
            case R.id.activity_calendar_setting_show_payday_toggle:
                boolean showPayDayEnable =
                        PreferenceHelper.getBooleanPreference(
                                this, "KEY_SHOW_PAYDAY");
                // The flag is written only when it changes, but the switch event is sent on every
                // callback.
                if (isCheck != showPayDayEnable) {
                    PreferenceHelper.putBooleanPreference(
                            this, "KEY_SHOW_PAYDAY", isCheck);
                }
                AnalyticsTracker2.sendSwitchEvent(isCheck, PreferenceKey.SETTING_DISP_PAYDAY.getId(),
                        ScreenCode.SB_SET_024.getLabel(), TrackingEvent.TOGGLE_DISPLAY_PAYDAY.getValue());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_calendar_setting_first_week_layout:
                // 表示開始曜日の変更。
                view.setEnabled(false);
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                },
                                500);
                showFirstWeekDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_setting);

        ViewHelper.setOnClickById(this,R.id.activity_calendar_setting_first_week_layout, this);
        syncCalendarToggle =
                (SBSlideButton)
                        ViewHelper.setOnCheckedListenerById(
                                this, R.id.activity_calendar_setting_sync_calendar_toggle, this);
        readCalendarToggle =
                (SBSlideButton)
                        ViewHelper.setOnCheckedListenerById(
                                this, R.id.activity_calendar_setting_read_calender_toggle, this);

        // The payday row is offered only if the network is ready when the screen is created.
        // Otherwise it is hidden with GONE and its toggle gets no listener.
        if (AppUtils.isNetworkReady(this)) {
            SBSlideButton showPayDayToggle = (SBSlideButton) ViewHelper.setOnCheckedListenerById(this, R.id.activity_calendar_setting_show_payday_toggle, this);
            if (showPayDayToggle != null)
            showPayDayToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanPreference(this, "KEY_SHOW_PAYDAY"));
        } else {
            findViewById(R.id.activity_calendar_setting_show_payday_layout).setVisibility(View.GONE);
        }

        // Even if restoring the state did fire a change event, onCheckedChanged would stop at its
        // check against the stored value, because each toggle is set to exactly that value.
        syncEnabled = PreferenceHelper.getBooleanPreference(this, "KEY_ENABLE_SYNIC");
        syncCalendarToggle.setCheckedWithNoChangeEvent(syncEnabled);
        boolean readEnabled = PreferenceHelper.getBooleanPreference(this, "KEY_READ_CALENDAR");
        readCalendarToggle.setCheckedWithNoChangeEvent(readEnabled);

        // A stored 0 shows Monday, and any other value shows Sunday.
        if (new AppPreferences(this).calendarFirstWeek == 0) {
            ViewHelper.setStringResById(this, R.id.activity_calendar_setting_first_week_text, R.string.dialog_calendar_setting_first_week_monday);
        } else {
            ViewHelper.setStringResById(this, R.id.activity_calendar_setting_first_week_text, R.string.dialog_calendar_setting_first_week_sunday);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is treated as one denial; -1
        // is PackageManager.PERMISSION_DENIED.
        if (grantResults.length == 0) {
            grantResults = new int[] {-1};
        }
        if (3 == requestCode) {
            // Sync goes ahead only if no permission in the result was denied.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result == -1) allGranted = false;
            }
            if (allGranted) {
                applySyncCalendar();
                AnalyticsTracker2.sendSwitchEvent(true, PreferenceKey.SETTING_DISP_SFT_ON_DEVICE_CAL.getId(),
                        ScreenCode.SB_SET_024.getLabel(), TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_ON_DEVICE_CALENDAR.getValue());
            } else {
                // A denial clears the sync, read and display flags and syncEnabled; the toggles
                // are left for onResume to set from these stored values.
                PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", false);
                syncEnabled = false;
                PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", false);
                PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
                PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", false);
            }
            // The approval event gets the raw results, including the single -1 put in for an empty
            // array.
            AnalyticsTracker2.sendApprovalEvent(ScreenCode.SB_SET_024.getLabel(), TrackingEvent.DEVICE_CAL_APPROVAL_AFTER_DISP_SCHEDULE_ON_DEVICE_CALENDAR.getValue(), grantResults);
        }
        else if (1 == requestCode) {
            // After permissions are granted, reading still waits for consent in the dialog.
            if (DialogHelper.allGranted(grantResults)) {
                showReadCalendarDialog();
            } else {
                PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", false);
                PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
                PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", false);
            }
            AnalyticsTracker2.sendApprovalEvent(ScreenCode.SB_SET_024.getLabel(), TrackingEvent.DEVICE_CAL_APPROVAL_AFTER_DISP_SCHEDULE_FROM_DEVICE_CALENDAR.getValue(), grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets both toggles from the stored flags without change events, so flags changed by
        // permission results or sync failures show up when the screen returns.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_ENABLE_SYNIC")) {
            syncCalendarToggle.setCheckedWithNoChangeEvent(true);
        } else {
            syncCalendarToggle.setCheckedWithNoChangeEvent(false);
        }

        if (PreferenceHelper.getBooleanPreference(this, "KEY_READ_CALENDAR")) {
            readCalendarToggle.setCheckedWithNoChangeEvent(true);
        } else {
            readCalendarToggle.setCheckedWithNoChangeEvent(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart only ever turns the read toggle on; the off case is left to onResume.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_READ_CALENDAR")) {
            readCalendarToggle.setCheckedWithNoChangeEvent(true);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.string.dialog_calendar_setting_first_week_sunday:
                // which is the chosen string resource id, so it is used directly as the new label.
                ViewHelper.setStringResById(this, R.id.activity_calendar_setting_first_week_text, which);

                AppPreferences appPreferences = new AppPreferences(this);
                appPreferences.calendarFirstWeek = 1;
                appPreferences.saveAll();

                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.calendarWeekStartSunday);
                break;

            case R.string.dialog_calendar_setting_first_week_monday:
                ViewHelper.setStringResById(this, R.id.activity_calendar_setting_first_week_text, which);

                AppPreferences appPreferences1 = new AppPreferences(this);
                appPreferences1.calendarFirstWeek = 0;
                appPreferences1.saveAll();

                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.calendarWeekStartMonday);
                break;
            default:
                break;
        }
    }
}
