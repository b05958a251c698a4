package jp.co.solnevan.shiftboard.activity.shift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.res.db.QueryBuilder;
import app.util.Pairs;
import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationInstructActivity;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.activity.schedule.ScheduleDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.adapter.ShiftCalendarAdapter2;
import jp.co.solnevan.shiftboard.activity.shift.adapter.ShiftHistoryAdapter;
import jp.co.solnevan.shiftboard.activity.shiftshare.ShiftShareActivity;
import jp.co.solnevan.shiftboard.activity.shop.ShopTypeSelectActivity;
import jp.co.solnevan.shiftboard.activity.twitter.TwitterShareShiftActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.analytics2.AnalyticsManager;
import jp.co.solnevan.shiftboard.analytics.remoteconfig.RemoteConfigManager;
import jp.co.solnevan.shiftboard.api.ApiUtil;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.api.group_0061.NoGroupSalaryListResponseDto;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.local.dao.CalendarShiftStore;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.ds.shareddao.JobQuickerDao;
import jp.co.solnevan.shiftboard.ds.sharedentity.JobQuickerEntity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.dto.notice.NoticeCampaignDto;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.dto.ws.common.HolidayListDto;
import jp.co.solnevan.shiftboard.dto.ws.common.HolidayListItemDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumGroupMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumYearListDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.exception.AppException;
import jp.co.solnevan.shiftboard.fragment.jq.JqTabTutorialDialogFragment;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.repository.AgreeRecord;
import jp.co.solnevan.shiftboard.repository.AgreeRecordRepository;
import jp.co.solnevan.shiftboard.repository.OneShotColorRepository;
import jp.co.solnevan.shiftboard.repository.Status;
import jp.co.solnevan.shiftboard.repository.groupsalary.GroupSalaryBundle;
import jp.co.solnevan.shiftboard.repository.groupsalary.GroupSalaryLoader;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.ShiftSyncManager;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.dialog.RangeDialogFragment;
import jp.co.solnevan.shiftboard.dialog.RemoteNoticeDialog;
import jp.co.solnevan.shiftboard.dialog.ShiftPatternDialog;
import jp.co.solnevan.shiftboard.ui.dialog.StatusDialog;
import jp.co.solnevan.shiftboard.dialog.TutorialDialog;
import jp.co.solnevan.shiftboard.walkthrough.WalkThroughFragment;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.AwardUtils;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.HashUtil;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.PreferenceKey;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.util.ToggleState;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.FragmentHelper;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.utilx.TutorialHelper;
import jp.co.solnevan.shiftboard.view.CalendarListView;
import jp.co.solnevan.shiftboard.view.CalendarView;
import jp.co.solnevan.shiftboard.view.DialogShiftLog;
import jp.co.solnevan.shiftboard.view.ListCalendarView;
import jp.co.solnevan.shiftboard.view.SBSlideButton;
import jp.co.solnevan.shiftboard.view.SBSlidingDrawer;

/**
 * マイシフトメイン
 */
public class MyShiftTopActivity extends BaseTabFragmentActivity implements View.OnClickListener, View.OnTouchListener,
        SBSlidingDrawer.OnSBDrawerListener, AdapterView.OnItemClickListener, DialogShiftLog.OnDialogShiftLogListener,
        CalendarView.CalendarViewListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener,
        QueryBuilder.LoadCallback<List<ShiftData>>, CalendarListView.CalendarListViewListener,
        ListCalendarView.CalendarListViewListener, ShiftCalendarAdapter2.DateSelectListener, ShiftPatternDialog.Listener,
        RemoteNoticeDialog.Listener, JqTabTutorialDialogFragment.TutorialListener,
        StatusDialog.Listener, RangeDialogFragment.Listener {

    /**
     * Built during field initialization on the thread that creates the activity; it is handed to
     * CalendarSyncHelper calls and used by syncCalendarShifts to post its error dialog.
     */
    private final Handler mainHandler = new Handler();

    private SBSlidingDrawer drawer;
    private CalendarView gridCalendar;
    private LinearLayout gridLayout;
    private CalendarListView listCalendar;
    private LinearLayout listLayout;
    ViewPager viewPager;
    private ShiftCalendarAdapter2 listCalendarAdapter;
    private TextView yearNumText;
    private TextView monthNumText;
    private TextView drawerMonthText;
    private TextView drawerDayText;
    private TextView drawerWeekText;
    private TextView drawerHistoryText;
    private ListView historyList;
    private ShiftHistoryAdapter historyAdapter;
    /**
     * List handed to ShiftHistoryAdapter in initViews; showShiftHistory clears and refills it
     * before notifying the adapter, and deleteHistoryItem removes rows through the adapter.
     */
    private List<ShiftData> historyShifts = new ArrayList<>();
    /**
     * Device-calendar entries for the selected month, one per day after expandCalendarDtos.
     * syncCallback fills it, clearPrivateShifts empties it, and page changes and mode switches
     * pass it to the list view and pager adapter.
     */
    private List<ShiftData> privateShifts = new ArrayList<>();
    /**
     * Salary and payday markers built by applySalaryTotals. Kept in a field so page changes and
     * mode switches can pass the same list to the pager adapter without rebuilding it.
     */
    private List<ShiftData> paydayShifts = new ArrayList<>();
    /**
     * Rebuilt by syncCallback from the DAO rows of the selected year and month; its expanded
     * entries become privateShifts.
     */
    private List<CalendarDto> calendarDtos = new ArrayList<>();
    /**
     * Height in pixels of the lower header area. It is a quarter of the screen height when a
     * linked shop exists or unsynced shifts remain, otherwise a seventh.
     */
    private int drawerTopOffset;
    private TextView uploadText;
    private View calendarTypeButton;
    private SBSlideButton prefListToggle;
    private SBSlideButton calendarToggle;
    private View zeroCreateButton;
    private View noZeroLayout;
    private View shareLayout;

    /**
     * Created by initSyncManager and set back to null in onPause after cancelSync, so
     * updateCalendarRange builds a new one on the next resume.
     */
    private ShiftSyncManager shiftSyncManager = null;

    /**
     * Taken from getFragmentHelper() during field initialization; it runs the group list request
     * and the WaitCallback jobs that read or write device-calendar data.
     */
    private final TaskManager taskManager = getFragmentHelper();

    private ShiftDataDao shiftDataDao;

    /**
     * Id of the shift whose log checkShiftLog fetches. On success it is saved as
     * KEY_LAST_END_SHIF_ID, so checkShiftLogDialog does not ask about the same shift again.
     */
    private String selectedShiftId = "";

    private View tutorialMessage1;
    private View tutorialMessage2;

    /**
     * 0 means the grid calendar is shown, 1 the paged list calendar. Several handlers reread
     * CALENDAR_TYPE into this field, so the stored value is what counts.
     */
    private int calendarType = 0;

    /**
     * Set by toggleDrawer when it closes the drawer, so the next onDrawerClosed skips its own
     * animation load; onDrawerClosed clears it.
     */
    private boolean rotateSkipNext;
    /**
     * Window last passed to setRangeAndSync, from day 1 of the month before the selection through
     * the last day of the month after it.
     */
    private ShiftCalendar lastStart = null;
    private ShiftCalendar lastEnd = null;
    private boolean needsReload = false;
    private boolean drawerAnimating;

    /**
     * Set when onCreate or handleIntentExtras starts another screen. The next onResume then skips
     * the agreement check, uses the longer tab transition, and refreshScreen clears the flag
     * instead of reloading data; the tutorial and dialog steps that follow still run.
     */
    private boolean skipResume = false;
    /**
     * Set by applyCalendarType before it moves the pager, so the onPageSelected that follows keeps
     * the chosen date instead of moving it to day 1 or today; that handler clears it.
     */
    private boolean skipDateSync = false;

    /**
     * True when onCreate stopped at the invalid-date dialog; onResume then returns right after
     * super, before touching views that were never bound.
     */
    private boolean initFailed;
    /**
     * Makes the salary tutorial's display event go out at most once per activity instance.
     */
    private boolean adjustLogSent = false;
    private TutorialDialog tutorialDialog;
    private WalkThroughFragment walkThroughFragment;
    /**
     * Guard shared by all tutorial views. While one fade-in from showBlinkView runs, requests for
     * other views are dropped, not queued.
     */
    private boolean tutorialAnimating = false;
    private View linkShopTutorial1;
    private View linkShopTutorial4;
    private TabDto tabDto;
    private Handler uiHandler;
    private Handler backgroundHandler;
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    private AlertDialog groupDialog;
    private GroupSalaryTotalDto groupSalaryTotal;
    private NoGroupSalaryListResponseDto noGroupSalaryList;
    private int salarySumValue;
    /**
     * Set by onShiftCreated when a pre-submission shift is created while SHOW_BALLOON4 is on;
     * refreshScreen shows balloon 4 only when both hold.
     */
    private Boolean balloon4Pending = Boolean.FALSE;
    /**
     * False for three seconds after each refreshScreen; until then onShiftSelected ignores presses
     * on shifts.
     */
    private boolean tutorialReady;
    private View blinkView;
    private View addPrefTutorial;
    /**
     * Date last written to the title by showSelectedDate. In list mode getSelectedDate prefers it
     * over the pager adapter's date.
     */
    private ShiftCalendar overrideDate = null;
    /**
     * Keeps the shift-log dialog from opening twice between refreshes. checkShiftLog sets it once
     * DialogShiftLog is shown; refreshScreen and the share callback clear it.
     */
    private boolean shiftLogShown;
    private final GroupSalaryLoader groupSalaryLoader = new GroupSalaryLoader(this);
    private final OneShotColorRepository oneShotColorRepo = new OneShotColorRepository(this);
    private final AgreeRecordRepository agreeRecordRepo = new AgreeRecordRepository(this);
    /**
     * 問い合わせ中の場合はtrue
     */
    private boolean loginInProgress = false;

    /**
     * Clears drawerAnimating when a header slide finishes, which lets the drawer and title buttons
     * in onClick act again.
     */
    private Animation.AnimationListener drawerAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            drawerAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Loads device-calendar entries for the selected month. shouldRetry reads the DAO and rebuilds
     * calendarDtos and privateShifts, onResult passes privateShifts to the list view and pager
     * adapter, and a failure shows the sync error dialog.
     */
    private final WaitCallback<Boolean> syncCallback = new WaitCallback<Boolean>() {

        @Override
        public boolean shouldRetry(Boolean which, Object handle) {
            ((Boolean) handle).booleanValue();

            CalendarShiftStore dao = new ShiftDataDao(MyShiftTopActivity.this);
            calendarDtos.clear();
            ShiftCalendar selectedDate = getSelectedDate();
            int year = selectedDate.getYear();
            int month = selectedDate.getMonth();
            ArrayList<CalendarDto> tempDtos = new ArrayList<CalendarDto>();
            // loadCalendarShifts fills tempDtos with the entries for the year and month of the
            // current selection, which getSelectedDate takes from the active mode.
            dao.loadCalendarShifts(tempDtos, year, month);
            privateShifts.clear();
            // One source entry may expand into several per-day entries, and privateShifts gets one
            // ShiftData per expanded entry.
            calendarDtos = expandCalendarDtos(tempDtos);
            for (CalendarDto dto : calendarDtos) {
                ShiftData data = new ShiftData(dto);
                privateShifts.add(data);
            }
            return true;
        }

        @Override
        public boolean onResult(Boolean result, Object cookie) {
            listCalendar.setPrivateList(privateShifts);
            listCalendarAdapter.setPrivateList2(privateShifts);
            listCalendarAdapter.refreshViews(true);
            return false;
        }

        @Override
        public boolean handleFailure(int requestCode, Object cookie) {
            DialogHelper2.showDialogWithMessageId(MyShiftTopActivity.this, 0, R.string.msg_edit_group_dialog_syn_error);
            return false;
        }

        @Override
        public void onDone(Object cookie) {
        }
    };

    /**
     * Ends the agreement-status phase begun in onResume. The screen refreshes now only if the
     * activity is still RESUMED; otherwise loginInProgress is false again, so the next onResume
     * starts a fresh check.
     */
    private void finishLoginCheck() {
        loginInProgress = false;
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            refreshScreen();
        }
    }

    /**
     * Stores a SHA-256 hex digest of the stored user id as the only JobQuickerEntity row, deleting
     * earlier rows first. Nothing is written when no user id is stored. String.getBytes() here
     * uses the platform default charset.
     */
    private void saveJobQuickerShareId() {
        String userId = PreferenceHelper.getStringPreference(this, "SFT_USER_ID");
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        JobQuickerEntity entity = new JobQuickerEntity();
        entity.shareId = HashUtil.digestToHex(userId.getBytes(), "SHA-256");
        EntityDao<JobQuickerEntity> dao = new JobQuickerDao(this);
        dao.deleteAll();
        dao.insertEntity(entity);
    }

    /**
     * Applies the stored CALENDAR_TYPE. In list mode it hides the grid, carries the grid's
     * selected day into the title and pager, and refreshes the adapter with the private and payday
     * lists, reserving the drawer height as footer when the drawer is open. In grid mode a start
     * call returns at once, since the inflated layout already shows the grid; otherwise the list's
     * date is carried back into the grid and the list view. Each path rewrites the preference with
     * the mode it applied.
     */
    private void applyCalendarType(boolean start) {
        calendarType = PreferenceHelper.getIntWithDefault(this, "CALENDAR_TYPE", 0);
        if (1 == calendarType) {
            // Keeps onPageSelected from replacing the carried-over date when setCurrentItem below
            // moves the pager.
            skipDateSync = true;
            gridLayout.setVisibility(View.INVISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            ShiftCalendar selectedDate = gridCalendar.getSelectDay();
            if (gridCalendar != null && selectedDate != null) {
                showSelectedDate(selectedDate);
                listCalendarAdapter.setSelectedDate(selectedDate);
                // Pages count months from the first month of 2012: (year - 2012) * 12 + (month -
                // 1). Month 3 one year after 2012 gives 12 + 2 = 14, the same formula monthIndex
                // uses.
                int gridPagePosition = ((selectedDate.getYear() - 2012) * 12) + (selectedDate.getMonth() - 1);
                viewPager.setCurrentItem(gridPagePosition);
            }
            // The footer offset is reset before the refresh and set again below only when the
            // drawer is open, so the footer matches the drawer state.
            listCalendarAdapter.setFooterOffset2(0);
            listCalendarAdapter.showDatePicker(this);
            listCalendarAdapter.setPrivateList2(this.privateShifts);
            listCalendarAdapter.setPaydayData2(this.paydayShifts);
            listCalendarAdapter.refreshViews(true);
            if (drawer.isOpened()) {
                listCalendarAdapter.setFooterOffset2(drawer.getHeight());
            }
            calendarTypeButton.setSelected(true);
            PreferenceHelper.putIntPreference(this, "CALENDAR_TYPE", 1);
            AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.switchCalendarChangeList);
        } else {
            if (start) {
                return;
            }
            gridLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.INVISIBLE);
            if (drawer.isOpened()) {
                listCalendarAdapter.setFooterOffset2(0);
            }
            ShiftCalendar selectedDate = listCalendarAdapter.getSelectedDate();
            gridCalendar.selectDay(selectedDate);
            listCalendar.setSelectDate(selectedDate);
            calendarTypeButton.setSelected(false);
            PreferenceHelper.putIntPreference(this, "CALENDAR_TYPE", 0);
            AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.switchCalendarChangeCalendar);
        }
    }

    /**
     * Flips the lower header. When it is visible, showHeaderLower slides it away and sets it
     * INVISIBLE; otherwise hideHeaderLower makes it VISIBLE. The title click sets drawerAnimating
     * before calling this and drawerAnimationListener clears it when the slide ends.
     */
    private void toggleHeader() {
        if (ViewHelper.isVisibleById(this, R.id.activity_shift_top_header_title_lower_layout)) {
            showHeaderLower();
        } else {
            hideHeaderLower();
        }
    }

    /**
     * Shows the TutorialDialog once while MIGHT_SHOW_DIALOG is set and no instance is held; when
     * the flag is off, a held dialog is hidden. Keeping the instance in the field stops repeated
     * calls from stacking dialogs.
     */
    private void showCalendarPermissionIfNeeded() {
        boolean isFirstStep = PreferenceHelper.getBooleanPreference(getApplicationContext(), "MIGHT_SHOW_DIALOG");
        if (isFirstStep && tutorialDialog == null) {
            // The activity's current dialog is closed through dismissDialog before the tutorial
            // opens.
            dismissDialog();
            tutorialDialog = new TutorialDialog();
            tutorialDialog.show(getSupportFragmentManager(), "");
            AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SFT_037.getLabel(), null);
        } else {
            if (!isFirstStep) {
                if (tutorialDialog != null) {
                    tutorialDialog.hideDialog();
                }
            }
        }
    }

    /**
     * Grid mode only. While the drawer is open or closing, a day whose bottom lies below the
     * drawer's top scrolls the grid up by drawer height minus list view height, and a day whose
     * top is above the week header scrolls the grid back. Example: a 800 px drawer and a 500 px
     * list view scroll by 300; a zero or negative difference scrolls nothing.
     */
    private void scrollDrawerToDate(ShiftCalendar date) {
        if (calendarType != 0) {
            return;
        }
        int drawerHeight = drawer.getHeight();
        if (drawer.isOpened() || drawer.isClosing()) {
            int[] drawerTopY = new int[2];
            drawer.getLocationInWindow(drawerTopY);
            if (drawerTopY[1] < gridCalendar.getDayBottomInWindow(date)) {
                int diff = drawerHeight - listCalendar.getHeight();
                if (diff > 0) {
                    gridCalendar.scrollByOffset(diff);
                }
            } else {
                if (gridCalendar.getDayTopInWindow(date) < gridCalendar.getWeekHeaderBottom()) {
                    gridCalendar.scrollBackToOffset();
                }
            }
        }
    }

    /**
     * Does nothing during the agreement check. Otherwise, one second later, the review dialog is
     * shown when PreferenceHelper.consumeReviewAppRequest returns true.
     */
    private void scheduleReview() {
        if (loginInProgress) {
            return;
        }
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (PreferenceHelper.consumeReviewAppRequest(MyShiftTopActivity.this)) {
                    DialogHelper.showReviewDialog(MyShiftTopActivity.this);
                }
            }
        }, 1000L);
    }

    /**
     * Turns device-calendar reading, display and sync off together; both denial paths in
     * onRequestPermissionsResult use it.
     */
    private void resetCalendarPrefs() {
        PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", false);
        PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
        PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", false);
    }

    /**
     * Opens the share-posting activity with a callback URI, the rendered image path and the
     * record's work minutes. shiftLogShown is cleared first, so a later checkShiftLogDialog may
     * show a log dialog again.
     */
    @Override
    public void onDialogShiftLogTwitterShare(ScheduleRecordWsDto response, String path, int kind) {
        shiftLogShown = false;
        Intent intent = new Intent(this, TwitterShareShiftActivity.class);
        intent.putExtra("key_call_back_url", "shiftboard://oauth/twitter_login_shift");
        intent.putExtra("key_share_image_path", path);
        intent.putExtra("key_share_shift_time", response.scheduleRecord.workMinutes);
        startActivity(intent);
    }

    /**
     * RangeDialogFragment 非表示チェックの切り替え
     */
    @Override
    public void onRangeToggled(RangeDialogFragment fragment, boolean isChecked) {
        // Only the hide choice is stored here; the time window is tracked by showWorkActualDialog.
        PreferenceHelper.putBooleanPreference(this, "WORK_ACTUAL_DIALOG_HIDE", isChecked);
    }

    /**
     * RangeDialogFragment OKボタン
     */
    @Override
    public void onRangeConfirmed(RangeDialogFragment fragment, boolean isChecked, long rangeStart, long rangeEnd) {
        // The hide choice is saved before the lookup, so it is kept even when no shift is found.
        // The lookup finds the latest shift ending between the dialog's rangeStart and rangeEnd;
        // with none, nothing opens.
        PreferenceHelper.putBooleanPreference(this, "WORK_ACTUAL_DIALOG_HIDE", isChecked);
        ShiftData data = new ShiftDataDao(this).findLatestEndedBetween(rangeStart, rangeEnd);
        if (data == null) {
            return;
        }
        ActivityUtil.startShiftDetail(this, data);
    }

    /**
     * Full refresh run from onResume or finishLoginCheck. Unless skipResume is set, it clears the
     * stored sync window, reapplies preference-driven views, starts the holiday, shift, sync,
     * device-calendar and payday loads, and registers a new preference listener that onPause
     * unregisters. With skipResume set it only clears that flag. Both paths then run the tutorial,
     * walkthrough, work-actual dialog and remote-notice steps, restart the three-second
     * tutorialReady delay and fetch groups.
     */
    private void refreshScreen() {
        if (!skipResume) {
            lastStart = null;
            lastEnd = null;
            applyPrefStates();
            shiftLogShown = false;

            loadHolidays();
            refreshShiftList();
            updateCalendarRange();
            refreshCalendarState();
            refreshPaydays();

            // A new listener is made on each refresh; keeping it in the field lets onPause
            // unregister this exact instance.
            prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    MyShiftTopActivity.this.onLinkedShopPref(prefs, key);
                    MyShiftTopActivity.this.onWalkThroughPref(key);
                    MyShiftTopActivity.this.onBalloon1Pref(key);
                    MyShiftTopActivity.this.onBalloon2Pref(key);
                }
            };
            getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(prefChangeListener);

            if (1 == calendarType) {
                listCalendarAdapter.showDatePicker(this);
                listCalendarAdapter.refreshViews(true);
                viewPager.getCurrentItem();
            }

            // Job Quickerチュートリアル
            if (PreferenceHelper.getIntWithDefault(this, "JQ_TAB_TUTORIAL", 2) == 2) {
                // JQ_TAB_TUTORIAL defaults to 2, so the tutorial shows when the value is unset or
                // still 2, and the dialog is built with the same 2.
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                        TrackingEvent.JOB_QUICKER_TUTORIAL.getValue(), NotificationEvent.DISPLAYED.getValue(), null, null);
                FragmentHelper.show(getSupportFragmentManager(), JqTabTutorialDialogFragment.newInstance(2));
            }

        } else {
            // Clears the flag set by handleIntentExtras or onCreate, so the resume after this one
            // refreshes fully.
            skipResume = false;
        }

        // With KEY_TUTORIAL1 off, tutorial 1 is hidden here; with it on, onLoaded shows it once
        // shifts have arrived.
        if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1")) {
            tutorialMessage1.setVisibility(View.INVISIBLE);
        }

        // The salary tutorial is shown whenever KEY_TUTORIAL2_2 is set, after its margin is
        // adjusted; refreshPaydays sets that flag once a positive salary total arrives.
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2")) {
            TutorialHelper.adjustTutorialMargin(this, tutorialMessage2);
            TutorialHelper.showTutorial(tutorialMessage2);
        } else {
            tutorialMessage2.setVisibility(View.INVISIBLE);
        }

        if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON1")) {
            linkShopTutorial1 = findViewById(R.id.link_shop_tutorial_message1);
            linkShopTutorial1.setVisibility(View.INVISIBLE);
        }

        // ウォークスルーの表示
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_WALK_THROUGH")) {
            // The field holds one walkthrough per activity, so refreshes while SHOW_WALK_THROUGH
            // stays set do not stack them; onWalkThroughPref shows a new one each time the flag
            // turns on.
            if (walkThroughFragment == null) {
                walkThroughFragment = new WalkThroughFragment();
                walkThroughFragment.show(getSupportFragmentManager(), "");
            }
        }

        // balloon4Pending is set only by onShiftCreated, so balloon 4 returns here only after a
        // pre-submission shift was created in this activity; showing it also dismisses tutorial 1.
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON4") && balloon4Pending) {
            linkShopTutorial4 = findViewById(R.id.link_shop_tutorial_message4);
            showBlinkView(linkShopTutorial4);
            linkShopTutorial4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTutorial("SHOW_BALLOON4", R.id.link_shop_tutorial_message4);
                }
            });
            dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
        }

        // シフト共有 新規機能チュートリアルの表示
        if (PreferenceHelper.getBooleanWithDefault(getApplicationContext(), "SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2", true)) {
            TutorialHelper.showTutorial(shareLayout);
        }

        // 実働ダイアログの表示
        showWorkActualDialog();

        // Remote notices are fetched only when none of these four tutorial and walkthrough flags
        // is set.
        if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_1")
                && !PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2")
                && !PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL3")
                && !PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_WALK_THROUGH")) {
            RemoteConfigManager.getInstance().fetchAndShow(this);
        }

        // Reset on every refresh and set true after 3000 ms; until then onShiftSelected ignores
        // shift presses.
        tutorialReady = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tutorialReady = true;
            }
        }, 3000L);

        // Non-link mode: groups load to refresh stored group colors, after the one-shot color is
        // known.
        fetchGroupsIfNeeded(false);
    }

    /**
     * Routes launch extras. The widget case opens the tapped shift's detail and selects its day,
     * and the account-registration case opens its screen; each is checked on its own. The
     * remaining cases form one else-if chain, so only the first match among web view, group
     * creation, message room, settings tab, QR startup and the group-creation tutorial runs. The
     * account-registration case and each case in the chain set skipResume.
     */
    private void handleIntentExtras(Intent intent) {

        if (intent.getBooleanExtra("shiftboard.KEY_WIDGET_BOOT", false)) {
            ShiftData dto = (ShiftData) intent.getParcelableExtra("shiftboard.KEY_WIDGET_SELECTED_SHIFT");

            if (dto != null) {
                ActivityUtil.startShiftDetail(this, dto);
                ShiftCalendar selected = new ShiftCalendar(dto.startTime.getTime());
                // The list view follows only when selectDay reports that the grid accepted the
                // date.
                if (gridCalendar.selectDay(selected)) {
                    listCalendar.setSelectDate(selected);
                }
            }
        }

        // アカウント登録からの起動
        if (intent.getBooleanExtra("SB_KEY_ACCOUNT_REGISTRATION", false)) {
            Intent i = new Intent(this, AccountRegistrationInstructActivity.class);
            i.putExtras(intent);
            startActivity(i);
            skipResume = true;
        }

        if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", false)) {
            String pageType = intent.getStringExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE");
            Intent i = new Intent(this, SBWebViewActivity.class);
            // The page type must be a decimal string; Integer.parseInt throws
            // NumberFormatException otherwise, including when the extra is absent.
            i.putExtra("sb_webview_intent_key", Integer.parseInt(pageType));
            i.putExtra("shiftboard.KEY_WEB_VIEW_KIND_SDS", true);
            startActivity(i);
            skipResume = true;
        }
        // グループ作成ページ
        else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP", false)) {
            String referenceCode = intent.getStringExtra("shiftboard.KEY_SHOW_TO_CREATE_GROUP");

            Intent i = new Intent(this, NewGroupEditActivity.class);
            i.putExtra("shiftboard.KEY_SHOW_TO_CREATE_GROUP", referenceCode);
            startActivity(i);
            skipResume = true;

        }
        // メッセージ詳細
        else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL", false)) {
            String roomId = intent.getStringExtra("keyRoomId");
            String linkStatFlg = intent.getStringExtra("keyTypeFlag");
            String roomName = intent.getStringExtra("keyRoomName");
            String storeName = intent.getStringExtra("keyStoreName");
            ((ShiftboardApplication) getApplication()).setLoginInfo(linkStatFlg, roomId, roomName, storeName);
            // Room details go to the application object through setLoginInfo before the message
            // tab is started.
            ActivityUtil.startMessageTab(this);
            skipResume = true;
        }

        // 設定タブ
        else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_TAB_SETTING", false)) {
            ((ShiftboardApplication) getApplication()).pendingIntent =
                    (Intent) intent.getParcelableExtra("shiftboard.KEY_TRANSITION");
            // The nested transition intent is parked in the application object's pendingIntent
            // before the settings tab starts.
            ActivityUtil.startSettingTab(this);
            skipResume = true;

        }

        // QRコードの起動
        else if (PreferenceHelper.getBooleanWithDefault(getApplicationContext(), "KEY_STARTUP_QRCODE_FLG", false)) {
            // handleQrStartup removes the QR preferences itself, so this branch runs once per
            // stored QR launch.
            handleQrStartup();
            skipResume = true;
        } else if (PreferenceHelper.getBooleanPreference(this, "KEY_TUTORIAL_GROUP_CREATION")) {
            startActivity(new Intent(this, ShopTypeSelectActivity.class));
            skipResume = true;
        }
    }

    /**
     * Stores a new ShiftCalendar built from the date as overrideDate, which getSelectedDate
     * prefers in list mode, and writes the year and month to the title.
     */
    public void showSelectedDate(ShiftCalendar selected) {
        overrideDate = new ShiftCalendar(selected);
        yearNumText.setText(String.valueOf(selected.getYear()));
        monthNumText.setText(String.valueOf(selected.getMonth()));
    }

    /**
     * Used when paydays should not show. Dropping both salary DTOs leaves updatePaydays nothing to
     * redraw, and the emptied paydayShifts is handed to all three views.
     */
    private void clearPaydays() {
        groupSalaryTotal = null;
        noGroupSalaryList = null;

        paydayShifts.clear();
        gridCalendar.setPaydayData(paydayShifts);
        listCalendar.setPaydayData(paydayShifts);
        listCalendarAdapter.setPaydayData2(paydayShifts);
    }

    /**
     * Slides the lower header layout from drawerTopOffset to 0 over 250 ms and sets it INVISIBLE,
     * keeping its height at the offset. The offset is a quarter of the screen height with a linked
     * shop or unsynced shifts, else a seventh: a 1920 px screen gives 480 or 274.
     */
    private void showHeaderLower() {
        Point size = getScreenSize(this);
        if (PreferenceHelper.getBooleanPreference(this, "KEY_EXIST_LINKED_SHOP")
                || shiftDataDao.countUnsynced() > 0) {
            drawerTopOffset = size.y / 4;
        } else {
            drawerTopOffset = size.y / 7;
        }

        ViewHelper.startSlideAnimation(findViewById(R.id.activity_shift_top_header_title_lower_layout),
                drawerTopOffset, 0, 250L, drawerAnimationListener);
        ViewHelper.setVisibilityById(this, R.id.activity_shift_top_header_title_lower_layout, View.INVISIBLE);
        ViewHelper.setViewHeight(findViewById(R.id.activity_shift_top_header_title_lower_layout), drawerTopOffset);
    }

    /**
     * Opens the lower header. An open drawer is closed first, the pre-submission switch is synced
     * without firing onCheckedChanged, two first-view flags are set, and the theme layout slides
     * from 0 to drawerTopOffset while the lower layout becomes VISIBLE at that height. The offset
     * follows the same quarter or seventh rule as showHeaderLower.
     */
    private void hideHeaderLower() {
        if (drawer.isOpened()) {
            toggleDrawer();
        }
        if (prefListToggle != null) {
            prefListToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanPreference(this, "KEY_DISPLAY_PREF_LIST"));
        }

        if (!PreferenceHelper.getBooleanPreference(this, "KEY_FIRST_TIMES_VIEW_PRIVATE_SETTING")) {
            PreferenceHelper.putBooleanPreference(this, "KEY_FIRST_TIMES_VIEW_PRIVATE_SETTING", true);
        }
        if (!PreferenceHelper.getBooleanPreference(this, "KEY_FIRST_TIMES_VIEW_SEND_SHIFT_LINE")) {
            PreferenceHelper.putBooleanPreference(this, "KEY_FIRST_TIMES_VIEW_SEND_SHIFT_LINE", true);
        }

        Point size = getScreenSize(this);
        if (PreferenceHelper.getBooleanPreference(this, "KEY_EXIST_LINKED_SHOP")
                || shiftDataDao.countUnsynced() > 0) {
            drawerTopOffset = size.y / 4;
        } else {
            drawerTopOffset = size.y / 7;
        }
        ViewHelper.startSlideAnimation(findViewById(R.id.activity_shift_top_select_theme_layout),
                0, drawerTopOffset, 250L, drawerAnimationListener);
        ViewHelper.setVisibilityById(this, R.id.activity_shift_top_header_title_lower_layout, View.VISIBLE);
        ViewHelper.setViewHeight(findViewById(R.id.activity_shift_top_header_title_lower_layout), drawerTopOffset);
    }

    /**
     * Needs a logged-in user; otherwise nothing happens. The selected day goes to
     * ShiftCreateActivity as a Date, and request code 1001 brings the created shift back through
     * onActivityResult into onShiftCreated.
     */
    private void openCreateShift() {
        if (!DialogHelper.isLoggedIn(this)) {
            return;
        }
        ShiftCalendar selected = getSelectedDate();
        Date selectedDate = new Date(selected.getTimeInMillis());
        Intent intent = new Intent(this, ShiftCreateActivity.class);
        intent.putExtra("shiftboard.KEY_SELECTED_DATE", selectedDate);
        startActivityForResult(intent, 1001);
    }

    /**
     * Refills historyShifts and shows the history section only for a non-null, non-empty list;
     * otherwise the empty-state create button takes its place.
     */
    private void showShiftHistory(List<ShiftData> shifts) {
        historyShifts.clear();
        if (shifts != null && !shifts.isEmpty()) {
            historyShifts.addAll(shifts);
            setHistoryVisible(true);
        } else {
            setHistoryVisible(false);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the sync manager with hasShop true when a shop is linked or a link was cancelled.
     * When a sync finishes, paydays and the shift list reload and the shift-log check runs; sync
     * errors are ignored. The remaining boolean arguments are passed as they stand.
     */
    private void initSyncManager() {
        boolean linked = PreferenceHelper.getBooleanWithDefault(this, "KEY_EXIST_LINKED_SHOP", false);
        boolean linkCancelled = PreferenceHelper.getBooleanWithDefault(this, "EXIST_LINK_CANCELLED_SHOP", false);
        boolean hasShop = linked || linkCancelled;
        shiftSyncManager = new ShiftSyncManager(this, getFragmentHelper(), new ShiftSyncManager.SyncListener() {
            @Override
            public void onSyncDone() {
                refreshPaydays();
                refreshShiftList();
                checkShiftLogDialog();
            }

            @Override
            public void onSyncError() {
            }
        }, false, false, true, hasShop, false, true);
    }

    /**
     * The history header and list show together with noZeroLayout; when hidden, the zero-history
     * create button replaces them, so the two states never show at once.
     */
    private void setHistoryVisible(boolean visible) {
        if (visible) {
            drawerHistoryText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
            zeroCreateButton.setVisibility(View.GONE);
            noZeroLayout.setVisibility(View.VISIBLE);
        } else {
            drawerHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            zeroCreateButton.setVisibility(View.VISIBLE);
            noZeroLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 端末カレンダーの予定表示を有効化する
     */
    private void enableCalendarRead() {
        // updateCalendarRangeState keeps KEY_DISP_CALENDAR only while KEY_READ_CALENDAR is true,
        // and loadPrivateShifts loads only while KEY_DISP_CALENDAR is true, so both are set before
        // refreshCalendarState.
        PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", true);
        PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", true);

        refreshCalendarState();

        Map<Integer, String> settings = new HashMap<Integer, String>();
        settings.put(PreferenceKey.SETTING_DISP_SCHDULE_FROM_DEVICE_CAL.getId(), ToggleState.APPROVAL.getValue());
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.APP_CAL_SETTING_AFTER_DISP_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                NotificationEvent.TOUCH.getValue(),
                TrackingEvent2.TRUE.getValue(),
                settings);

        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                NotificationEvent.TOUCH.getValue(),
                TrackingEvent2.TRUE.getValue(),
                null);
    }

    /**
     * Handles RESULT_OK from the create screen; the shift comes from the extra keyed by
     * ShiftData's canonical name. When isHelperReady() is false, the shift is added to the grid
     * and, if accepted, to the list view, the title and in list mode the pager move to the
     * selected day, and a pre-submission shift created while SHOW_BALLOON4 is on shows balloon 4
     * and marks it pending for later refreshes.
     */
    private void onShiftCreated(Intent data) {
        ShiftData shiftData = (ShiftData) data.getParcelableExtra(ShiftData.class.getCanonicalName());
        if (!isHelperReady()) {
            if (gridCalendar.addShift(shiftData)) {
                this.listCalendar.addShift(shiftData);
            }
            showSelectedDate(getSelectedDate());
            if (1 == calendarType) {
                // monthIndex turns the grid's day into its pager page, so the list calendar shows
                // the same month.
                viewPager.setCurrentItem(monthIndex(gridCalendar.getSelectDay()));
                listCalendarAdapter.showDatePicker(this);
                listCalendarAdapter.refreshViews(true);
                listCalendarAdapter.setSelectedDate(gridCalendar.getSelectDay());
            }

            if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON4")
                    && (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status))) {

                // Posted so the balloon view is found and animated after the current message, once
                // result handling has finished.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        linkShopTutorial4 = findViewById(R.id.link_shop_tutorial_message4);

                        showBlinkView(linkShopTutorial4);
                        linkShopTutorial4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissTutorial("SHOW_BALLOON4", R.id.link_shop_tutorial_message4);
                            }
                        });
                        dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                    }
                });
                balloon4Pending = Boolean.TRUE;
            }
        }
    }

    /**
     * Requests the group list with quitGroupFlg set to 1 and filters it locally. With linkOnly the
     * result feeds the bulk-request flow: the shop-names dialog is shown, and showLinkedShopDialog
     * runs when the settings filter leaves no groups. Without it the result refreshes stored group
     * colors. Errors and cancellation dismiss the progress dialog and enable the upload button
     * again.
     */
    private void loadGroups(final boolean linkOnly) {
        List param = Pairs.newBuilder()
                .add("quitGroupFlg", "1")
                .build();
        FragmentApiTask.ResultListener<GroupListDto> resultListener =
                new FragmentApiTask.ResultListener<GroupListDto>() {
                    // Keeps groups whose quitFlg is not 1 and, with linkOnly, only groupType 1,
                    // replacing dto.groupList. A null dto or list is left as is. Example: a quit
                    // group, a type-1 group and a type-2 group with linkOnly leave only the type-1
                    // group.
                    private void filterGroups(GroupListDto dto) {
                        List<GroupDto> groups = new ArrayList<>();
                        if (dto != null && dto.groupList != null) {
                            for (GroupDto group : dto.groupList) {
                                if (!"1".equals(group.quitFlg) && (!linkOnly || "1".equals(group.groupType))) {
                                    groups.add(group);
                                }
                            }
                            dto.groupList = groups;
                        }
                    }

                    @Override
                    public void onError(int err, GroupListDto dto) {
                        dismissDialog();
                        if (dto != null) {
                            DialogHelper.showDefaultErrorDialog(MyShiftTopActivity.this, dto);
                        } else {
                            FirebaseCrashlytics.getInstance().log("dto is null");
                        }
                        uploadText.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(GroupListDto dto) {
                        dismissDialog();
                        SettingsStore settings = ShiftRepositoryImpl.getInstance();

                        // dtoGroups comes from the settings filter on the unfiltered list, before
                        // filterGroups below replaces dto.groupList.
                        List<GroupDto> dtoGroups = settings.filterGroups(dto.groupList);
                        ShiftUtils.showShopNamesDialog(dtoGroups, getSupportFragmentManager(), linkOnly, dto);

                        // Link status is true when the settings store reports a work place.
                        AnalyticsManager.getInstance().setLinkStatus(settings.getWorkPlace() != null);

                        filterGroups(dto);
                        if (linkOnly) {
                            if (dtoGroups.isEmpty()) {
                                showLinkedShopDialog(dto);
                            }
                        } else {
                            // The list is written even when empty. The stored key then exists, and
                            // onLoaded stops requesting groups.
                            PreferenceHelper.putPreferenceList(MyShiftTopActivity.this, "GROUP_COLOR", new ArrayList<Object>());
                            if (dto.groupList != null && !dto.groupList.isEmpty()) {
                                // The list is reversed before the loop, so colors are written from
                                // the last entry to the first; groups with SHIFT_COLOR_NOT_SET are
                                // skipped.
                                Collections.reverse(dto.groupList);
                                for (GroupDto item : dto.groupList) {
                                    if (!ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(item.sftGroupColorKbn)) {
                                        settings.putValue(item.groupId, item.sftGroupColorKbn);
                                    }
                                }
                                // The shift list reloads so the new colors reach the calendars; an
                                // empty or null list skips the loop and the reload.
                                refreshShiftList();
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        dismissDialog();
                        uploadText.setEnabled(true);
                    }
                };
        taskManager.requestGroupList(resultListener, param, false, true, null, this);
    }

    /**
     * Redraws the grid and list view from the DTOs kept by applySalaryTotals and does nothing
     * until both exist. A failed salary reload uses it, so the earlier markers stay.
     */
    private void updatePaydays() {
        if (groupSalaryTotal != null && noGroupSalaryList != null) {
            List<ShiftData> data = toShiftData(buildSalaryCalendars());
            data.addAll(toShiftData(buildPaydayCalendars()));
            gridCalendar.setPaydayData(data);
            listCalendar.setPaydayData(data);
        }
    }

    /**
     * Fetches the holiday list. On success a non-empty list replaces every stored holiday and
     * CHANGE_HISTORY; an empty or null list keeps what is stored. Success and error both continue
     * to the calendar-permission step: if the permission prompt was already shown the tutorial
     * check runs, else read and write calendar are requested with code 3 and the permission layout
     * shows when requestPermissions returns true. Cancellation does nothing.
     */
    private void loadHolidays() {
        FragmentApiTask.ResultListener<HolidayListDto> resultListener = new FragmentApiTask.ResultListener<HolidayListDto>() {
            @Override
            public void onError(int err, HolidayListDto dto) {
                if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "CALENDAR_PERMISSION_DIALOG_DISPLAYED")) {
                    showCalendarPermissionIfNeeded();
                } else if (DialogHelper.requestPermissions(MyShiftTopActivity.this, 3,
                        "android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR")) {
                    findViewById(R.id.my_shift_top_calendar_permission_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(HolidayListDto dto) {
                List<HolidayListItemDto> holidays = dto.holidayList;
                if (holidays != null && !holidays.isEmpty()) {
                    PreferenceHelper.putStringPreference(MyShiftTopActivity.this, "CHANGE_HISTORY", dto.changeHistory);

                    EntityDao<HolidayEntity> holidayDao = new HolidayDao(MyShiftTopActivity.this);
                    holidayDao.deleteAll();

                    List<HolidayEntity> holidayEntityList = new ArrayList<HolidayEntity>();
                    for (HolidayListItemDto holiday : dto.holidayList) {
                        holidayEntityList.add(new HolidayEntity(holiday));
                    }
                    holidayDao.insertAll(holidayEntityList);
                }

                if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "CALENDAR_PERMISSION_DIALOG_DISPLAYED")) {
                    showCalendarPermissionIfNeeded();
                } else if (DialogHelper.requestPermissions(MyShiftTopActivity.this, 3,
                        "android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR")) {
                    findViewById(R.id.my_shift_top_calendar_permission_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled() {
            }
        };
        ApiRequests.requestHolidayList(this, resultListener);
    }

    /**
     * Keeps both DTOs for updatePaydays, builds group salary markers followed by no-group payday
     * markers, and hands the combined list to grid, list view and pager adapter. paydayShifts is
     * refilled last so later page changes reuse it.
     */
    private void applySalaryTotals(GroupSalaryTotalDto salary, NoGroupSalaryListResponseDto paydays) {
        this.groupSalaryTotal = salary;
        this.noGroupSalaryList = paydays;

        List<ShiftData> data = toShiftData(buildSalaryCalendars());
        data.addAll(toShiftData(buildPaydayCalendars()));
        gridCalendar.setPaydayData(data);
        listCalendar.setPaydayData(data);
        listCalendarAdapter.setPaydayData2(data);
        listCalendarAdapter.refreshViews(false);

        paydayShifts.clear();
        paydayShifts.addAll(data);
    }

    /**
     * shiftIdからシフトログ取得
     *
     * @param shiftId
     */
    private void checkShiftLog(final String shiftId) {
        // sftType comes from DialogHelper.toLinkFlag on the shift id. On success with a schedule
        // record and no log dialog yet, selectedShiftId is stored as KEY_LAST_END_SHIF_ID before
        // any dialog decision, so checkShiftLogDialog does not fetch it again; the dialog opens
        // only when isHelperPending() is true and the record has an award or comment. Errors and
        // cancellation are ignored.
        List params = Pairs.newBuilder()
                .add("sftId", shiftId)
                .add("sftType", DialogHelper.toLinkFlag(shiftId))
                .build();
        ApiRequests.requestScheduleRecord(this, new FragmentApiTask.ResultListener<ScheduleRecordWsDto>() {
            @Override
            public void onSuccess(ScheduleRecordWsDto dto) {
                if (dto.scheduleRecord != null && !shiftLogShown) {
                    PreferenceHelper.putStringPreference(MyShiftTopActivity.this, "KEY_LAST_END_SHIF_ID", selectedShiftId);
                    if (!isHelperPending()) {
                        return;
                    }
                    if (AwardUtils.hasAwardOrComment(dto)) {
                        DialogShiftLog.newInstance(-1, dto).show(getSupportFragmentManager(), null);
                        shiftLogShown = true;
                    }
                }
            }

            @Override
            public void onError(int err, ScheduleRecordWsDto dto) {
            }

            @Override
            public void onCancelled() {
            }
        }, params, false);
    }

    /**
     * 履歴のシフトを選択中の日付で登録する
     */
    private void saveShiftDetail(ShiftData data) {
        // The history entry is copied into a new ShiftData with copyFrom, and only the copy gets
        // the selected day and new status.
        ShiftData copy = new ShiftData();
        copy.copyFrom(data);

        // The start takes the selected day adjusted by setTimeFromDate with the source start, and
        // the end adds the source duration in seconds: a 9:00 to 17:00 shift adds 28800 seconds.
        ShiftCalendar selected = getSelectedDate();
        selected.setTimeFromDate(data.startTime);
        ShiftCalendar end = ShiftCalendar.copy(selected);
        end.addSeconds((int) ((data.endTime.getTime() - data.startTime.getTime()) / 1000L));

        copy.startTime = selected.getTime();
        copy.endTime = end.getTime();

        // For timed statuses, an end that fails ShiftCalendar.isBeforeLimitYear becomes
        // ShiftCalendar.maxDate(); absence and all-day wishes keep their end.
        if (!ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(copy.status)
                && !ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(copy.status)
                && !ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(copy.status)
                && !ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(copy.status)
                && !ShiftCalendar.isBeforeLimitYear(end)) {
            copy.endTime = ShiftCalendar.maxDate().getTime();
        }

        // 繰り返し終了日を選択日に合わせてずらす
        if (StringUtils.isNotBlank(data.payDay)) {
            // daysUntil gives whole days from the source end to its repeat end, and adding them to
            // the new end keeps that gap. Example: a repeat end 14 days after the old end becomes
            // 14 days after the new end, written as yyyyMMdd.
            Calendar repeatCalendar = Calendar.getInstance();
            repeatCalendar.setTime(copy.endTime);
            repeatCalendar.add(Calendar.DATE, daysUntil(data.endTime, data.payDay));
            copy.payDay = AppUtils.formatDateYyyyMMdd(repeatCalendar);
        }

        // 確定系シフト・提出済み希望は未提出の希望として登録する
        if (ShiftType.CONFIRMED.getCode().equals(copy.status)
                || ShiftType.TIME_CHANGE.getCode().equals(copy.status)
                || ShiftType.STAFF_CHANGE.getCode().equals(copy.status)
                || ShiftType.ABSENCE.getCode().equals(copy.status)
                || ShiftType.TIME_CHANGE_REQUEST.getCode().equals(copy.status)
                || ShiftType.WORK_REQUEST.getCode().equals(copy.status)) {
            copy.status = ShiftType.HOPE_BEFORE_TIME.getCode();
        } else {
            // Submitted wishes fall back to the matching pre-submission kind: time, all-day or
            // absence.
            if (ShiftType.HOPE_AFTER_TIME.getCode().equals(copy.status)) {
                copy.status = ShiftType.HOPE_BEFORE_TIME.getCode();
            } else if (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(copy.status)) {
                copy.status = ShiftType.HOPE_BEFORE_ALLDAY.getCode();
            } else if (ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(copy.status)) {
                copy.status = ShiftType.HOPE_BEFORE_ABSENCE.getCode();
            }
        }

        if (StringUtils.isNotBlank(copy.payDay)) {
            needsReload = true;
        }

        if (ShiftType.NORMAL.getCode().equals(copy.status)) {
            AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.addHistoryNormalTouch);
        } else if (ShiftType.ONESHOT.getCode().equals(copy.status)) {
            AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.addHistoryOneShotJobTouch);
        } else {
            AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.addHistoryUnsubmittedTouch);
        }

        // The first re-registered pre-submission shift turns the pre-submission list on, tells the
        // user, and syncs the switch without firing onCheckedChanged; later ones find the flag set
        // and skip this.
        if ((ShiftType.HOPE_BEFORE_TIME.getCode().equals(copy.status) || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(copy.status)
                || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(copy.status))
                && !PreferenceHelper.getBooleanPreference(this, "KEY_DISPLAY_PREF_LIST")) {

            PreferenceHelper.putBooleanPreference(this, "KEY_DISPLAY_PREF_LIST", true);
            ShiftEditHelper.showConfirmDialog(this, null, getString(R.string.shift_displayed_message),
                    getString(R.string.dialog_button_ok), null, null, null, false);

            if (prefListToggle != null) {
                prefListToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanPreference(this, "KEY_DISPLAY_PREF_LIST"));
            }
        }

        // The insert runs in shouldRetry and the view update in onResult. onResult refreshes the
        // adapter, drops its first marked position one second later, and reloads paydays and
        // shifts, refreshing the pager in list mode.
        taskManager.requestFlag(new WaitCallback<Boolean>() {
            @Override
            public boolean shouldRetry(Boolean which, Object handle) {
                CalendarSyncHelper.insertShift(MyShiftTopActivity.this, mainHandler, copy, "4", null);
                AdjustTracker.trackEvent("ndblny",
                        PreferenceHelper.getStringPreference(getApplicationContext(), "SFT_USER_ID"));
                // Two tracker events go out; the second only while ADJUST_LOG_CREATE_FIRST_SHIFT
                // is true, and it is cleared right after, so that event is sent once.
                if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "ADJUST_LOG_CREATE_FIRST_SHIFT")) {
                    AdjustTracker.trackEvent("ky5z2j",
                            PreferenceHelper.getStringPreference(getApplicationContext(), "SFT_USER_ID"));
                    PreferenceHelper.putBooleanPreference(getApplicationContext(), "ADJUST_LOG_CREATE_FIRST_SHIFT", false);
                }
                return false;
            }

            @Override
            public boolean onResult(Boolean which, Object handle) {
                historyAdapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // removeFirstPosition undoes the addPosition from onItemClick, so the same
                        // row can be tapped again after one second.
                        historyAdapter.removeFirstPosition();
                        historyAdapter.notifyDataSetChanged();
                    }
                }, 1000L);

                refreshPaydays();
                refreshShiftList();
                if (1 == calendarType) {
                    listCalendarAdapter.showDatePicker(MyShiftTopActivity.this);
                    listCalendarAdapter.refreshViews(true);
                }
                return false;
            }

            @Override
            public boolean handleFailure(int requestCode, Object handle) {
                return false;
            }

            @Override
            public void onDone(Object handle) {
            }
        }, null, false);

        // The copy is added to the grid at once, and to the list view only when the grid accepts
        // it; the reload in onResult later replaces both.
        if (gridCalendar.addShift(copy)) {
            listCalendar.addShift(copy);
        }

        // The review counter advances only until KEY_IS_NEED_REVIEW_APP is set; scheduleReview
        // then decides whether to offer the prompt.
        if (!PreferenceHelper.getBooleanPreference(this, "KEY_IS_NEED_REVIEW_APP")) {
            PreferenceHelper.incrementReviewAppCount(this);
        }
        scheduleReview();
        if (needsReload) {
            needsReload = false;
        }
    }

    /**
     * Formats each key as "key = value" on its own line for crash reports; a null bundle yields a
     * fixed marker text.
     */
    private String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "(bundle null)";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            sb.append(key + " = " + bundle.get(key) + "\n");
        }
        return sb.toString();
    }

    /**
     * Marks the history entry through flagAndSaveShift and fades its row out over 500 ms before
     * removing it from the adapter. With no rows or zero rows flagged, the row stays. Analytics by
     * status are sent only when the item exists. When the last row goes, the empty-state create
     * button replaces the history.
     */
    private void deleteHistoryItem(final int position) {
        final ShiftData dto = historyAdapter.getItem(position);

        if (dto != null) {
            if (ShiftType.NORMAL.getCode().equals(dto.status)) {
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.shiftHistoryDeleteAddNormal);
            } else if (ShiftType.ONESHOT.getCode().equals(dto.status)) {
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.shiftHistoryDeleteAddOneShotJob);
            } else {
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.shiftHistoryDeleteAddUnsubmitted);
            }
        }

        int nFlagged = new ShiftDataDao(this).flagAndSaveShift(dto);
        if (0 < historyAdapter.getCount() && nFlagged > 0) {
            AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(500L);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    historyAdapter.remove(dto);
                    historyAdapter.notifyDataSetChanged();
                    if (historyAdapter.getCount() == 0) {
                        setHistoryVisible(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            // getChildAt takes an index among visible rows, so the adapter position is offset by
            // the first visible position: position 5 with row 3 first visible is child 2.
            View view = historyList.getChildAt(position - historyList.getFirstVisiblePosition());
            view.startAnimation(hideAnimation);
        }
    }

    /**
     * Fades an INVISIBLE tutorial view in over 300 ms, then makes it VISIBLE and starts the blink
     * animation on its tutorial_blink_view child when present. Visible views and calls made while
     * another fade-in runs are ignored, so callers set a view INVISIBLE first to show it again.
     */
    private void showBlinkView(final View view) {

        if (view.getVisibility() == View.INVISIBLE && !tutorialAnimating) {

            AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
            blinkAnimation.setDuration(300L);
            blinkAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);

                    blinkView = view.findViewById(R.id.tutorial_blink_view);
                    if (blinkView != null) {
                        blinkView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_animation));
                    }

                    tutorialAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            tutorialAnimating = true;
            view.startAnimation(blinkAnimation);
        }
    }

    /**
     * Fetches the log of the shift from findLatestUnfinished when the user is logged in,
     * KEY_SHIFT_LOG_NOT_SHOW is off, no log dialog has shown since the last refresh, and the shift
     * has an id other than KEY_LAST_END_SHIF_ID. A found shift with an empty id is reported
     * instead. When no fetch starts and no dialog has shown, scheduleReview runs, so one check
     * does not trigger both the review prompt and a log dialog.
     */
    private void checkShiftLogDialog() {
        if (loginInProgress) {
            return;
        }
        boolean isShiftLogDialogChecked = false;
        if (DialogHelper.isLoggedIn(this) && !PreferenceHelper.getBooleanPreference(this, "KEY_SHIFT_LOG_NOT_SHOW")) {
            if (!shiftLogShown) {
                String lastEndShiftId = PreferenceHelper.getStringPreference(this, "KEY_LAST_END_SHIF_ID");
                ShiftData latestUnfinished = new ShiftDataDao(this).findLatestUnfinished();
                if (latestUnfinished != null && !TextUtils.isEmpty(latestUnfinished.shiftId)
                        && !(lastEndShiftId != null && lastEndShiftId.equals(latestUnfinished.shiftId))) {
                    selectedShiftId = latestUnfinished.shiftId;
                    checkShiftLog(selectedShiftId);
                    isShiftLogDialogChecked = true;
                } else {
                    if (latestUnfinished != null && TextUtils.isEmpty(latestUnfinished.shiftId)) {
                        reportEmptySftId();
                    }
                }
            } else {
                isShiftLogDialogChecked = true;
            }
        }
        if (!isShiftLogDialogChecked) {
            scheduleReview();
        }
    }

    /**
     * チュートリアル非表示
     *
     * @param key
     * @param id
     */
    private void dismissTutorial(String key, int id) {

        // The preference is cleared only when the view is on screen, so a hidden tutorial keeps
        // its flag and can appear later. The view becomes INVISIBLE when the 300 ms fade ends; the
        // id must exist in this layout.
        final View view = findViewById(id);
        if (!view.isShown()) {
            return;
        }
        PreferenceHelper.putBooleanPreference(getApplicationContext(), key, false);
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(300L);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(fadeAnimation);
    }

    /**
     * Shows balloon 1 when SHOW_BALLOON1 is set: its text size is divided by fontScale (1.3 turns
     * 26 px into 20 px), it is positioned from height, faded in, and tutorial 1 is dismissed.
     * setOnClickListener replaces earlier listeners, so the listener set last, which clears
     * SHOW_BALLOON1, handles taps. In list mode the position is recomputed with the fixed
     * list-mode margin.
     */
    private void showBalloon1(int height) {
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON1")) {
            linkShopTutorial1 = findViewById(R.id.link_shop_tutorial_message1);

            float fontScale = getResources().getConfiguration().fontScale;
            if (linkShopTutorial1 != null) {
                TextView text = (TextView) linkShopTutorial1
                        .findViewById(R.id.link_shop_tutorial_message1_text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small) / fontScale);
            }
            findViewById(R.id.link_shop_tutorial_message1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTutorial("KEY_TUTORIAL1", R.id.link_shop_tutorial_message1);
                }
            });
            positionBalloon1(height);
            showBlinkView(linkShopTutorial1);
            linkShopTutorial1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                }
            });
            if (1 == calendarType) {
                positionBalloon1(0);
            }
            dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
        }
    }

    /**
     * Whole days from the start of startDate's day to date, a yyyyMMdd string parsed in the JAPAN
     * locale at midnight of the default zone. The millisecond difference is divided by 86400000
     * and truncated: a date three days later gives 3. A malformed string turns the ParseException
     * into IllegalArgumentException.
     */
    private int daysUntil(Date startDate, String date) {
        ShiftCalendar startPoint = ShiftCalendar.today();
        startPoint.setTime(startDate);
        startPoint.clearTime();

        GregorianCalendar endPoint = ShiftCalendar.today();
        try {
            endPoint.setTime(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
                    .parse(date));
        } catch (ParseException exception) {
            throw new IllegalArgumentException();
        }

        return (int) ((endPoint.getTimeInMillis() - startPoint.getTimeInMillis()) / 86400000L);
    }

    // 予定の読み込みを要求する
    private void requestReadCalendar() {
        // During the agreement check the switch is turned back off on a later message and nothing
        // else happens.
        if (loginInProgress) {
            new Handler().post(this::hideCalendarSwitch);
            return;
        }
        // With reading already consented, a requestPermission result of false turns display on and
        // loads entries at once; when a request is made, its result returns to
        // onRequestPermissionsResult with code 2. Without consent the consent dialog comes first.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_READ_CALENDAR")) {
            if (!DialogHelper.requestPermission(this, "android.permission.READ_CALENDAR", 2)) {
                PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", true);
                taskManager.requestFlag(syncCallback, Boolean.FALSE, false);
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                        TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        TrackingEvent2.TRUE.getValue(),
                        null);
            }
        } else {
            if (!DialogHelper.requestPermission(this, "android.permission.READ_CALENDAR", 2)) {
                showReadCalendarDialog();
            }
        }
    }

    /**
     * Consent dialog with privacy-policy, consent and cancel buttons. Only consent can keep the
     * switch on: it records the agreement and, on Success, enables calendar reading. Failure shows
     * the API error; Cancelled, cancel, the policy link and Back all set the switch off without
     * firing onCheckedChanged.
     */
    private void showReadCalendarDialog() {
        String msg = getString(R.string.dialog_read_calendar_message);
        List<Integer> btnNameIds = new ArrayList<Integer>();
        btnNameIds.add(R.string.dialog_read_calendar_privacy_policy);
        btnNameIds.add(R.string.dialog_read_calendar_consent);
        btnNameIds.add(R.string.dialog_read_calendar_cancel);

        DialogHelper2.showListDialogWithKeyListener(
                this, R.string.dialog_read_calendar_title,
                btnNameIds.toArray(new Integer[btnNameIds.size()]),
                new DialogHelper2.DialogButtonListener() {
                    private void handleResult(DialogInterface di, Result result) {
                        dismissDialog();
                        if (result instanceof Result.Success) {
                            calendarToggle.setCheckedWithNoChangeEvent(true);
                            di.dismiss();
                            enableCalendarRead();
                        } else if (result instanceof Result.Failure) {
                            calendarToggle.setCheckedWithNoChangeEvent(false);
                            // A Failure here is expected to carry an ApiException; its
                            // errorResponse goes to ApiUtil.handlerError.
                            ErrorResponseDto errResp = ((ApiException) ((Result.Failure) result).exception).errorResponse;
                            ApiUtil.handlerError(MyShiftTopActivity.this, errResp);
                        } else if (result instanceof Result.Cancelled) {
                            calendarToggle.setCheckedWithNoChangeEvent(false);
                        }
                    }

                    @Override
                    public void onButtonClick(final DialogInterface dialog, int buttonId, Object equipment) {
                        switch (buttonId) {
                            case R.string.dialog_read_calendar_cancel:
                                calendarToggle.setCheckedWithNoChangeEvent(false);
                                dialog.dismiss();
                                break;
                            case R.string.dialog_read_calendar_consent:
                                showDialog();
                                agreeRecordRepo.addAgreeRecord(MyShiftTopActivity.this,
                                        new AgreeRecord("sbd-ts-4003", "sb_sft_009"))
                                        .observe(MyShiftTopActivity.this, result -> handleResult(dialog, result));
                                break;
                            case R.string.dialog_read_calendar_privacy_policy:
                                calendarToggle.setCheckedWithNoChangeEvent(false);
                                PolicyLinks.openPrivacyPolicy(MyShiftTopActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                }, null, msg, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-up of Back closes the dialog, so one press acts once;
                        // returning false leaves the event to default handling.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            calendarToggle.setCheckedWithNoChangeEvent(false);
                        }
                        return false;
                    }
                });
    }

    /**
     * Turns no-group paydays into all-day markers from 00:00:00 to 23:59:59. Zero-salary entries
     * are skipped, and strings that are too short or not numeric are recorded and skipped. The
     * amount in memo is capped at 999999.
     */
    private List<CalendarDto> buildPaydayCalendars() {
        List<CalendarDto> days = new ArrayList<CalendarDto>();
        List<NoGroupSalaryListResponseDto.Payday> paydayList = noGroupSalaryList.paydayList;

        if (paydayList == null) {
            return days;
        }

        for (NoGroupSalaryListResponseDto.Payday payday : paydayList) {
            if (payday.salary == 0L) {
                continue;
            }

            int year, month, date;
            try {
                // payday reads as yyyyMMdd: characters 0 to 3 give the year, 4 to 5 the month, the
                // rest the day. The month is lowered by one for Calendar, so a month part of 03
                // becomes index 2.
                year = Integer.parseInt(payday.payday.substring(0, 4));
                month = Integer.parseInt(payday.payday.substring(4, 6)) - 1;
                date = Integer.parseInt(payday.payday.substring(6));
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                continue;
            } catch (IndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                continue;
            }

            CalendarDto day = new CalendarDto();
            // calendar.set with six fields leaves milliseconds as ShiftCalendar.today() had them.
            GregorianCalendar calendar = ShiftCalendar.today();

            calendar.set(year, month, date, 0, 0, 0);
            day.startDate = calendar.getTime();
            calendar.set(year, month, date, 23, 59, 59);
            day.endDate = calendar.getTime();
            day.calendarName = "";
            day.place = getString(R.string.common_one_shot);
            day.memo = DisplayFormats.formatYen(this, payday.salary > 999999L ? 999999L : payday.salary);
            // statusCode "99" marks salary and payday entries. onShiftChanged ignores taps on them.
            day.statusCode = "99";
            day.title = "";
            day.entryType = "1";
            day.groupType = "4";

            days.add(day);
        }

        return days;
    }

    /**
     * Asks before deleting a history row; the listener deletes the row at historyPosition without
     * checking buttonId.
     */
    private void confirmDeleteHistory(int title, int prompt, final int historyPosition) {
        DialogHelper2.showTitleIdMessageCallbackDialog(this, title,
                getResources().getString(prompt), new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(final DialogInterface dialog, int buttonId, Object obj) {
                        deleteHistoryItem(historyPosition);
                    }
                }, R.id.ids_button_cancel, null);
    }

    /**
     * Offers the work-actual dialog when a shift ended since the last check. The last-check time
     * is overwritten with now before the lookup, so each interval is examined once; the first run
     * starts from 0 and covers every earlier end. Nothing happens when hidden by preference or
     * when the dialog is already showing.
     */
    private void showWorkActualDialog() {
        if (PreferenceHelper.getBooleanPreference(this, "WORK_ACTUAL_DIALOG_HIDE")) {
            return;
        }
        // すでに表示されていたら何もしない
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(RangeDialogFragment.class.getCanonicalName());
        if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            return;
        }

        long lastConfirmDate = PreferenceHelper.getLongWithDefault(this, "WORK_ACTUAL_LAST_CONFIRM_TIME", 0L);
        long now = System.currentTimeMillis();

        // 最終チェック時刻を更新する
        PreferenceHelper.putLongPreference(this, "WORK_ACTUAL_LAST_CONFIRM_TIME", now);
        if (new ShiftDataDao(this).findLatestEndedBetween(lastConfirmDate, now) == null) {
            return;
        }
        FragmentHelper.show(getSupportFragmentManager(), RangeDialogFragment.newInstance(lastConfirmDate, now));
    }

    /**
     * Opens the group list setting screen for a stored QR launch, adding the shop number only for
     * screen type SHOP_ID. All three QR preferences are removed afterwards even when no shop
     * number was stored, so the launch is handled once.
     */
    private void handleQrStartup() {
        final String shopNo = PreferenceHelper.getStringPreference(getApplicationContext(), "KEY_STARTUP_QRCODE_STORE_NO");
        if (!TextUtils.isEmpty(shopNo)) {
            final String screenType = PreferenceHelper.getStringPreference(getApplicationContext(), "KEY_STARTUP_QRCODE_SCREEN_TYPE");
            Intent intent = new Intent(this, GroupListSettingActivity.class);
            intent.putExtra("shiftboard.KEY_QR_CODE_OUTSIDE", true);

            if ("SHOP_ID".equals(screenType)) {
                intent.putExtra("shiftboard.KEY_SHOP_NUMBER", shopNo);
            }
            startActivity(intent);
        }

        PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_FLG");
        PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_STORE_NO");
        PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_SCREEN_TYPE");
    }

    /**
     * Computes a three-month window around the selected month, from day 1 of the previous month
     * through the last day of the next. For a selection in month 5, start is day 1 of month 4 and
     * end is day 1 of month 7 minus one day, the last day of month 6.
     */
    private void updateCalendarRange() {
        ShiftCalendar start = getSelectedDate();
        start.setDayOfMonth(1);
        start.addMonths(-1);
        ShiftCalendar end = getSelectedDate();
        end.setDayOfMonth(1);
        end.addMonths(2);
        end.addDays(-1);

        // Sync runs only when the window differs from the stored one, and the sync manager is
        // rebuilt first if onPause dropped it.
        if (!start.isSameDay(lastStart) || !end.isSameDay(lastEnd)) {
            lastStart = start;
            lastEnd = end;
            if (shiftSyncManager == null) {
                initSyncManager();
            }
            shiftSyncManager.setRangeAndSync(lastStart, lastEnd);
        }
    }

    /**
     * When turning on, writes every stored shift to the device calendar and saves the returned
     * calendarId on each; when turning off, deletes the entries of shifts whose calendarId is
     * non-zero. Returns false when any insert returned -1 or any update -1. An AppException
     * removes KEY_ENABLE_SYNIC and, when turning on, posts the sync error dialog through
     * mainHandler.
     */
    private boolean syncCalendarShifts(final boolean isTurningOn) {
        ShiftDataDao dao = new ShiftDataDao(this);
        List<ShiftData> shifts = dao.queryList(null, null, null);
        boolean finalSuccess = true;
        try {
            if (isTurningOn) {
                dao.findGmailCalendarId();
            }
            for (ShiftData shift : shifts) {
                if (isTurningOn) {
                    shift.calendarId = dao.insertShift(shift);
                    int updated = dao.updateEntity(shift);
                    if (shift.calendarId == -1L || updated == -1) {
                        finalSuccess = false;
                    }
                    continue;
                }
                if (shift.calendarId != 0L) {
                    dao.deleteById(shift);
                }
            }
        } catch (AppException e) {
            PreferenceHelper.removePreference(this, "KEY_ENABLE_SYNIC");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isTurningOn) {
                        DialogHelper2.showDialogWithMessageId(MyShiftTopActivity.this, R.string.error_system_calendar_sync_title,
                                R.string.error_system_calendar_sync_msg);
                    }
                }
            });
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return finalSuccess;
    }

    /**
     * Skipped during the agreement check. With no stored one-shot color, the color is fetched
     * first and loadGroups follows from onOneShotColorResult; otherwise groups load at once.
     */
    private void fetchGroupsIfNeeded(boolean linkOnly) {
        if (loginInProgress) {
            return;
        }
        if (TextUtils.isEmpty(oneShotColorRepo.getColor())) {
            oneShotColorRepo.fetchColor(this).observe(this, result -> onOneShotColorResult(linkOnly, result));
        } else {
            loadGroups(linkOnly);
        }
    }

    /**
     * Pager page for a month, counting from the first month of 2012: month 1 of 2012 is page 0 and
     * month 12 of 2013 is 12 + 11 = 23.
     */
    private int monthIndex(ShiftCalendar calendar) {
        return (calendar.getYear() - 2012) * 12 + calendar.getMonth() - 1;
    }

    /**
     * onActivityResult takes no action for request code 1999.
     */
    private void startSynchronize() {
        startActivityForResult(new Intent(this, SynchronizeShiftActivity.class), 1999);
    }

    /**
     * Week type 1 when AppPreferences.calendarFirstWeek is non-zero, else 0.
     */
    private int calendarWeekType() {
        return new AppPreferences(this).calendarFirstWeek != 0 ? 1 : 0;
    }

    /**
     * Picks the shop for a bulk request. With several groups a list dialog lets the user choose;
     * with one, the bulk request screen opens at once; with none or a null list, a message says no
     * linked store exists. groupDialog stays non-null while shown, so a second call opens nothing;
     * both its exits clear it and enable the upload button again.
     */
    private void showLinkedShopDialog(final GroupListDto dto) {
        if (dto.groupList != null && dto.groupList.size() > 1) {
            List<String> shopName = new ArrayList<String>();
            for (GroupDto group : dto.groupList) {
                shopName.add(group.shopNm);
            }

            ListView shopNameList = new ListView(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, R.layout.dialog_list_textview, shopName);
            shopNameList.setAdapter(adapter);

            if (groupDialog == null) {
                groupDialog = new AlertDialog.Builder(this).setView(shopNameList)
                        .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                groupDialog = null;
                                uploadText.setEnabled(true);
                            }
                        }).create();

                shopNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MyShiftTopActivity.this, ShiftBulkRequestActivity.class);
                        intent.putExtra(GroupDto.class.getCanonicalName(), dto.groupList.get(position));
                        startActivity(intent);
                        groupDialog.dismiss();
                        groupDialog = null;
                        uploadText.setEnabled(true);
                    }
                });
                groupDialog.setCanceledOnTouchOutside(false);
                groupDialog.show();
            }
        } else if (dto.groupList != null && dto.groupList.size() == 1) {
            Intent intent = new Intent(this, ShiftBulkRequestActivity.class);
            intent.putExtra(GroupDto.class.getCanonicalName(), dto.groupList.get(0));
            startActivity(intent);
        } else {
            String title = "";
            String content = getString(R.string.dialog_message_linked_store_nothing_message);
            DialogHelper.showOneButtonDialog(this, title, content, null, 0, null);
        }
    }

    /**
     * For which == 1, a shift whose sendStatus is neither 1 nor 2 opens the shift detail,
     * preferring the stored row found by shiftId or, when that is empty, by local id; sendStatus 1
     * or 2 opens ScheduleDetailActivity with a CalendarDto and request code 1000. Other which
     * values do nothing.
     */
    @Override
    public void onShiftChanged(int which, ShiftData shiftData) {
        // Only action 1 on a real shift opens a detail screen. Payday entries (sendFlag "99") are
        // ignored.
        if (which == 1 && !"99".equals(shiftData.sendFlag)) {
            if (!"1".equals(shiftData.sendStatus) && !"2".equals(shiftData.sendStatus)) {
                ShiftDataDao dao = new ShiftDataDao(getApplicationContext());
                final ShiftData storedShift = TextUtils.isEmpty(shiftData.shiftId) ?
                        dao.findById(shiftData.id) :
                        dao.findByShiftId(shiftData.shiftId);
                ActivityUtil.startShiftDetail(this,
                        storedShift != null ? storedShift : shiftData);
            } else {
                Intent intent = new Intent(this, ScheduleDetailActivity.class);
                CalendarDto dto = new CalendarDto(shiftData);
                intent.putExtra(CalendarDto.class.getCanonicalName(), dto);
                intent.putExtra("shiftboard.KEY_NEW_SHIFT_DETAIL", 1000);
                startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * Turns display off and empties privateShifts; the list view gets a new empty list and, in
     * list mode, so does the pager adapter.
     */
    private void clearPrivateShifts() {
        PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);

        privateShifts.clear();
        listCalendar.setPrivateList(new ArrayList<ShiftData>());
        if (1 == calendarType) {
            listCalendarAdapter.setPrivateList2(new ArrayList<ShiftData>());
            listCalendarAdapter.refreshViews(true);
        }
    }

    /**
     * The load is posted to uiHandler, so it starts after the current message; results come back
     * through onLoaded.
     */
    private void refreshShiftList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CalendarShiftStore shiftDataDao = new ShiftDataDao(MyShiftTopActivity.this);
                // With KEY_DISPLAY_PREF_LIST on, all shifts including pre-submission ones are
                // loaded. Otherwise only active ones are. Results arrive in onLoaded.
                if (PreferenceHelper.getBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST")) {
                    shiftDataDao.queryAllAsync(MyShiftTopActivity.this, null);
                } else {
                    shiftDataDao.loadActiveAsync(MyShiftTopActivity.this, null);
                }
            }
        });
    }

    /**
     * Aligns switches and header views with stored preferences without firing change events. The
     * upload button shows only with a linked shop, while the pre-submission row also stays for
     * unsynced shifts.
     */
    private void applyPrefStates() {
        if (PreferenceHelper.getBooleanPreference(this, "KEY_DISP_CALENDAR")) {
            if (calendarToggle != null) {
                calendarToggle.setCheckedWithNoChangeEvent(true);
            }
        }

        if (prefListToggle != null) {
            prefListToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanPreference(this, "KEY_DISPLAY_PREF_LIST"));
        }
        if (!PreferenceHelper.getBooleanPreference(this, "KEY_EXIST_LINKED_SHOP")) {
            uploadText.setVisibility(View.INVISIBLE);
        } else {
            uploadText.setVisibility(View.VISIBLE);
        }

        LinearLayout prefListUploadLayout = (LinearLayout) findViewById(R.id.activity_my_shift_top_layout_pref_list_setting);
        if (!PreferenceHelper.getBooleanPreference(this, "KEY_EXIST_LINKED_SHOP")
                && shiftDataDao.countUnsynced() <= 0) {
            prefListUploadLayout.setVisibility(View.GONE);
        } else {
            prefListUploadLayout.setVisibility(View.VISIBLE);
        }
        gridCalendar.setWeekType(calendarWeekType());

        // The first call ever only sets KEY_SHOWED_RESEARCH_DIALOG; later calls run the shift-log
        // check.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_SHOWED_RESEARCH_DIALOG")) {
            checkShiftLogDialog();
        } else {
            PreferenceHelper.putBooleanPreference(this, "KEY_SHOWED_RESEARCH_DIALOG", true);
        }
    }

    // カレンダー権限取得後に呼び出す
    private void syncCalendarPermissionGranted() {
        // Runs after both calendar permissions were granted under code 3. A negative
        // checkCalendarsExist result turns reading and display off and shows an error; otherwise
        // every shift is written to the device calendar through syncCalendarShifts with
        // Boolean.TRUE as handle, and the calendar state refreshes when done.
        PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", true);

        if (new ShiftDataDao(this).checkCalendarsExist() < 0) {
            PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", false);
            PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
            calendarToggle.setCheckedWithNoChangeEvent(false);

            DialogHelper2.showDialogWithMessageId(this, R.string.error_system_calendar_sync_title, R.string.error_system_calendar_sync_msg);
        } else {
            PreferenceHelper.putBooleanPreference(this, "KEY_READ_CALENDAR", true);
            PreferenceHelper.putBooleanPreference(this, "KEY_RELOAD_CALENDAR", true);

            taskManager.requestFlag(new WaitCallback<Boolean>() {
                @Override
                public boolean shouldRetry(Boolean which, Object handle) {
                    return syncCalendarShifts((Boolean) handle);
                }

                @Override
                public boolean onResult(Boolean which, Object handle) {
                    refreshCalendarState();
                    return false;
                }

                @Override
                public boolean handleFailure(int requestCode, Object handle) {
                    DialogHelper2.showDialogWithMessageId(MyShiftTopActivity.this, 0, R.string.msg_edit_group_dialog_syn_error);
                    return false;
                }

                @Override
                public void onDone(Object handle) {
                }
            }, Boolean.TRUE, true);
        }
    }

    /**
     * Dismisses the share tutorial under its SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2 key before
     * opening the share screen.
     */
    private void onShareClick(View view) {
        TutorialHelper.dismissTutorial(getApplicationContext(), shareLayout, "SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2");
        startActivity(new Intent(this, ShiftShareActivity.class));
    }

    private void onShareTutorialClick(View view) {
        TutorialHelper.dismissTutorial(getApplicationContext(), shareLayout, "SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2");
    }

    /**
     * Ends the agreement check at once when both termsFlag and privacyPolicyFlag are false, or
     * when the fetch did not succeed. Otherwise StatusDialog is shown, and its dismissal ends the
     * check through onDialogDismissed.
     */
    private void onLoginStatus(Result result) {
        if (result instanceof Result.Success) {
            Status status = (Status) ((Result.Success) result).data;
            if (!status.termsFlag && !status.privacyPolicyFlag) {
                finishLoginCheck();
            } else {
                FragmentHelper.show(getSupportFragmentManager(), StatusDialog.newInstance(status));
            }
        } else {
            finishLoginCheck();
        }
    }

    private void hideCalendarSwitch() {
        calendarToggle.setCheckedWithNoChangeEvent(false);
    }

    /**
     * A failed color fetch still loads groups; only cancellation stops here.
     */
    private void onOneShotColorResult(boolean linkOnly, Result result) {
        if (result instanceof Result.Success) {
            oneShotColorRepo.saveColor((String) ((Result.Success) result).data);
        } else if (result instanceof Result.Cancelled) {
            return;
        }
        loadGroups(linkOnly);
    }

    /**
     * Central click handler for the header, drawer and tutorial views registered in initViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Ignored while a header slide runs; otherwise the drawer toggles.
            case R.id.activity_common_header_action_button:
                if (drawerAnimating) {
                    return;
                }
                toggleDrawer();
                dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                break;

            case R.id.activity_my_shift_header_button:
                // 起動直後も考慮して保存値を読み直す
                calendarType = PreferenceHelper.getIntWithDefault(this, "CALENDAR_TYPE", 0);
                // Grid(0)←→List(1)
                if (calendarType == 0) {
                    // Switching to list also dismisses tutorial 1.
                    calendarType = 1;
                    ((ImageButton) view).setImageResource(R.drawable.selector_icon_switch_list);
                    dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                    dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                } else {
                    calendarType = 0;
                    ((ImageButton) view).setImageResource(R.drawable.selector_icon_switch_grid);
                }
                PreferenceHelper.putIntPreference(this, "CALENDAR_TYPE", calendarType);
                applyCalendarType(false);
                dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                break;

            case R.id.include_shift_top_content_shift_create_button:
            case R.id.include_shift_top_drawer_shiftmode_content_zero_create_button:
                if (!gridCalendar.isScrolling()) {
                    return;
                }
                openCreateShift();
                // Clearing SHOW_BALLOON2 hides the add-preference balloon through onBalloon2Pref.
                PreferenceHelper.putBooleanPreference(this, "SHOW_BALLOON2", false);
                break;

            case R.id.my_shift_header_shift_upload: {
                // 連打防止
                view.setEnabled(false);
                // The button works again after 500 ms; loadGroups and showLinkedShopDialog also
                // enable uploadText on their exits.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500L);
                AnalyticsTracker.trackActivityEvent(this, AnalyticsTracker.TrackingEvents.shiftUploadTouch);
                // fetchGroupsIfNeeded(true) leads to the linked-shop choice for a bulk request.
                fetchGroupsIfNeeded(true);
                dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                dismissTutorial("SHOW_BALLOON4", R.id.link_shop_tutorial_message4);
                break;
            }

            // drawerAnimating is set here and cleared by drawerAnimationListener when the header
            // slide ends, so taps during the slide do nothing.
            case R.id.my_shift_title_layout:
                AnalyticsTracker2.sendEvent(
                        ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                        TrackingEvent.DISPLAY_CALENDAR_SETTING.getValue(),
                        NotificationEvent.TOUCH.getValue(),
                        null);
                if (!drawerAnimating) {
                    drawerAnimating = true;
                    toggleHeader();
                }
                dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                break;

            case R.id.shift_tutorial_for_add_pref_shift:
                addPrefTutorial.setVisibility(View.GONE);
                PreferenceHelper.putBooleanPreference(this, "SHOW_BALLOON2", false);
                break;

            default:
                break;
        }
    }

    /**
     * A linked-only result with a DTO continues to shop selection; other results are ignored.
     */
    @Override
    public void onSubmitted(boolean linkedOnly, final GroupListDto resultDto) {
        if (linkedOnly && resultDto != null) {
            showLinkedShopDialog(resultDto);
        }
    }

    /**
     * Returning true consumes touches on the drawer content layout so they do not reach views
     * beneath it; other views keep default handling.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.include_shift_top_drawer_shiftmode_content_layout:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hides tutorial 2, scrolls a history of four or more rows back to the top, reserves the
     * drawer height in the list calendar, and shows the add-preference balloon when history exists
     * and SHOW_BALLOON2 is set.
     */
    @Override
    public void onDrawerOpened() {
        tutorialMessage2.setVisibility(View.INVISIBLE);
        if (historyAdapter.getCount() >= 4) {
            historyList.smoothScrollToPosition(0);
        }

        calendarType = PreferenceHelper.getIntWithDefault(this, "CALENDAR_TYPE", 0);
        if (1 == calendarType) {
            listCalendarAdapter.setFooterOffset2(drawer.getHeight());
        }
        if (historyAdapter.getCount() > 0
                && PreferenceHelper.getBooleanPreference(this, "SHOW_BALLOON2")) {
            // Set INVISIBLE first because showBlinkView fades in only invisible views.
            addPrefTutorial.setVisibility(View.INVISIBLE);
            showBlinkView(addPrefTutorial);
        }
    }

    /**
     * A grid height change repositions tutorial 1 without fading it in.
     */
    @Override
    public void onHeightChanged() {
        showTutorial1(Boolean.FALSE);
    }

    /**
     * Size of the default display in pixels, read through Display.getSize.
     */
    public Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Turns monthly group salary totals into all-day markers on each group's pay day. Years
     * failing isValidYear, blank pay days, zero totals and the noGroup entry are skipped. Codes
     * 99, 90 and 91 mean the month's last day; other values outside 1 to 28 are skipped. Example:
     * 25 gives day 25, 30 is skipped, 99 in a 30-day month gives day 30. Amounts above 999999 show
     * as 999999. Non-numeric year, month or day strings throw NumberFormatException.
     */
    public List<CalendarDto> buildSalaryCalendars() {
        List<CalendarDto> v = new ArrayList<CalendarDto>();
        List<SalarySumYearListDto> yearList = groupSalaryTotal.salarySumYearList;

        if (yearList == null) {
            return v;
        }
        for (SalarySumYearListDto year : yearList) {
            int y = Integer.parseInt(year.year);
            if (!ShiftCalendar.isValidYear(y)) {
                continue;
            }

            for (SalarySumMonthListDto month : year.salarySumMonthList) {
                // Months arrive 1-based and Calendar counts from 0.
                int m = Integer.parseInt(month.month) - 1;

                for (SalarySumGroupMonthListDto group : month.salarySumGroupMonthList) {
                    String pd = group.payDay;

                    if (StringUtils.isBlank(pd)) {
                        continue;
                    }
                    if (group.getSalarySumGroupMonth() == 0L) {
                        continue;
                    }
                    if ("noGroup".equals(group.groupId)) {
                        continue;
                    }

                    String shopNm = group.shopNm;
                    int day = Integer.parseInt(pd);
                    ShiftCalendar cal = ShiftCalendar.today();
                    // Day 1 is set first so getDaysInMonth reads the target month before the day
                    // is chosen.
                    cal.set(y, m, 1);

                    // 99/90/91 は月末払い
                    if (day == 99 || day == 90 || day == 91) {
                        day = cal.getDaysInMonth();
                    } else if (day <= 0 || day > 28) {
                        continue;
                    }

                    CalendarDto s = new CalendarDto();
                    cal.set(y, m, day, 0, 0, 0);
                    s.startDate = cal.getTime();
                    cal.set(y, m, day, 23, 59, 59);

                    s.endDate = cal.getTime();
                    s.calendarName = "";
                    s.place = shopNm;
                    s.memo = DisplayFormats.formatYen(this, group.getSalarySumGroupMonth() > 999999L ? 999999L : group.getSalarySumGroupMonth());
                    s.statusCode = "99";
                    s.title = "";
                    s.entryType = "1";
                    s.groupType = group.groupType;
                    v.add(s);
                }
            }
        }
        return v;
    }

    /**
     * One ShiftData per DTO; null input yields an empty list.
     */
    public List<ShiftData> toShiftData(List<CalendarDto> dtos) {
        List<ShiftData> v = new ArrayList<ShiftData>();

        if (dtos != null) {
            for (CalendarDto dto : dtos) {
                v.add(new ShiftData(dto));
            }
        }
        return v;
    }

    /**
     * Clears rotateSkipNext when toggleDrawer closed the drawer. Removes the footer space in list
     * mode or scrolls the grid back, shows tutorial 2 again when its flag is set, and hides the
     * add-preference balloon and stops its blink.
     */
    @Override
    public void onDrawerClosed() {
        if (rotateSkipNext) {
            rotateSkipNext = false;
        } else {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_around_center_point);

            rotateAnimation.setFillAfter(true);
        }

        if (1 == calendarType) {
            listCalendarAdapter.setFooterOffset2(0);
        } else {
            gridCalendar.scrollBackToOffset();
        }

        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2")) {
            tutorialMessage2.setVisibility(View.VISIBLE);
        }
        if (addPrefTutorial != null && addPrefTutorial.getVisibility() == View.VISIBLE) {
            addPrefTutorial.setVisibility(View.GONE);
            addPrefTutorial.findViewById(R.id.tutorial_blink_view).clearAnimation();
        }
    }

    /**
     * A chosen date updates only the drawer header and dismisses balloon 1.
     */
    @Override
    public void onDateChosen(ShiftCalendar date) {
        showDateHeader(date);
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Ignored during the agreement check and for three seconds after each refresh; otherwise asks
     * whether to delete the shift.
     */
    @Override
    public void onShiftSelected(ShiftData shift) {
        if (loginInProgress) {
            return;
        }
        if (tutorialReady) {
            confirmDeleteShift(shift);
            dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
        }
    }

    /**
     * Returns a new ShiftCalendar built from the current selection: in list mode overrideDate, or
     * the pager adapter's date when that is null; in grid mode the grid's selected day. Callers
     * such as updateCalendarRange change the returned object.
     */
    public ShiftCalendar getSelectedDate() {
        ShiftCalendar selectedDate;
        if (1 == calendarType) {
            selectedDate = overrideDate;
            if (selectedDate == null) {
                selectedDate = listCalendarAdapter.getSelectedDate();
            }
        } else {
            selectedDate = gridCalendar.getSelectDay();
        }
        return new ShiftCalendar(selectedDate);
    }

    /**
     * Updates the drawer header, toggles the drawer and selects the date on the grid, all gated by
     * gridCalendar.isScrolling().
     */
    @Override
    public void onDateSelected(ShiftCalendar date) {
        if (!gridCalendar.isScrolling()) {
            return;
        }
        showDateHeader(date);
        toggleDrawer();
        gridCalendar.selectDay(date);
        dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Keeps the grid selection in step with the list view while it scrolls.
     */
    @Override
    public void onDateScrolled(ShiftCalendar date) {
        gridCalendar.selectDay(date);
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Grid callback. Clears the history adapter's first marked position, updates the drawer header
     * and list view, and, when the drawer is open and flag is false, scrolls the grid so the day
     * stays clear of the drawer.
     */
    @Override
    public void onDaySelected(ShiftCalendar date, boolean flag) {
        historyAdapter.removeFirstPosition();
        historyAdapter.notifyDataSetChanged();
        showDateHeader(date);
        listCalendar.setSelectDate(date);
        if (drawer.isOpened() && !flag) {
            scrollDrawerToDate(date);
        }
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    // チュートリアル1の表示ポジション
    private void showTutorial1(Boolean isLoaded) {
        // Places tutorial 1 with topMargin = grid height - balloon height + padding, where padding
        // is 40 plus the date header height when present. Example: grid 900, balloon 120, header
        // 60 gives 900 - 120 + 100 = 880. Only isLoaded fades it in and sends its display event,
        // which goes out while KEY_TUTORIAL1_ANALYTICS is unset.
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1")) {
            int gridHeight = gridCalendar.getHeight();
            int tutorialHeight = tutorialMessage1.getHeight();
            View header = findViewById(R.id.my_shift_calendar_list_date_layout);
            int pad = header != null ? 40 + header.getHeight() : 40;

            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) tutorialMessage1.getLayoutParams();
            layout.topMargin = gridHeight - tutorialHeight + pad;
            tutorialMessage1.setLayoutParams(layout);

            if (isLoaded) {
                showBlinkView(tutorialMessage1);
                if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1_ANALYTICS")) {
                    AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                            TrackingEvent.DISPLAY_TUTORIAL.getValue(), NotificationEvent.DISPLAYED.getValue(),
                            TrackingEvent2.INPUT_SHIFT.getValue(), null);
                    PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1_ANALYTICS", true);
                }
            }
        }
    }

    /**
     * Grid mode sets bottomMargin = screen height - height - grid height - 180; list mode uses a
     * fixed 300. Example: 1920 - 200 - 900 - 180 = 640. Nothing changes while SHOW_BALLOON1 is
     * off.
     */
    private void positionBalloon1(int height) {
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON1")) {
            if (calendarType == 0) {
                ViewGroup.MarginLayoutParams tutorialLayout = (ViewGroup.MarginLayoutParams) linkShopTutorial1.getLayoutParams();
                tutorialLayout.bottomMargin = getScreenSize(this).y - height - gridCalendar.getHeight() - 180;
                linkShopTutorial1.setLayoutParams(tutorialLayout);
            } else {
                ViewGroup.MarginLayoutParams tutorialLayout = (ViewGroup.MarginLayoutParams) linkShopTutorial1.getLayoutParams();
                tutorialLayout.bottomMargin = 300;
                linkShopTutorial1.setLayoutParams(tutorialLayout);
            }

            linkShopTutorial1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                }
            });
        }
    }

    /**
     * After a grid scroll ends, the drawer header, title, overrideDate and list view follow the
     * date, and moving into another month may shift the sync window.
     */
    @Override
    public void onScrollSettled(ShiftCalendar date) {
        showDateHeader(date);
        showSelectedDate(date);
        listCalendar.setSelectDate(date);
        updateCalendarRange();
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Receives the query started by refreshShiftList. The grid gets all shifts and the list view
     * those on the selected day; a null list leaves both as they were. Tutorial 1 is set up here
     * while balloon 1 is off, and groups load when GROUP_COLOR has never been stored.
     */
    @Override
    public void onLoaded(int position, List<ShiftData> shifts) {
        if (shifts != null) {
            gridCalendar.setShiftData(shifts);

            List<ShiftData> shiftInList = new ArrayList<>();
            for (ShiftData shiftData : shifts) {
                // Dates are compared as formatted strings, so only the day matters, not the time.
                if (DateUtils.formatDateJapanese(shiftData.startTime).equals(DateUtils.formatDateJapanese(getSelectedDate().getTime()))) {
                    shiftInList.add(shiftData);
                }
            }
            listCalendar.setShiftData(shiftInList);
        }

        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1")
                && !PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON1")) {

            float fontScale = getResources().getConfiguration().fontScale;
            if (tutorialMessage1 != null) {
                TextView text = (TextView) tutorialMessage1.findViewById(R.id.tutorial_message1_text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small) / fontScale);
            }

            findViewById(R.id.tutorial_message_balloon1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                }
            });
            showTutorial1(Boolean.TRUE);
        }

        if (!PreferenceHelper.hasStoredKey(getApplicationContext(), "GROUP_COLOR")) {
            fetchGroupsIfNeeded(false);
        }
    }

    /**
     * Sends the launch intent, its extras and the saved state as text in one recorded exception;
     * onCreate calls it when no current tab is found.
     */
    private void reportCrash(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String txt = "\n[Intent]\n" + DebugDump.dumpIntent(intent);
        txt += "\n[Bundle(Intent)]\n" + bundleToString(bundle);
        txt += "\n[Bundle(saveInstanceState)]\n" + bundleToString(savedInstanceState);
        FirebaseCrashlytics.getInstance().recordException(new Exception(txt));
    }

    /**
     * Recorded when the latest unfinished shift has an empty id, which keeps it out of the log
     * check.
     */
    private void reportEmptySftId() {
        FirebaseCrashlytics.getInstance().recordException(new Exception("[ShiftData] sftId is empty"));
    }

    /**
     * Reacts to SHOW_BALLOON1 changes on the next message. Turned on, it refreshes the list view,
     * hides tutorial 1 and shows balloon 1 sized from the list view; turned off, a shown balloon
     * fades out.
     */
    private void onBalloon1Pref(String key) {
        if ("SHOW_BALLOON1".equals(key)) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON1")) {
                        listCalendar.refreshCalendarState();
                        linkShopTutorial1 = findViewById(R.id.link_shop_tutorial_message1);
                        dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                        showBalloon1(listCalendar.getHeight());
                    } else if (linkShopTutorial1.isShown()) {
                        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                    }
                }
            });
        }
    }

    /**
     * Reacts to KEY_EXIST_LINKED_SHOP changes on the next message. Linked: the upload button and
     * pre-submission row show, and the pre-submission list is forced on with a reload. Not linked,
     * after a cancelled link or not: the upload button hides, the row stays only while unsynced
     * shifts exist, and shifts reload when the list is on. The switch and tutorial 2 margin are
     * updated last.
     */
    private void onLinkedShopPref(final SharedPreferences prefs, String key) {
        if ("KEY_EXIST_LINKED_SHOP".equals(key)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    LinearLayout prefListUploadLayout = (LinearLayout) findViewById(R.id.activity_my_shift_top_layout_pref_list_setting);
                    TextView uploadText = (TextView) findViewById(R.id.my_shift_header_shift_upload);
                    if (prefs.getBoolean("KEY_EXIST_LINKED_SHOP", false)) {
                        prefListUploadLayout.setVisibility(View.VISIBLE);
                        uploadText.setVisibility(View.VISIBLE);
                        prefListUploadLayout.setVisibility(View.VISIBLE);
                        if (!PreferenceHelper.getBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST")) {
                            PreferenceHelper.putBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST", true);
                            refreshShiftList();
                        }
                    } else if (prefs.getBoolean("EXIST_LINK_CANCELLED_SHOP", false)) {
                        if (shiftDataDao.countUnsynced() > 0) {
                            prefListUploadLayout.setVisibility(View.VISIBLE);
                        } else {
                            prefListUploadLayout.setVisibility(View.GONE);
                        }
                        uploadText.setVisibility(View.INVISIBLE);
                        if (PreferenceHelper.getBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST")) {
                            refreshShiftList();
                        }
                    } else {
                        if (shiftDataDao.countUnsynced() > 0) {
                            prefListUploadLayout.setVisibility(View.VISIBLE);
                        } else {
                            prefListUploadLayout.setVisibility(View.GONE);
                        }
                        uploadText.setVisibility(View.INVISIBLE);
                        if (PreferenceHelper.getBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST")) {
                            refreshShiftList();
                        }
                    }

                    if (prefListToggle != null) {
                        prefListToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanPreference(MyShiftTopActivity.this, "KEY_DISPLAY_PREF_LIST"));
                    }
                    TutorialHelper.adjustTutorialMargin(MyShiftTopActivity.this, tutorialMessage2);
                }
            });
        }
    }

    /**
     * Hides the add-preference balloon once SHOW_BALLOON2 turns off, as the create button and
     * balloon tap do.
     */
    private void onBalloon2Pref(String key) {
        if ("SHOW_BALLOON2".equals(key)) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_BALLOON2")) {
                        addPrefTutorial.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Turning SHOW_WALK_THROUGH on closes the drawer and shows a new walkthrough on the next
     * message; turning it off does nothing here.
     */
    private void onWalkThroughPref(String key) {
        if ("SHOW_WALK_THROUGH".equals(key)
                && PreferenceHelper.getBooleanPreference(getApplicationContext(), "SHOW_WALK_THROUGH")) {
            if (drawer.isOpened()) {
                drawer.close();
            }

            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    new WalkThroughFragment().show(getSupportFragmentManager(), "");
                }
            });
        }
    }

    /**
     * ShiftCalendar.splitByDay may return several entries for one source; all are kept in source
     * order.
     */
    private List<CalendarDto> expandCalendarDtos(List<CalendarDto> sources) {
        List<CalendarDto> dtos = new ArrayList<CalendarDto>();

        for (CalendarDto src : sources) {
            dtos.addAll(ShiftCalendar.splitByDay(src));
        }
        return dtos;
    }

    private void loadPrivateShifts() {
        // Device-calendar entries are loaded only when display is on and all other conditions
        // hold. Otherwise they are cleared and KEY_DISP_CALENDAR is reset.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_DISP_CALENDAR")
                && !PreferenceHelper.getBooleanPreference(this, "KEY_SEND_PRIVATE") && DialogHelper.isLoggedIn(this)
                && AppUtils.isStartGuideDone(this)) {
            taskManager.requestFlag(syncCallback, Boolean.FALSE, false);
        } else {
            clearPrivateShifts();
        }
    }

    /**
     * Syncs the device-calendar switch with stored flags, then loads or clears entries;
     * updateCalendarRangeState may reset KEY_DISP_CALENDAR, which loadPrivateShifts reads, so the
     * order matters.
     */
    private void refreshCalendarState() {
        updateCalendarRangeState();
        loadPrivateShifts();
    }

    /**
     * Writes month, day and the weekday from getDayOfWeekJa to the drawer header.
     */
    public void showDateHeader(ShiftCalendar date) {
        drawerMonthText.setText(String.valueOf(date.getMonth()));
        drawerDayText.setText(String.valueOf(date.getDayOfMonth()));
        drawerWeekText.setText(getString(R.string.week_title, date.getDayOfWeekJa()));
    }

    // 端末カレンダー表示スイッチを保存値に合わせる
    private void updateCalendarRangeState() {
        // KEY_DISP_CALENDAR stays on only while KEY_READ_CALENDAR is true; otherwise the switch
        // and the flag both go off.
        if (PreferenceHelper.getBooleanPreference(this, "KEY_READ_CALENDAR")) {
            if (PreferenceHelper.getBooleanPreference(this, "KEY_DISP_CALENDAR")) {
                calendarToggle.setCheckedWithNoChangeEvent(true);
                PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", true);
            } else {
                calendarToggle.setCheckedWithNoChangeEvent(false);
                PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
            }
        } else {
            calendarToggle.setCheckedWithNoChangeEvent(false);
            PreferenceHelper.putBooleanPreference(this, "KEY_DISP_CALENDAR", false);
        }
    }

    /**
     * When paydays should show, posts the salary load to backgroundHandler, a Handler made on the
     * creating thread in onCreate. A failed load redraws from the last DTOs; a success stores them
     * and, once salarySumAll is positive, moves the salary tutorial from step 2_1 to 2_2 and shows
     * it while the drawer is closed. When paydays should not show, they are cleared.
     */
    private void refreshPaydays() {
        if (AppUtils.shouldShowPayday(this)) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    groupSalaryLoader.load(new GroupSalaryLoader.Callback() {
                        @Override
                        public void onFailure() {
                            updatePaydays();
                        }

                        @Override
                        public void onLoaded(GroupSalaryBundle bundle) {
                            GroupSalaryTotalDto dto = bundle.getGroupSalaryTotalDto();
                            applySalaryTotals(dto, bundle.getNoGroupSalaryListResponseDto());
                            String salarySumAll = dto.salarySumAll;
                            if (salarySumAll != null) {
                                // salarySumAll must be a decimal integer within int range, or
                                // parseInt throws.
                                salarySumValue = Integer.parseInt(salarySumAll);
                                if (salarySumValue > 0
                                        && PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_1")) {
                                    PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2", true);
                                    PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_1", false);
                                    PreferenceHelper.putBooleanPreference(getApplicationContext(), "SALARY_CALCULATOR_FIRST_ANIMATION", true);
                                }
                                if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2")
                                        && !drawer.isOpened()) {
                                    TutorialHelper.adjustTutorialMargin(MyShiftTopActivity.this, tutorialMessage2);
                                    TutorialHelper.showTutorial(tutorialMessage2);
                                    if (!adjustLogSent) {
                                        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                                                TrackingEvent.DISPLAY_TUTORIAL.getValue(), NotificationEvent.DISPLAYED.getValue(),
                                                TrackingEvent2.GOTO_COMPUTE_SALARY_SCREEN.getValue(), null);
                                        adjustLogSent = true;
                                    }
                                    dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            clearPaydays();
        }
    }

    /**
     * Handles three groups of request codes: 3 for read and write calendar from loadHolidays, 2
     * for read calendar from requestReadCalendar, and 11 to 13, whose grants are rebroadcast as
     * DialogShiftLog share intents.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result, which the platform reports for an interrupted request, counts as one
        // denial, so grantResults[0] exists below.
        if (grantResults.length == 0) {
            grantResults = new int[] { PackageManager.PERMISSION_DENIED };
        }

        if (requestCode == 3) {
            // The permission layout hides and the prompt counts as shown whatever the outcome; any
            // single denial counts as failure and turns every calendar flag off.
            PreferenceHelper.putBooleanPreference(this, "CALENDAR_PERMISSION_DIALOG_DISPLAYED", true);
            findViewById(R.id.my_shift_top_calendar_permission_layout).setVisibility(View.GONE);
            showCalendarPermissionIfNeeded();

            boolean success = true;
            for (int permission : grantResults) {
                if (permission == PackageManager.PERMISSION_DENIED) {
                    success = false;
                }
            }
            if (success) {
                if (PreferenceHelper.getBooleanPreference(this, "KEY_NEED_SYNC_FLAG")) {
                    startSynchronize();
                }
                // Posted so the calendar sync starts after this callback returns.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncCalendarPermissionGranted();
                    }
                });
            } else {
                resetCalendarPrefs();
            }

            AnalyticsTracker2.sendApprovalEvent(
                    ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                    TrackingEvent.CALENDAR_APPROVAL.getValue(),
                    grantResults);

            return;
        }

        // For code 2, a grant opens the consent dialog and a denial turns the calendar flags off.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode != 2) {
                switch (requestCode) {
                    case 11:
                        sendBroadcast(new Intent("jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_TWITTER"));
                        break;
                    case 12:
                        sendBroadcast(new Intent("jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_LINE"));
                        break;
                    case 13:
                        sendBroadcast(new Intent("jp.co.solnevan.shiftboard.view.DialogShiftLog.INTENT_START_INSTAGRAM"));
                        break;
                    default:
                        break;
                }
            } else {
                AnalyticsTracker2.sendApprovalEvent(
                        ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                        TrackingEvent.DEVICE_CAL_APPROVAL_AFTER_DISP_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                        grantResults);
                showReadCalendarDialog();
            }
        } else if (requestCode == 2) {
            AnalyticsTracker2.sendApprovalEvent(
                    ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                    TrackingEvent.DEVICE_CAL_APPROVAL_AFTER_DISP_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                    grantResults);
            resetCalendarPrefs();
        }
    }

    /**
     * Code 1001 with RESULT_OK adds the created shift and reloads paydays; 1010 with
     * RESULT_CANCELED sends the finish broadcast and closes this screen; other codes, including
     * 1000 and 1999, take no action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1001) {
            if (requestCode == 1010 && resultCode == RESULT_CANCELED) {
                AppUtils.sendFinishBroadcastWithTab(this);
                finish();
            }
        } else if (resultCode == RESULT_OK) {
            onShiftCreated(data);
            refreshPaydays();
        }
    }

    /**
     * Sends the tab finish broadcast before the default back handling.
     */
    @Override
    public void onBackPressed() {
        AppUtils.sendFinishBroadcastWithTab(this);
        super.onBackPressed();
    }

    /**
     * StatusDialog dismissal ends the agreement check.
     */
    @Override
    public void onDialogDismissed() {
        finishLoginCheck();
    }

    /**
     * Sets up the screen in an order later steps rely on: views first, then the tab, the restart
     * redirect, launch extras, the default pre-submission flag, an optional calendar sync,
     * handlers, the sync manager, the stored calendar mode and the DAO used by header and
     * preference code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFailed = false;
        // Outside the valid date range a dialog is shown and its OK closes the screen. initFailed
        // makes onResume return before touching views that were never set up.
        if (!DialogHelper.isDateInValidRange()) {
            initFailed = true;
            DialogHelper.showInvalidDateDialog(this);
            return;
        }
        initViews();
        // A missing tab is reported together with the intent and saved state.
        if ((tabDto = getCurrentTab()) == null) {
            reportCrash(savedInstanceState);
        }
        if (tabDto.notified) {
            AppUtils.sendFinishBroadcastWithTab(this);
        }
        tabDto.clearFlags();
        Intent intent = getIntent();
        // A restart request leaves for the pre-login screen before launch extras are read.
        if (intent.getBooleanExtra("shiftboard.KEY_RESTART_APP", false)) {
            startActivity(new Intent(this, BeforeLoginTopActivity.class));
            finish();
            return;
        }
        handleIntentExtras(intent);
        // KEY_DISPLAY_PREF_LIST is set on only when no value is stored; a stored false is kept.
        if (!PreferenceHelper.hasStoredKey(this, "KEY_DISPLAY_PREF_LIST")) {
            PreferenceHelper.putBooleanPreference(this, "KEY_DISPLAY_PREF_LIST", true);
        }
        // With both calendar permissions and a pending sync flag, the synchronize screen opens
        // first and the next resume skips the full refresh.
        if (DialogHelper.hasPermission(this, "android.permission.READ_CALENDAR")
                && DialogHelper.hasPermission(this, "android.permission.WRITE_CALENDAR")
                && PreferenceHelper.getBooleanPreference(this, "KEY_NEED_SYNC_FLAG")) {
            startSynchronize();
            skipResume = true;
        }
        uiHandler = new Handler();
        backgroundHandler = new Handler();
        initSyncManager();
        // true makes a stored grid mode leave the inflated layout as it is.
        applyCalendarType(true);
        showSelectedDate(new ShiftCalendar());
        shiftDataDao = new ShiftDataDao(this);
        AppUtils.setupMainScreen(this);
        saveJobQuickerShareId();
        AnalyticsManager.getInstance().sendUserProperties();
    }

    /**
     * Returns right after super when onCreate stopped early. Both calendar permissions mark the
     * permission prompt as shown. Without skipResume, the agreement status is fetched and
     * refreshScreen waits for finishLoginCheck; a check already running makes this resume return;
     * with skipResume the screen refreshes directly.
     */
    @Override
    protected void onResume() {
        // Set before super.onResume: 1000 ms while skipResume is set, otherwise 300 ms.
        getTabHost().transitionDuration = skipResume ? 1000L : 300L;
        super.onResume();
        if (initFailed) {
            return;
        }

        if (DialogHelper.hasPermission(this, "android.permission.READ_CALENDAR")
                && DialogHelper.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
            PreferenceHelper.putBooleanPreference(this, "CALENDAR_PERMISSION_DIALOG_DISPLAYED", true);
        }

        if (!skipResume && !loginInProgress) {
            loginInProgress = true;
            agreeRecordRepo.fetchAgreeStatus(this)
                    .observe(this, result -> onLoginStatus(result));
        } else if (loginInProgress) {
            return;
        } else {
            refreshScreen();
        }
    }

    /**
     * The current tab is saved under TabDto's canonical name.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(TabDto.class.getCanonicalName(), tabDto);
        super.onSaveInstanceState(outState);
    }

    /**
     * Turns the device-calendar switch on when display is stored as on, without firing
     * onCheckedChanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PreferenceHelper.getBooleanPreference(this, "KEY_DISP_CALENDAR")) {
            if (calendarToggle != null) {
                calendarToggle.setCheckedWithNoChangeEvent(true);
            }
        }
    }

    /**
     * Undoes what resume set up: closes the drawer, unregisters the listener from refreshScreen,
     * cancels and drops the sync manager so the next updateCalendarRange builds a new one, and
     * dismisses the group dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (drawer != null && drawer.isOpened()) {
            drawer.close();
        }

        if (prefChangeListener != null) {
            SharedPreferences pref = getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
            // A failed unregister is only recorded, so pausing continues.
            try {
                pref.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (shiftSyncManager != null) {
            shiftSyncManager.cancelSync();
            shiftSyncManager = null;
        }
        if (groupDialog != null) {
            groupDialog.dismiss();
            groupDialog = null;
        }
    }

    /**
     * Hides the lower header and deselects the mode button when the header was open, and hides
     * tutorial 2; refreshScreen or onDrawerClosed bring it back when its flag is set.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (ViewHelper.isVisibleById(this, R.id.activity_shift_top_header_title_lower_layout)) {
            ViewHelper.setVisibilityById(this, R.id.activity_shift_top_header_title_lower_layout, View.GONE);
            if (calendarTypeButton != null) {
                calendarTypeButton.setSelected(false);
            }
        }
        tutorialMessage2.setVisibility(View.INVISIBLE);
    }

    /**
     * The device-calendar switch turning on starts the permission and consent flow, and turning
     * off clears entries at once. The pre-submission switch stores its state and reloads shifts,
     * refreshing the pager in list mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.activity_calendar_setting_disp_calender_toggle:
                if (isChecked) {
                    requestReadCalendar();
                    dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
                } else {
                    clearPrivateShifts();

                    AnalyticsTracker2.sendEventWithMap(
                            ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                            TrackingEvent.TOGGLE_DISPLAY_SCHEDULE_FROM_DEVICE_CALENDAR_ON_MY_SHIFT.getValue(),
                            NotificationEvent.TOUCH.getValue(),
                            TrackingEvent2.FALSE.getValue(),
                            null);
                }
                break;
            case R.id.include_header_title_lower_upload_shift:
                PreferenceHelper.putBooleanPreference(this, "KEY_DISPLAY_PREF_LIST", isChecked);
                refreshShiftList();

                if (1 == calendarType) {
                    listCalendarAdapter.showDatePicker(this);
                    listCalendarAdapter.refreshViews(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.include_shift_top_content_shift_history_listview == parent.getId()) {
            // A row already in the adapter's selection is not added again. See the delayed
            // removeFirstPosition in saveShiftDetail.
            if (historyAdapter.containsPosition(position)) {
                return;
            }
            // Marking the row before saving lets onResult and onDaySelected clear it later with
            // removeFirstPosition.
            historyAdapter.addPosition(position);
            saveShiftDetail(historyAdapter.getItem(position));
        }
    }

    /**
     * Long presses on history rows are consumed in every case, and during the agreement check
     * nothing else happens; other lists return false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (R.id.include_shift_top_content_shift_history_listview == parent.getId()) {
            if (loginInProgress) {
                return true;
            }
            confirmDeleteHistory(R.string.dialog_shift_history_delete_title,
                    R.string.dialog_shift_history_delete_message, position);
            return true;
        }
        return false;
    }

    /**
     * Opens the campaign in the web view with page key 7 and the DTO under NoticeCampaignDto's
     * class name.
     */
    @Override
    public void onDetailRequested(NoticeCampaignDto dto) {
        Intent intent = new Intent(this, SBWebViewActivity.class);
        intent.putExtra(NoticeCampaignDto.class.getName(), dto);
        intent.putExtra("shiftboard.KEY_WEB_VIEW_KIND_SDS", true);
        intent.putExtra("sb_webview_intent_key", 7);
        startActivity(intent);
    }

    @Override
    public void onHeaderDateChanged(ShiftCalendar date) {
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Balloon 1 follows the reported height through showBalloon1.
     */
    @Override
    public void onBalloonHeightChanged(int height) {
        showBalloon1(height);
    }

    /**
     * The JqTabTutorialDialogFragment callbacks log touch events; only onOkClick also opens a tab.
     */
    @Override
    public void onCloseTextClick(JqTabTutorialDialogFragment jqTabTutorialFragment) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.JOB_QUICKER_TUTORIAL_CLOSE_BTN.getValue(),
                NotificationEvent.TOUCH.getValue(),
                null,
                null);
    }

    @Override
    public void onCloseIconClick(JqTabTutorialDialogFragment jqTabTutorialFragment) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.JOB_QUICKER_TUTORIAL_CROSS_BTN.getValue(),
                NotificationEvent.TOUCH.getValue(),
                null,
                null);
    }

    /**
     * Confirms removal of a shift pressed on the calendar. A shift without shiftId is looked up by
     * createTimeLong and the stored row is used when found. CalendarSyncHelper.saveShift does the
     * work; when it reports done, the log check, paydays, week type and shift list refresh.
     */
    private void confirmDeleteShift(final ShiftData shift) {
        AlertDialog confDialog = DialogHelper.createConfirmDialogBuilder(this, R.string.msg_shift_edit_delete_shift_cofirm_title,
                R.string.msg_shift_edit_delete_shift_cofirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        AnalyticsTracker.trackActivityEvent(MyShiftTopActivity.this,
                                AnalyticsTracker.TrackingEvents.shiftDeleteEasyTouch);

                        CalendarShiftStore dao = new ShiftDataDao(MyShiftTopActivity.this);
                        final ShiftData savedData = TextUtils.isEmpty(shift.shiftId) ?
                                dao.findByCreateTime(shift.createTimeLong) :
                                null;
                        CalendarSyncHelper.saveShift(MyShiftTopActivity.this,
                                savedData == null ? shift : savedData, mainHandler, new CalendarSyncHelper.Callback() {
                                    @Override
                                    public void onDone() {
                                        checkShiftLogDialog();
                                        refreshPaydays();
                                        gridCalendar.setWeekType(calendarWeekType());
                                        refreshShiftList();
                                    }
                                });
                    }
                },
                null).create();
        // Outside taps do not close the confirmation.
        confDialog.setCanceledOnTouchOutside(false);
        confDialog.show();
    }

    /**
     * Inflates the layout and binds the views and listeners the rest of the activity uses, so it
     * must run before applyCalendarType and any refresh. The upload text size is divided by
     * fontScale.
     */
    private void initViews() {
        setContentView(R.layout.activity_my_shift_top);
        float fontScale = getResources().getConfiguration().fontScale;

        findViewById(R.id.my_shift_title_layout).setOnClickListener(this);
        yearNumText = (TextView) findViewById(R.id.my_shift_title_year_num);
        monthNumText = (TextView) findViewById(R.id.my_shift_title_month_num);
        calendarTypeButton = findViewById(R.id.activity_my_shift_header_button);
        calendarTypeButton.setOnClickListener(this);

        uploadText = (TextView) findViewById(R.id.my_shift_header_shift_upload);
        uploadText.setOnClickListener(this);
        uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium) / fontScale);

        findViewById(R.id.activity_my_shift_share_button).setOnClickListener(view -> onShareClick(view));
        shareLayout = findViewById(R.id.activity_my_shift_share_layout);
        shareLayout.setOnClickListener(view -> onShareTutorialClick(view));

        gridLayout = (LinearLayout) findViewById(R.id.my_shift_grid_calendar_layout);
        gridCalendar = (CalendarView) findViewById(R.id.activity_my_shift_calendarview);
        gridCalendar.setOnCalendarViewListener(this);
        listCalendar = (CalendarListView) findViewById(R.id.activity_my_shift_calendarlistview);
        listCalendar.setOnCalendarListViewListener(this);

        listLayout = (LinearLayout) findViewById(R.id.my_shift_list_calendar_layout);
        viewPager = (ViewPager) findViewById(R.id.fragment_list_calendar_viewpager);
        listCalendarAdapter = new ShiftCalendarAdapter2(this);
        listCalendarAdapter.setDateListener(this);
        viewPager.setAdapter(listCalendarAdapter);
        viewPager.setCurrentItem(listCalendarAdapter.getCurrentPosition());
        // On each page change, runs on the UI thread once the page view exists. Unless
        // skipDateSync is set, the selection moves to day 1 of the new month or to today for the
        // current month; then the title, footer, drawer header and adapter lists update,
        // device-calendar entries reload and the sync window may move.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listCalendarAdapter.getCalendarView(position) != null) {
                            listCalendarAdapter.onPageSelected(position);
                            ShiftCalendar selectedDate = listCalendarAdapter.getSelectedDate();
                            // Example: paging to the month after the current one selects its day
                            // 1; paging back to the current month selects today.
                            ShiftCalendar currentDate = new ShiftCalendar();

                            if (!skipDateSync) {
                                if (!selectedDate.isSameMonthNullSafe(currentDate)) {
                                    selectedDate.setDayOfMonth(1);
                                    listCalendarAdapter.setSelectedDate(selectedDate);
                                } else {
                                    selectedDate.copyDate(currentDate);
                                    listCalendarAdapter.setSelectedDate(selectedDate);
                                }
                            }
                            // Cleared after one use, so only the page change caused by
                            // applyCalendarType keeps its date.
                            skipDateSync = false;
                            showSelectedDate(selectedDate);
                            if (drawer.isOpened()) {
                                listCalendarAdapter.setFooterOffset2(drawer.getHeight());
                                if (selectedDate.isSameMonthNullSafe(currentDate)) {
                                    showDateHeader(currentDate);
                                } else {
                                    showDateHeader(selectedDate);
                                }
                            } else {
                                listCalendarAdapter.setFooterOffset2(0);
                            }
                            listCalendarAdapter.showDatePicker(MyShiftTopActivity.this);
                            listCalendarAdapter.setPrivateList2(privateShifts);
                            listCalendarAdapter.setPaydayData2(paydayShifts);
                            listCalendarAdapter.refreshViews(true);
                            refreshCalendarState();
                            updateCalendarRange();
                            dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        drawer = (SBSlidingDrawer) findViewById(R.id.include_shift_top_drawer_shiftmode_drawer);
        drawer.setOnDrawerListener(this);
        drawerMonthText = (TextView) findViewById(R.id.include_shift_top_drawer_shiftmode_month_text);
        drawerDayText = (TextView) findViewById(R.id.include_shift_top_drawer_shiftmode_day_text);
        drawerWeekText = (TextView) findViewById(R.id.include_shift_top_drawer_shiftmode_week_text);
        drawerHistoryText = (TextView) findViewById(R.id.include_shift_top_drawer_shiftmode_history_text);
        // historyShifts is handed to the adapter here; showShiftHistory later refills that same
        // field.
        historyAdapter = new ShiftHistoryAdapter(this, historyShifts);
        historyList = (ListView) findViewById(R.id.include_shift_top_content_shift_history_listview);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);

        zeroCreateButton = findViewById(R.id.include_shift_top_drawer_shiftmode_content_zero_create_button);
        zeroCreateButton.setOnClickListener(this);
        noZeroLayout = findViewById(R.id.include_shift_top_drawer_shiftmode_content_no_zero_layout);
        ViewHelper.setOnClickById(this, R.id.include_shift_top_content_shift_create_button, this);
        ViewHelper.setOnClickById(this, R.id.activity_common_header_title_text, this);
        addPrefTutorial = findViewById(R.id.shift_tutorial_for_add_pref_shift);
        addPrefTutorial.setOnClickListener(this);
        addPrefTutorial.setVisibility(View.GONE);
        ViewHelper.setOnTouchById(this, R.id.include_shift_top_drawer_shiftmode_content_layout, this);
        // Both switches report to onCheckedChanged; code that syncs them to preferences uses
        // setCheckedWithNoChangeEvent so those handlers stay quiet.
        prefListToggle = (SBSlideButton) ViewHelper.setOnCheckedListenerById(this,
                R.id.include_header_title_lower_upload_shift, this);
        calendarToggle = (SBSlideButton) ViewHelper.setOnCheckedListenerById(this,
                R.id.activity_calendar_setting_disp_calender_toggle, this);

        tutorialMessage1 = findViewById(R.id.tutorial_message1);
        tutorialMessage2 = findViewById(R.id.tutorial_message2);
        TutorialHelper.setupTutorial(tutorialMessage2);
    }

    /**
     * Collapses the lower header if it is visible, then ignores calls while the drawer is closing.
     * Open: marks rotateSkipNext, closes the drawer and scrolls the grid back. Closed: fills
     * history from the repository, updates the drawer header, opens the drawer and scrolls the
     * grid so the selected day stays clear of it.
     */
    private void toggleDrawer() {

        if (ViewHelper.isVisibleById(this, R.id.activity_shift_top_header_title_lower_layout)) {
            showHeaderLower();
        }

        if (drawer.isClosing()) {
            return;
        } else if (drawer.isOpened()) {
            rotateSkipNext = true;
            Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_around_center_point);
            rotateAnimation.setFillAfter(true);

            drawer.toggle();

            gridCalendar.scrollBackToOffset();
        } else {
            List<ShiftData> shiftDataList = ShiftRepositoryImpl.getInstance()
                    .getShiftData();

            showDateHeader(getSelectedDate());
            showShiftHistory(shiftDataList);
            // With four or more rows, row 1 is selected, else row 0.
            if (historyAdapter.getCount() >= 4) {
                historyList.setSelection(1);
            } else {
                historyList.setSelection(0);
            }

            AnimationUtils
                    .loadAnimation(this, R.anim.rotate_around_center_point_reverse)
                    .setFillAfter(true);
            drawer.open();
            scrollDrawerToDate(getSelectedDate());
            AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                    TrackingEvent.SHIFT_REGISTRATION.getValue(),
                    NotificationEvent.TOUCH.getValue(),
                    TrackingEvent2.SHOW_SHIFT_REGISTRATION_ACTION_SHEET.getValue(),
                    null);
        }
    }

    @Override
    public void onDismissed(JqTabTutorialDialogFragment jobTimeLimitDialog) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.JOB_QUICKER_TUTORIAL_DEVICE_BACK_BTN.getValue(),
                NotificationEvent.TOUCH.getValue(),
                null,
                null);
    }

    @Override
    public void onOkClick(JqTabTutorialDialogFragment jobTimeLimitDialog) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_009_MY_SHIFT.getLabel(),
                TrackingEvent.JOB_QUICKER_TUTORIAL_OPEN_BTN.getValue(),
                NotificationEvent.TOUCH.getValue(),
                null,
                null);
        ActivityUtil.startJqTab(this);
    }

    /**
     * Tapping the selected day again toggles the drawer and dismisses both first-use balloons.
     */
    @Override
    public void onDayReselected(ShiftCalendar date) {
        toggleDrawer();
        dismissTutorial("KEY_TUTORIAL1", R.id.tutorial_message1);
        dismissTutorial("SHOW_BALLOON1", R.id.link_shop_tutorial_message1);
    }

    /**
     * Sets the list-mode date used by getSelectedDate; null lets it fall back to the pager
     * adapter's date.
     */
    public void setOverrideDate(ShiftCalendar overrideDate) {
        this.overrideDate = overrideDate;
    }
}
