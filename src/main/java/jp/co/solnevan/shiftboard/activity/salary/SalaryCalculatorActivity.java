/*
 * Drives a salary screen with a month tab and a year tab, each a pager of graph pages spanning
 * January 2012 to December 2033. A reload chains network calls in a fixed order: groups, then
 * salary totals, then actual salaries, then the goal list. Each result is staged in a pending
 * field, and the staged results replace the live fields and the application-wide copies only when
 * the goal list succeeds. Every refresh path ends in an INTENT_UPDATE_UI broadcast, whose receiver
 * rebuilds per-staff month and year amounts on a worker thread and then rebuilds the pager on the
 * UI thread. Graph pages call the public getters and setters for amounts, statuses, figures and
 * edits, and a tap-driven overlay tutorial runs on top.
 */
package jp.co.solnevan.shiftboard.activity.salary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pairs;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.solnevan.shiftboard.AnimationAsset;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.salary.adapter.GroupSalaryAdapter;
import jp.co.solnevan.shiftboard.activity.salary.swipe.SalaryGraphFragment;
import jp.co.solnevan.shiftboard.activity.salary.swipe.SalaryGraphPagerFragment;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.setting.AccountRegistrationInstructDto;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.goal.GoalListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.ActualSalaryMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.ActualSalaryYearListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryActualDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.RevenuePlanAllListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.RevenuePlanYearListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalaryActualModRequestDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumGroupMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumMonthListDto;
import jp.co.solnevan.shiftboard.dto.ws.salary.SalarySumYearListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.SalaryActualEditText;

/**
 * Receives page callbacks from the pager fragment, clicks for the sub-tabs, header buttons, reload
 * button and tutorial overlays, and the dismissal of the review dialog, which restarts the
 * refresh.
 */
public class SalaryCalculatorActivity
        extends BaseTabFragmentActivity
        implements View.OnClickListener, SalaryGraphPagerFragment.PagerPageListener, DialogInterface.OnDismissListener {

    /**
     * Set once a goal list with status "000" arrives. From then on, onDataLoaded only reports
     * errors instead of falling back to cached data or the offline panel.
     */
    private boolean goalLoaded;

    private TextView subTabLeftText, subTabRightText;
    private LinearLayout subTabLeftLayout, subTabRightLayout;

    // 1:月タブ, 0:年タブ.
    private int tabMode;

    /**
     * Header button that opens group settings; its clickability follows setButtonsClickable
     * together with the sub-tabs.
     */
    private View actionButton2;

    /**
     * Toggled as a pair: showOnlineContent shows the first and hides the second, and onDataLoaded
     * does the reverse when no complete cached data exists.
     */
    private LinearLayout onlineContent, offlineContent;

    /**
     * Found in initPager, which must run before any reload, because every error and cancel
     * callback re-enables scrolling on it.
     */
    private SalaryGraphPagerFragment graphPagerFragment;
    /**
     * Keyed "year/month" built from ints, for example "2024/3". Filled by collectIncreasedMonths
     * and read by getTargetFigure.
     */
    private HashMap<String, Integer> targetFigureMonths = new HashMap<String, Integer>();
    /**
     * Year counterpart of targetFigureMonths. SparseIntArray returns 0 for a missing key, so a
     * stored 0 would look absent; collectIncreasedMonths only stores nonzero values.
     */
    private SparseIntArray targetFigureYears = new SparseIntArray();
    private TextView titleYearText, titleMonthText, titleMonthUnit;

    /**
     * 表示中の年月.
     */
    private ShiftCalendar currentMonth;

    /**
     * もう一方のタブで表示していた年月.
     */
    private ShiftCalendar previousMonth;

    /**
     * One status per month from January 2012 to December 2033, 264 entries indexed by
     * toMonthIndex. initArrays sets every entry to 0, setStatus may write any value, and
     * markStatusesSeen turns each 1 into 2.
     */
    private List<Integer> monthStatuses;

    /**
     * 22 entries, one per year from 2012 to 2033, indexed by toYearIndex.
     */
    private List<Integer> yearStatuses;

    /**
     * Last-update values per "year/month" from the actual-salary response, read by the pages
     * through getLastUpdatedMonth. Unlike actualMonthUpdates, they stay until the next response
     * overwrites them or a clear call sets 0.
     */
    private Map<String, Integer> lastUpdatedMonths = new HashMap<String, Integer>();
    /**
     * Year counterpart of lastUpdatedMonths, keyed by the numeric year.
     */
    private SparseIntArray lastUpdatedYears = new SparseIntArray();

    /**
     * Increase messages queued by collectIncreasedMonths and drained by showIncreaseToasts.
     */
    private List<ToastEntry> toastQueue = new ArrayList<ToastEntry>();

    /**
     * Gate for getTargetFigure and getTargetFigureYear. While false, both return 0 even when
     * figures are stored.
     */
    private boolean targetFigureEnabled;

    /**
     * ページスクロール後にボタンとスクロールを有効に戻すためのフラグ.
     */
    private boolean pendingReload;

    /**
     * ページスクロール中のタブ切り替えを防ぐフラグ.
     */
    private boolean animationIdle = true;

    /**
     * Created while the activity is constructed on the UI thread, so its runnables run there.
     * Shared by the scroll-idle timer and populatePager.
     */
    private Handler handler = new Handler();

    /**
     * Set to true by chooseInitialMonth after its one-time jump.
     */
    public boolean animationPlayed;

    /**
     * Holds the KEY_TUTORIAL3 preference as last read by showTutorial. stopTutorialAnimations
     * relies on it, because the overlay views are bound only after showTutorial has run with it
     * true.
     */
    private boolean tutorialPending = false;
    /**
     * Stages 0 to 2 name the card being shown or faded in. onTutorialFadeIn moves 2 to 3 once the
     * swipe card is visible, and the next tap makes it 4, whose fade-out ends the tutorial.
     */
    private int tutorialStep = 0;
    /**
     * スクロール終了とみなすまでの遅延.
     */
    private static final Long DELAY_MILLIS = 250L;
    /**
     * Full-screen tutorial overlay; like the other overlay containers, it routes taps to
     * advanceTutorial.
     */
    private View baseLayout;

    /**
     * Enables or disables both sub-tabs and the settings button together. Scroll callbacks, page
     * selection and showOnlineContent turn them back on.
     */
    private void setButtonsClickable(boolean clickable) {
        subTabLeftLayout.setClickable(clickable);
        subTabRightLayout.setClickable(clickable);
        actionButton2.setClickable(clickable);
    }

    /**
     * One-shot flag set after an actual salary is saved, so the refresh that follows skips the
     * review prompt. shouldShowReviewDialog consumes it.
     */
    private boolean skipReviewCheck;

    private View prospectsTutorial;
    private View swipeTutorial;
    private View salaryValueTutorial;
    private View headerLayout;
    private View subTabLayout;
    private View tabLayout;
    /**
     * True while a fade started by advanceTutorial runs; taps are ignored until a fade-in ends or
     * the tutorial animations are stopped.
     */
    private boolean tutorialAnimating = false;
    /**
     * Staged server results. commitPendingData copies them over the live fields below only after
     * the goal list succeeds, so a chain that fails partway leaves the shown data as it was.
     */
    private GoalListDto pendingGoal;
    private List<GroupDto> pendingGroups;
    private GroupSalaryTotalDto pendingSalaryTotal;

    private GroupSalaryActualDto pendingGroupSalaryActual;

    /**
     * Live data read by the pages through the getters. loadCachedData fills these from the
     * application-wide copies, and commitPendingData writes them back.
     */
    private GoalListDto goalList;
    private GroupSalaryTotalDto salaryTotal;
    private GroupSalaryActualDto groupSalaryActual;
    /**
     * Groups for the salary list; entries added by commitPendingData all have a group id, and a
     * staffId that defaults to the group id.
     */
    private final List<GroupDto> groups = new ArrayList<GroupDto>();

    /**
     * Copy of the shown period when a saved actual salary rose above its previous value, otherwise
     * null.
     */
    public ShiftCalendar highlightedMonth;

    private final TaskManager taskManagerLoader = getFragmentHelper();

    /**
     * Posted DELAY_MILLIS after scroll callbacks; marks the pager idle so tab switches are
     * accepted again.
     */
    private Runnable resetAnimationFlag = new Runnable() {
        @Override
        public void run() {
            SalaryCalculatorActivity.this.animationIdle = true;
        }
    };
    /**
     * Last known page position per pager tag: index 0 for the month pages and 1 for the year
     * pages, the reverse of tabMode's values.
     */
    private final PageCursor[] pageCursors = new PageCursor[2];
    /**
     * Cleared when group settings returns without OK, so the next onDataLoaded error shows no
     * dialog; onDataLoaded then sets it back to true.
     */
    private boolean showErrorDialog = true;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused do not
     * refresh the screen.
     */
    private BroadcastReceiver updateReceiver = null;

    /**
     * Per-staff amount tables keyed by staffId, plus a "noGroup" entry. Rebuilt by
     * buildStaffSalaries on a worker thread and read by fillSalaryList; both are synchronized on
     * the activity so they never interleave.
     */
    private final HashMap<String, StaffSalary> staffSalaries = new HashMap<String, StaffSalary>();

    /**
     * Orders years numerically; a non-numeric year string makes parseInt throw
     * NumberFormatException.
     */
    private static class SalaryYearComparator implements Comparator<SalarySumYearListDto> {
        @Override
        public int compare(SalarySumYearListDto obj1,
                           SalarySumYearListDto obj2) {
            return (Integer.compare(Integer.parseInt(obj1.year), Integer
                    .parseInt(obj2.year)));
        }
    }

    /**
     * Every INTENT_UPDATE_UI broadcast ends in refreshSalaryData, including those this activity
     * sends after loading, syncing plans or saving an actual salary.
     */
    public class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI")) {
                refreshSalaryData();
            }
        }
    }

    /**
     * 他画面からの復帰処理
     *
     * @param requestCode リクエストコード
     * @param resultCode  リザルトコード
     * @param data        データ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the group settings launch from onClick. A result other than OK only
        // silences the next error dialog. The reload that onResume starts afterwards still runs.
        if (requestCode == 10) {
            if (resultCode != RESULT_OK) {
                // グループ設定画面から保存せずに戻った場合はエラーダイアログを表示しない
                showErrorDialog = false;
            }
        } else if (requestCode == 1010) {
            // For request 1010, any result but OK closes this screen.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Result of updateTargetFigure. Success reloads the goal list, which reruns commit, plan sync
     * and refresh, and the refresh closes the progress dialog. Failure shows an error and closes
     * the dialog here.
     */
    private final FragmentApiTask.ResultListener<BaseWebServiceResponse> targetFigureAddCallback = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
        @Override
        public void onError(int statusCode, BaseWebServiceResponse errorObj) {
            DebugDump.logDebug(getClass(), "doHttpTargetFigureAdd onError");
            if (errorObj != null) {
                DialogHelper.showDefaultErrorDialog(SalaryCalculatorActivity.this, errorObj);
            } else {
                DialogHelper.showSystemErrorDialog(SalaryCalculatorActivity.this,
                        statusCode);
            }
            dismissDialog();
        }

        @Override
        public void onSuccess(BaseWebServiceResponse response) {
            loadGoal();
            DebugDump.logDebug(getClass(), "doHttpTargetFigureAdd onSuccess");
        }

        @Override
        public void onCancelled() {
            DebugDump.logDebug(getClass(), "doHttpTargetFigureAdd onCancel");
            dismissDialog();
        }

    };

    /**
     * Used for requests whose outcome is not needed.
     */
    private final FragmentApiTask.ResultListener<BaseWebServiceResponse> noOpCallback = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
        @Override
        public void onError(int statusCode, BaseWebServiceResponse errorObj) {
        }

        @Override
        public void onSuccess(BaseWebServiceResponse response) {
        }

        @Override
        public void onCancelled() {
        }
    };


    /**
     * Synchronized. Returns true only when a review dialog was actually shown; the caller then
     * skips its refresh, because onDismiss restarts it. The counter grows only when the review
     * preference is false, the tab host has a check pending and a salary sum exists. Example: the
     * count becomes 80, 80 % 40 is 0, and the dialog shows; at 81 it does not.
     */
    private synchronized boolean shouldShowReviewDialog(GroupSalaryTotalDto groupSalaryTotal) {
        // Consumed here, so only the first refresh after a save is exempt.
        if (skipReviewCheck) {
            skipReviewCheck = false;
            return false;
        }
        if (!PreferenceHelper
                .getBooleanPreference(this, "KEY_IS_NEED_REVIEW_APP")
                && getTabHost().isReviewCheckPending()
                && groupSalaryTotal != null
                && groupSalaryTotal.salarySumAll != null) {
            // Cleared before counting, so one pending check is counted once.
            getTabHost().setReviewCheckPending(false);
            PreferenceHelper.incrementSalaryCalcCount(this);
            int countShowSalaryCalc = PreferenceHelper.getIntPreference(this,
                    "KEY_COUNT_SHOW_SALARY_CALC");
            if (countShowSalaryCalc % 40 == 0) {
                AlertDialog dialog = DialogHelper.showReviewDialog(this);
                if (dialog != null) {
                    // Dismissal calls onDismiss, which reruns refreshSalaryData. The pending check
                    // is cleared by then, so that second pass goes on to refresh.
                    dialog.setOnDismissListener(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        refreshSalaryData();
    }

    /**
     * Every redraw after a data change goes through here. Unless a review dialog takes over, it
     * shows the online panel and rebuilds staff amounts on a new single-thread executor. Then, on
     * the UI thread, it makes the first-run month jump, rebuilds the pager, closes the progress
     * dialog, re-enables scrolling and starts the tutorial. The UI part is skipped when the pager
     * fragment is not visible, which leaves the dialog and the scroll state as they were.
     */
    private void refreshSalaryData() {
        if (!shouldShowReviewDialog(salaryTotal)) {
            showOnlineContent();
            // 集計はバックグラウンドで行い、画面更新はUIスレッドで行う
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    buildStaffSalaries();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (graphPagerFragment != null && graphPagerFragment.isVisible()) {
                                chooseInitialMonth();
                                refreshPager();
                                dismissDialog();
                                graphPagerFragment.setScrollEnabled(true);
                                showTutorial();
                            }
                        }
                    });
                }
            });
            // shutdown only stops new submissions; the submitted task still runs. A fresh executor
            // is created for each refresh.
            executor.shutdown();
        }
    }

    /**
     * One cell of a staff table. Planned salary and minutes are numbers, while actualSalary stays
     * a string, so null or empty can mean that no actual was entered.
     */
    private static final class SalaryAmount {
        private long salary;
        private long workMinutes;
        private String actualSalary;
    }

    /**
     * 264 month cells (22 years × 12) and 22 year cells, all pre-allocated by initStaffSalary.
     */
    private static final class StaffSalary {
        private SalaryAmount[] monthAmounts;
        private SalaryAmount[] yearAmounts;
    }

    /**
     * Mutable holder for the last page index of one pager tag.
     */
    private static final class PageCursor {
        private int index;

        private void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Maps a year and month to the flat month position used by monthStatuses, the staff month
     * cells and the month pager, counting from January 2012. Example: "2024", "3" gives (2024 -
     * 2012) * 12 + (3 - 1) = 146. A parse failure is logged and reported instead of thrown, and
     * any value not yet parsed stays 0 in the formula.
     */
    private int toMonthIndex(String year, String month) {
        int iYear = 0;
        int iMonth = 0;

        try {
            iYear = Integer.parseInt(year);
            iMonth = Integer.parseInt(month);
        } catch (NumberFormatException e) {
            DebugDump.logVerbose(getClass(), Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return (iYear - 2012) * 12 + (iMonth - 1);
    }

    /**
     * Counts years from 2012. A blank year is treated as 2016, and so is one that fails to parse,
     * because iYear keeps its default. Example: "2025" gives 13, and "" gives 4.
     */
    private int toYearIndex(String year) {
        int iYear = 2016;
        try {
            if (!StringUtils.isNotBlank(year)) {
                year = "2016";
            }
            iYear = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            DebugDump.logVerbose(getClass(), Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return iYear - 2012;
    }

    /**
     * Shows the online panel and re-enables the tabs and the settings button.
     */
    private void showOnlineContent() {
        onlineContent.setVisibility(View.VISIBLE);
        offlineContent.setVisibility(View.GONE);
        setButtonsClickable(true);
    }

    /**
     * Title views must be bound before initPager, because the first refreshPager reaches
     * updateTitle through populatePager.
     */
    private void initViews() {
        bindTitleViews();
        initPager();
        initArrays();
    }

    /**
     * Resets every status to 0: the years 2012 to 2033 give 22 year entries and 264 month entries.
     * commitPendingData calls this again, so statuses from earlier loads are dropped.
     */
    private void initArrays() {
        monthStatuses = new ArrayList<Integer>();
        yearStatuses = new ArrayList<Integer>();

        for (int year = 2012; year <= 2033; year++) {
            yearStatuses.add(0);
            for (int month = 1; month <= 12; month++) {
                monthStatuses.add(0);
            }
        }
    }

    private void bindTitleViews() {
        titleYearText = (TextView) findViewById(R.id.activity_salary_calculator_title_year_text);
        titleMonthText = (TextView) findViewById(R.id.activity_salary_calculator_title_month_text);
        titleMonthUnit = (TextView) findViewById(R.id.activity_salary_calculator_title_month_unit);
    }

    /**
     * Synchronized with fillSalaryList, because it runs on the worker thread from
     * refreshSalaryData. It first creates zeroed tables for groups with a salary setting. It then
     * copies each month's per-staff figures from salaryTotal and adds them into that staff's year
     * cell. Staff without a table are skipped, except "noGroup", which gets a table when it first
     * appears. Example: months of 1000 and 2500 for one staff give a year salary of 3500.
     */
    private synchronized void buildStaffSalaries() {
        staffSalaries.clear();

        boolean noGroup = false;
        for (GroupDto entry : groups) {
            // Groups without a salary setting get no table, so their figures are skipped below.
            if (StringUtils.isBlank(entry.salary)) {
                continue;
            }

            // Writes the default into the shared DTO, so later lookups by staffId find it too.
            if (entry.staffId == null) {
                entry.staffId = entry.groupId;
            }

            initStaffSalary(entry.staffId);
        }

        if (salaryTotal != null) {
            List<SalarySumYearListDto> years = salaryTotal.salarySumYearList;
            if (years != null) {
                for (SalarySumYearListDto year : years) {
                    // Years outside the calendar's valid range are skipped; a non-numeric year
                    // makes parseInt throw.
                    if (!ShiftCalendar.isValidYear(Integer.parseInt(year.year))) {
                        continue;
                    }

                    int sy = toYearIndex(year.year);
                    for (SalarySumMonthListDto month : year.salarySumMonthList) {
                        int sm = toMonthIndex(year.year, month.month);

                        for (SalarySumGroupMonthListDto entry : month.salarySumGroupMonthList) {
                            if (entry.staffId == null) {
                                entry.staffId = entry.groupId;
                            }

                            if ("noGroup".equals(entry.staffId) && !noGroup) {
                                noGroup = true;
                                initStaffSalary(entry.staffId);
                            }

                            StaffSalary staffSalary = staffSalaries.get(entry.staffId);
                            if (staffSalary == null) {
                                continue;
                            }

                            // Month cells are assigned and year cells are added to. Tables are
                            // recreated on each rebuild, so the year sums start from zero.
                            SalaryAmount amount = staffSalary.monthAmounts[sm];
                            amount.salary = entry.getSalarySumGroupMonth();
                            amount.workMinutes = entry.getWorkMinutesSumGroupMonth();
                            amount.actualSalary = entry.salaryActualSumGroupMonth;

                            SalaryAmount yearAmount = staffSalary.yearAmounts[sy];
                            yearAmount.salary += amount.salary;
                            yearAmount.workMinutes += amount.workMinutes;

                            // An empty month actual leaves the year actual unchanged, and the
                            // first non-empty month replaces null. Example: null plus "1200" gives
                            // "1200", then plus "800" gives "2000". A non-numeric value makes
                            // parseLong throw.
                            if (!TextUtils.isEmpty(amount.actualSalary)) {
                                yearAmount.actualSalary = String.valueOf((TextUtils.isEmpty(yearAmount.actualSalary) ? 0l : Long.parseLong(yearAmount.actualSalary)) + Long.parseLong(amount.actualSalary));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any existing table for the same staffId with zeroed cells, so indexing never meets
     * a null cell.
     */
    private void initStaffSalary(String staffId) {
        StaffSalary staffSalary = new StaffSalary();
        staffSalaries.put(staffId, staffSalary);
        // 22 covers 2012 through 2033, matching initArrays and the pager range.
        staffSalary.yearAmounts = new SalaryAmount[22];
        staffSalary.monthAmounts = new SalaryAmount[12 * staffSalary.yearAmounts.length];
        for (int i = 0; i < staffSalary.yearAmounts.length; ++i) {
            staffSalary.yearAmounts[i] = new SalaryAmount();
        }
        for (int i = 0; i < staffSalary.monthAmounts.length; ++i) {
            staffSalary.monthAmounts[i] = new SalaryAmount();
        }
    }

    /**
     * Both cursors must exist before refreshPager, which writes them through populatePager.
     */
    private void initPager() {
        graphPagerFragment = (SalaryGraphPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fr_salary_monthly);
        graphPagerFragment.setPageListener(this);
        for (int i = 0; i < pageCursors.length; i++) {
            pageCursors[i] = new PageCursor();
        }
        refreshPager();
    }

    /**
     * Runs only while the first-animation preference is true and clears it at once, so the jump
     * happens on one refresh only. Actual salaries are probed for the shown month, then +1, +2, -1
     * and -2; after that, planned sums for the shown month, +1 and +2. The first positive value
     * fixes the offset, otherwise it stays 0. Neighbours in invalid years count as 0. Example:
     * nothing in March, April or May and 5000 actual in February gives -1.
     */
    private void chooseInitialMonth() {
        if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), "SALARY_CALCULATOR_FIRST_ANIMATION")) {
            return;
        }
        PreferenceHelper.putBooleanPreference(getApplicationContext(), "SALARY_CALCULATOR_FIRST_ANIMATION", false);

        ShiftCalendar currentMonth = this.currentMonth;
        ShiftCalendar currentMonthPlus = ShiftCalendar.copy(currentMonth);
        ShiftCalendar currentMonthPlusTwo = ShiftCalendar.copy(currentMonth);
        ShiftCalendar currentMonthMinus = ShiftCalendar.copy(currentMonth);
        ShiftCalendar currentMonthMinusTwo = ShiftCalendar.copy(currentMonth);
        int jumpOffset = 0;
        currentMonthPlus.addMonths(1);
        currentMonthPlusTwo.addMonths(2);
        currentMonthMinus.addMonths(-1);
        currentMonthMinusTwo.addMonths(-2);

        // 実績給与のある月を優先し、なければ予定給与のある月に移動する
        long targetFigure = Long.parseLong(groupSalaryActual.getActualSalary(1, String.valueOf(currentMonth.getYear()), String.valueOf(currentMonth.getMonth())));
        if (targetFigure > 0) {
            jumpOffset = 0;
        } else {
            targetFigure = ShiftCalendar.isValidYear(currentMonthPlus.getYear()) ? Long.parseLong(groupSalaryActual.getActualSalary(1, String.valueOf(currentMonthPlus.getYear()), String.valueOf(currentMonthPlus.getMonth()))) : 0;
            if (targetFigure > 0) {
                jumpOffset = 1;
            } else {
                targetFigure = ShiftCalendar.isValidYear(currentMonthPlusTwo.getYear()) ? Long.parseLong(groupSalaryActual.getActualSalary(1, String.valueOf(currentMonthPlusTwo.getYear()), String.valueOf(currentMonthPlusTwo.getMonth()))) : 0;
                if (targetFigure > 0) {
                    jumpOffset = 2;
                } else {
                    targetFigure = ShiftCalendar.isValidYear(currentMonthMinus.getYear()) ? Long.parseLong(groupSalaryActual.getActualSalary(1, String.valueOf(currentMonthMinus.getYear()), String.valueOf(currentMonthMinus.getMonth()))) : 0;
                    if (targetFigure > 0) {
                        jumpOffset = -1;
                    } else {
                        targetFigure = ShiftCalendar.isValidYear(currentMonthMinusTwo.getYear()) ? Long.parseLong(groupSalaryActual.getActualSalary(1, String.valueOf(currentMonthMinusTwo.getYear()), String.valueOf(currentMonthMinusTwo.getMonth()))) : 0;
                        if (targetFigure > 0) {
                            jumpOffset = -2;
                        } else {
                            targetFigure = salaryTotal.getSalarySumMonth(currentMonth.getYear(), currentMonth.getMonth());
                            if (targetFigure > 0) {
                                jumpOffset = 0;
                            } else {

                                targetFigure = ShiftCalendar.isValidYear(currentMonthPlus.getYear()) ? salaryTotal.getSalarySumMonth(currentMonthPlus.getYear(), currentMonthPlus.getMonth()) : 0;
                                if (targetFigure > 0) {
                                    jumpOffset = 1;
                                } else {
                                    targetFigure = ShiftCalendar.isValidYear(currentMonthPlusTwo.getYear()) ? salaryTotal.getSalarySumMonth(currentMonthPlusTwo.getYear(), currentMonthPlusTwo.getMonth()) : 0;
                                    if (targetFigure > 0) {
                                        jumpOffset = 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the month cursor moves. refreshPager, which refreshSalaryData calls next, opens the
        // month pager at this cursor.
        this.currentMonth.addMonths(jumpOffset);
        this.pageCursors[0].index += jumpOffset;
        updateTitle();
        animationPlayed = true;
    }

    /**
     * Selects the month (1) or year (0) sub-tab, and optionally sends the period kind in a request
     * whose result is ignored. Every call swaps currentMonth and previousMonth, so each tab keeps
     * its own period; one switch must mean one call. Any other value leaves tabMode and the
     * selection as they were, but still swaps.
     */
    private void setTabMode(int tabMode, boolean loadGoal) {
        switch (tabMode) {
            case 1:
                subTabLeftLayout.setSelected(true);
                subTabRightLayout.setSelected(false);
                this.tabMode = 1;
                if (loadGoal) {
                    loadGoalForPeriod(String.valueOf(1));
                }

                break;
            case 0:
                subTabLeftLayout.setSelected(false);
                subTabRightLayout.setSelected(true);
                this.tabMode = 0;
                if (loadGoal) {
                    loadGoalForPeriod(String.valueOf(0));
                }
                break;
            default:
                break;
        }

        // タブごとの表示年月を入れ替える
        ShiftCalendar work = currentMonth;
        // The period the other tab showed becomes current, and the current one is kept for the
        // other tab.
        currentMonth = previousMonth;
        previousMonth = work;

        updateTitle();
    }

    /**
     * Adds zero-sum placeholders for the years startYear to endExclusive - 1, one year page and
     * twelve month pages each, so page positions keep matching toYearIndex and toMonthIndex.
     */
    private void addYearRange(List<SalaryGraphFragment> yearFragments, List<SalaryGraphFragment> monthFragments, int startYear, int endExclusive) {
        for (int i = startYear; i < endExclusive; i++) {
            SalaryGraphFragment emptyYearGraph = SalaryGraphFragment.newInstance(String.valueOf(i), "1", 0L);
            yearFragments.add(emptyYearGraph);

            for (int j = 1; j <= 12; j++) {
                SalaryGraphFragment emptyMonthGraph = SalaryGraphFragment.newInstance(String.valueOf(i), String.valueOf(j), 0L);
                monthFragments.add(emptyMonthGraph);
            }
        }
    }

    /**
     * Sends the tutorial display event only while its preference is false, then sets the
     * preference, so each card is reported once.
     */
    private void trackTutorialOnce(String preferenceKey, String eventCode) {
        if (!PreferenceHelper.getBooleanPreference(getApplicationContext(), preferenceKey)) {
            AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISPLAY_TUTORIAL.getValue(), NotificationEvent.DISPLAYED.getValue(), eventCode, null);
            PreferenceHelper.putBooleanPreference(getApplicationContext(), preferenceKey, true);
        }
    }

    /**
     * Rebuilds the month and year actual totals from the per-group actual strings. A total stays
     * null when no group or month has an actual, which keeps "nothing entered" apart from "0".
     * Example: groups "1000", "" and "2500" give "3500" for the month; months "3500" and null give
     * "3500" for the year.
     */
    private void recomputeActualSums(GroupSalaryTotalDto groupSalaryTotal) {
        List<SalarySumYearListDto> yearList = groupSalaryTotal.salarySumYearList;
        if (yearList != null) {
            for (SalarySumYearListDto year : yearList) {
                List<SalarySumMonthListDto> monthList = year.salarySumMonthList;
                String sumYearActualSalary = null;
                if (monthList != null) {
                    for (SalarySumMonthListDto month : monthList) {
                        List<SalarySumGroupMonthListDto> groupList = month.salarySumGroupMonthList;
                        String sumMonthActualSalary = null;
                        if (groupList != null) {
                            for (SalarySumGroupMonthListDto group : groupList) {
                                if (!TextUtils.isEmpty(group.salaryActualSumGroupMonth)) {
                                    sumMonthActualSalary = String.valueOf((TextUtils.isEmpty(sumMonthActualSalary) ? 0l : Long.parseLong(sumMonthActualSalary)) + Long.parseLong(group.salaryActualSumGroupMonth));
                                }
                            }
                        }
                        month.salaryActualSumMonth = sumMonthActualSalary;
                        if (!TextUtils.isEmpty(sumMonthActualSalary)) {
                            sumYearActualSalary = String.valueOf((TextUtils.isEmpty(sumYearActualSalary) ? 0l : Long.parseLong(sumYearActualSalary)) + Long.parseLong(month.salaryActualSumMonth));
                        }
                    }
                }
                year.salaryActualSumYear = sumYearActualSalary;
            }
        }

    }

    /**
     * With no period yet, on the first build of this instance, it restores both periods from what
     * onPause saved, or uses the current date for both. It then opens the active tab's pager and
     * sets both cursors. Otherwise it reopens the active tab's pager at that tab's cursor.
     */
    private void populatePager(ArrayList<SalaryGraphFragment> monthFragments, ArrayList<SalaryGraphFragment> yearFragments) {
        if (currentMonth == null) {
            ShiftCalendar currentMonth;
            ShiftCalendar previousMonth;

            int yearIndex, monthBase, month;
            // -1 is the read default, meaning nothing was saved or onCreate cleared the backup.
            if (PreferenceHelper.getIntWithDefault(this, "SALARY_BACKUP_TAB_MODE", -1) != -1) {
                currentMonth = new ShiftCalendar(PreferenceHelper.getLongPreference(this, "SALARY_BACKUP_CURRENT_TIME_MILLS"));
                previousMonth = new ShiftCalendar(PreferenceHelper.getLongPreference(this, "SALARY_BACKUP_BACKUP_TIME_MILLS"));
                // currentMonth belongs to the shown tab and previousMonth to the other. In month
                // mode the year cursor therefore comes from previousMonth. Example: current
                // 2024-03 and previous in 2023 give monthIndex 146 and yearIndex 11.
                if (tabMode == 1) {
                    yearIndex = previousMonth.getYear() - 2012;
                    monthBase = (currentMonth.getYear() - 2012) * 12;
                    month = currentMonth.getMonth();
                } else {
                    yearIndex = currentMonth.getYear() - 2012;
                    monthBase = (previousMonth.getYear() - 2012) * 12;
                    month = previousMonth.getMonth();
                }
            } else {
                currentMonth = new ShiftCalendar();
                previousMonth = new ShiftCalendar();
                yearIndex = currentMonth.getYear() - 2012;
                monthBase = yearIndex * 12;
                month = currentMonth.getMonth();
            }
            int monthIndex = monthBase + month - 1;
            if (tabMode == 1) {
                // Tag 0 marks the month pages and 1 the year pages; onPageScrolled uses the tag as
                // the pageCursors index.
                graphPagerFragment.showPages(monthFragments, monthIndex, 0, this);
            } else {
                graphPagerFragment.showPages(yearFragments, yearIndex, 1, this);
            }

            // Both cursors are set, though only one pager is shown, so a later tab switch opens at
            // the right page.
            pageCursors[1].setIndex(yearIndex);
            pageCursors[0].setIndex(monthIndex);

            this.currentMonth = currentMonth;
            this.previousMonth = previousMonth;
            updateTitle();
        } else {
            if (tabMode == 1) {

                graphPagerFragment.showPages(monthFragments, pageCursors[0].index, 0, this);
                pageCursors[0].setIndex(pageCursors[0].index);

            } else {
                graphPagerFragment.showPages(yearFragments, pageCursors[1].index, 1, this);
                pageCursors[1].setIndex(pageCursors[1].index);
            }

            // Posted, so it runs after this call returns. getCurrentPageFragment can still return
            // null then, which is checked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final SalaryGraphFragment fragment = graphPagerFragment.getCurrentPageFragment();
                    if (fragment != null) {
                        fragment.showNavigationButtons();
                    }
                }
            });
        }
    }

    private void initOnlineOfflineViews() {
        onlineContent = (LinearLayout) findViewById(R.id.salary_online_content);
        offlineContent = (LinearLayout) findViewById(R.id.salary_offline_content);
        offlineContent.findViewById(R.id.btn_reload_salary).setOnClickListener(this);
    }

    /**
     * Month mode shows year and month, year mode only the year. Skipped before the first period
     * exists, as during onCreate.
     */
    private void updateTitle() {
        if (currentMonth == null) {
            return;
        }
        if (tabMode == 1) {
            setTitle(String.format(
                    Locale.JAPAN,
                    "%d",
                    currentMonth.getYear()),
                    String.format(
                            Locale.JAPAN,
                            "%d",
                            currentMonth.getMonth()));
        } else {
            setYearTitle(String.format(
                    Locale.JAPAN,
                    "%d",
                    currentMonth.getYear()));
        }
    }

    /**
     * Third step of the reload chain. On success the response is staged only for status "000", but
     * its update lists are read either way. Each value goes into the transient actual*Updates
     * maps, which collectIncreasedMonths consumes, and into lastUpdated*, which the pages read.
     * The chain then continues with loadGoal. showToast only decides whether an error without a
     * body shows a system dialog.
     */
    private void loadActualSalary(final boolean showToast) {
        List params = Pairs.newBuilder().build();
        ApiRequests.requestGroupSalaryActual(this, new FragmentApiTask.ResultListener<GroupSalaryActualDto>() {
            @Override
            public void onSuccess(GroupSalaryActualDto response) {
                if ("000".equals(response.statusCd)) {
                    pendingGroupSalaryActual = response;
                }
                List<ActualSalaryYearListDto> actualSalaryYearList = response.actualSalaryYearList;
                if (actualSalaryYearList != null) {
                    for (ActualSalaryYearListDto year : actualSalaryYearList) {
                        actualYearUpdates.put(Integer.parseInt(year.year), Integer.parseInt(year.lastUpdateShiftSumMoneyYear));
                        lastUpdatedYears.put(Integer.parseInt(year.year), Integer.parseInt(year.lastUpdateShiftSumMoneyYear));
                        List<ActualSalaryMonthListDto> actualSalaryMonthList = year.actualSalaryMonthList;
                        if (actualSalaryMonthList != null) {
                            for (ActualSalaryMonthListDto month : actualSalaryMonthList) {
                                // Keys join the response strings with "/", for example "2024/3".
                                actualMonthUpdates.put(year.year + "/" + month.month, Integer.parseInt(month.lastUpdateShiftSumMoneyMonth));
                                lastUpdatedMonths.put(year.year + "/" + month.month, Integer.parseInt(month.lastUpdateShiftSumMoneyMonth));
                            }
                        }
                    }

                    collectIncreasedMonths();
                }
                loadGoal();
            }

            @Override
            public void onError(int statusCode, GroupSalaryActualDto errorObj) {
                if (errorObj != null) {
                    DialogHelper.showDefaultErrorDialog(SalaryCalculatorActivity.this, errorObj);
                } else {
                    if (showToast) {
                        DialogHelper.showSystemErrorDialog(SalaryCalculatorActivity.this, statusCode);
                    }
                }
                // An error ends the chain: onDataLoaded chooses between an error dialog and cached
                // data, then the progress dialog closes and paging resumes.
                onDataLoaded(statusCode);
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }

            @Override
            public void onCancelled() {
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }
        }, params);

    }

    /**
     * Placeholder title, set in onCreate while the first-run jump is still to come.
     */
    private void showUnknownTitle() {
        setTitle(
                getString(R.string.salary_calculator_title_unknown_year),
                getString(R.string.salary_calculator_title_unknown_month));
    }

    /**
     * Final step once a goal list arrives. It pushes local plan edits when the edit flag is set.
     * Otherwise it fetches plans when the deduction answer key is not stored, or else refreshes
     * directly. Every branch, including errors and cancels, ends in the INTENT_UPDATE_UI
     * broadcast.
     */
    private void syncRevenuePlan() {
        if (PreferenceHelper.getBooleanPreference(this, "INPUT_VALUE_EDIT_FLG")) {
            syncInputValues();
        } else if (!PreferenceHelper.hasStoredKey(this, "KEY_DEDUCTION_QUESTION_INPUT_VALUE")) {
            loadRevenuePlans();
        } else {
            sendBroadcast(new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI"));
        }
    }

    /**
     * The edit flag is cleared only on success, so a failed push is tried again on the next
     * reload.
     */
    private void syncInputValues() {
        List amounts = Pairs.newBuilder().build();
        ApiRequests.requestRevenuePlanMod(this, new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onCancelled() {
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);
            }

            @Override
            public void onError(int statusCode, final BaseWebServiceResponse errorObj) {
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);
            }

            @Override
            public void onSuccess(final BaseWebServiceResponse response) {
                PreferenceHelper.putBooleanPreference(SalaryCalculatorActivity.this, "INPUT_VALUE_EDIT_FLG", false);
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);

            }
        }, amounts, false);
    }

    /**
     * Month-mode title. setYearTitle uses a larger size and hides the month views.
     */
    private void setTitle(String newYear, String newMonth) {
        titleYearText.setText(newYear);
        titleYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large));
        titleMonthText.setText(newMonth);
        titleMonthText.setVisibility(View.VISIBLE);
        titleMonthUnit.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches plans for 2017 to 2033 and caches them in preferences as two flat lists. The first
     * holds twelve monthly values per returned year, in response order. The second holds one limit
     * per year chosen from taxKbn: "1" gives 106, "2" gives 130, anything else 103. The lists are
     * written only when plans are returned, and a non-numeric month value makes parseLong throw.
     */
    private void loadRevenuePlans() {
        List params = Pairs.newBuilder()
                .add("start", String.valueOf(2017))
                .add("end", String.valueOf(2033))
                .build();
        ApiRequests.requestRevenuePlanRef(this, new FragmentApiTask.ResultListener<RevenuePlanAllListDto>() {
            @Override
            public void onSuccess(final RevenuePlanAllListDto response) {
                // Cleared even when the response has no plans.
                PreferenceHelper.putBooleanPreference(SalaryCalculatorActivity.this, "INPUT_VALUE_EDIT_FLG", false);
                if (response != null && response.revenuePlans != null && !response.revenuePlans.isEmpty()) {
                    List<Object> inputValueList = new ArrayList<Object>();
                    List<Object> limitListValue = new ArrayList<Object>();
                    for (int i = 0; i < response.revenuePlans.size(); i++) {
                        RevenuePlanYearListDto dto = response.revenuePlans.get(i);
                        inputValueList.add(Long.parseLong(dto.revenueMonth01));
                        inputValueList.add(Long.parseLong(dto.revenueMonth02));
                        inputValueList.add(Long.parseLong(dto.revenueMonth03));
                        inputValueList.add(Long.parseLong(dto.revenueMonth04));
                        inputValueList.add(Long.parseLong(dto.revenueMonth05));
                        inputValueList.add(Long.parseLong(dto.revenueMonth06));
                        inputValueList.add(Long.parseLong(dto.revenueMonth07));
                        inputValueList.add(Long.parseLong(dto.revenueMonth08));
                        inputValueList.add(Long.parseLong(dto.revenueMonth09));
                        inputValueList.add(Long.parseLong(dto.revenueMonth10));
                        inputValueList.add(Long.parseLong(dto.revenueMonth11));
                        inputValueList.add(Long.parseLong(dto.revenueMonth12));

                        int limitValue = 103;
                        if ("1".equals(dto.taxKbn)) {
                            limitValue = 106;
                        } else if ("2".equals(dto.taxKbn)) {
                            limitValue = 130;
                        }
                        limitListValue.add(limitValue);
                    }
                    PreferenceHelper.putPreferenceList(SalaryCalculatorActivity.this, "INPUT_VALUE_LIST", inputValueList);
                    PreferenceHelper.putPreferenceList(SalaryCalculatorActivity.this, "SELECT_LIMIT_VALUE_LIST", limitListValue);
                }
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);

            }

            @Override
            public void onError(int statusCode, final RevenuePlanAllListDto errorObj) {
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);
            }

            @Override
            public void onCancelled() {
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);
            }
        }, params, false);
    }

    private void setYearTitle(String newYear) {
        titleYearText.setText(newYear);
        titleYearText
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(
                                R.dimen.large5));
        titleMonthText.setVisibility(View.GONE);
        titleMonthUnit.setVisibility(View.GONE);
    }

    /**
     * Does anything only while KEY_TUTORIAL3 is true, and binds the overlays only at stage 0. Each
     * overlay container gets this activity as its click listener, so taps reach advanceTutorial.
     * The first card fades in. Tutorial message sizes are set through scaleTutorialText.
     */
    private void showTutorial() {
        tutorialPending = PreferenceHelper.getBooleanPreference(this, "KEY_TUTORIAL3");
        if (tutorialPending) {
            if (tutorialStep == 0) {
                baseLayout = findViewById(R.id.salary_calculator_base_layout);
                baseLayout.setOnClickListener(this);
                baseLayout.setVisibility(View.VISIBLE);
                headerLayout = findViewById(R.id.salary_calculator_header_layout);
                headerLayout.setOnClickListener(this);
                headerLayout.setVisibility(View.VISIBLE);
                subTabLayout = findViewById(R.id.salary_calculator_sub_tab_layout);
                subTabLayout.setOnClickListener(this);
                subTabLayout.setVisibility(View.VISIBLE);
                tabLayout = findViewById(R.id.salary_calculator_tab_layout);
                tabLayout.setOnClickListener(this);
                tabLayout.setVisibility(View.VISIBLE);
                salaryValueTutorial = findViewById(R.id.salary_tutorial_for_salary_value);
                prospectsTutorial = findViewById(R.id.salary_tutorial_for_prospects);
                swipeTutorial = findViewById(R.id.salary_tutorial_for_swipe);

                // アニメーションするのでVIEWはINVISIBLEで対応
                AlphaAnimation fadeIn = createFadeInAnimation();
                // After the first fade-in ends the card is VISIBLE, so later refreshes at stage 0
                // neither replay it nor resend the event.
                if (salaryValueTutorial.getVisibility() != View.VISIBLE) {
                    salaryValueTutorial.setVisibility(View.INVISIBLE);
                    salaryValueTutorial.startAnimation(fadeIn);
                    trackTutorialOnce("KEY_SALARY_TUTORIAL1_ANALYTICS", TrackingEvent2.DISPLAYED_SALARY_UNTIL_TODAY.getValue());
                }
                prospectsTutorial.setVisibility(View.INVISIBLE);
                swipeTutorial.setVisibility(View.INVISIBLE);

                // The user's font scale; scaleTutorialText divides by it.
                float textScale = getResources().getConfiguration().fontScale;
                TextView messageText = (TextView) salaryValueTutorial.findViewById(R.id.salary_tutorial_message_text);
                scaleTutorialText(messageText, textScale);
                messageText = (TextView) prospectsTutorial.findViewById(R.id.salary_tutorial_message_text);
                scaleTutorialText(messageText, textScale);
                messageText = (TextView) swipeTutorial.findViewById(R.id.salary_tutorial_message_text);
                scaleTutorialText(messageText, textScale);

                messageText = (TextView) swipeTutorial.findViewById(R.id.salary_tutorial_before_month);
                scaleTutorialText(messageText, textScale);
                messageText = (TextView) swipeTutorial.findViewById(R.id.salary_tutorial_next_month);
                scaleTutorialText(messageText, textScale);
            }
        }
    }

    /**
     * Sends the period kind, "1" for month or "0" for year, and ignores the result.
     */
    private void loadGoalForPeriod(String periodKind) {
        List params = Pairs.newBuilder().add("periodKind", periodKind).build();
        ApiRequests.requestFinalDispDate(this, noOpCallback, params, false);
    }

    /**
     * Divides the resource size by the font scale before setting it in pixels. Example: 28 px at
     * scale 1.4 gives 20 px.
     */
    private void scaleTutorialText(TextView textView, float textScale) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.small) / textScale));
    }

    /**
     * Starts the reload chain: progress dialog, scrolling off, tab host loading, then loadGroups.
     * The error and cancel callbacks along the chain close the dialog and re-enable scrolling.
     */
    private void reloadAll(boolean showToast) {
        showDialog();
        graphPagerFragment.setScrollEnabled(false);
        getTabHost().setLoading(true);
        loadGroups(showToast);
    }

    /**
     * Builds placeholder pages for every year and month from 2012 to 2033. With shouldAddYears the
     * pages get an explicit 0 sum. Without it they are created with no sum, which refreshPager
     * uses when the totals are missing or disabled.
     */
    private void buildEmptyPager(boolean shouldAddYears) {
        ArrayList<SalaryGraphFragment> yearFragments = new ArrayList<SalaryGraphFragment>();
        ArrayList<SalaryGraphFragment> monthFragments = new ArrayList<SalaryGraphFragment>();
        for (int year = 2012; year <= 2033; year++) {
            if (shouldAddYears) {
                yearFragments.add(SalaryGraphFragment.newInstance(String.valueOf(year), "1", 0L));
            } else {
                yearFragments.add(SalaryGraphFragment.newInstance(String.valueOf(year), "1"));
            }
            for (int month = 1; month < 13; month++) {
                if (shouldAddYears) {
                    monthFragments.add(SalaryGraphFragment.newInstance(String.valueOf(year), String.valueOf(month), 0L));
                } else {
                    monthFragments.add(SalaryGraphFragment.newInstance(String.valueOf(year), String.valueOf(month)));
                }
            }
        }
        populatePager(monthFragments, yearFragments);
    }

    /**
     * First step of the reload chain: fetches groups with quitGroupFlg set to 1. The original ids
     * and type are stored on each DTO before filtering, so later saves send the server's own
     * values. Groups with a group id are staged, except type "2" and type "3" with copiedFlag "1".
     * Colours are cached, unless not set, in reverse list order.
     */
    private void loadGroups(final boolean showToast) {
        List params = Pairs.newBuilder().add("quitGroupFlg", "1").build();
        ApiRequests.requestGroupListModify(this, new FragmentApiTask.ResultListener<GroupListDto>() {
            @Override
            public void onSuccess(final GroupListDto response) {
                if ("000".equals(response.statusCd)) {
                    pendingGroups = new ArrayList<GroupDto>();
                    if (response.groupList != null && !response.groupList.isEmpty()) {
                        for (GroupDto groupDto : response.groupList) {
                            groupDto.originalGroupId = groupDto.groupId;
                            groupDto.originalStaffId = groupDto.staffId;
                            groupDto.originalGroupType = groupDto.groupType;
                            if (AppUtils.hasGroupId(groupDto)
                                    && !"2".equals(groupDto.groupType)
                                    && (!"3".equals(groupDto.groupType) || !"1".equals(groupDto.copiedFlag))) {
                                pendingGroups.add(groupDto);
                            }
                        }
                        // Reverses response.groupList in place, so the colour pass and
                        // showShopNames both see the reversed order.
                        Collections.reverse(response.groupList);

                        for (GroupDto work : response.groupList) {
                            if (!ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(work.sftGroupColorKbn)) {
                                ShiftRepositoryImpl.getInstance().putValue(work.groupId, work.sftGroupColorKbn);
                            }
                        }
                    }

                    // Only a "000" response goes on to the next step.
                    loadNoGroupSalary(showToast);
                    ShiftUtils.showShopNames(ShiftRepositoryImpl.getInstance().filterGroups(response.groupList), getSupportFragmentManager());
                }
            }

            @Override
            public void onError(int statusCode, final GroupListDto errorObj) {
                getTabHost().setLoading(false);
                if (errorObj != null) {
                    DialogHelper.showDefaultErrorDialog(SalaryCalculatorActivity.this, errorObj);
                } else {
                    if (showToast) {
                        DialogHelper.showSystemErrorDialog(SalaryCalculatorActivity.this, statusCode);
                    }
                }
                onDataLoaded(statusCode);
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }

            @Override
            public void onCancelled() {
                getTabHost().setLoading(false);
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }
        }, params, false);
    }

    /**
     * Shared failure handler. Once a goal list has loaded, status 21 is ignored; other statuses
     * show a system error unless onActivityResult silenced it, and the silencing then resets.
     * Before that, it falls back to the application-wide copies. If all three data objects are
     * present, the shown period gets status 2 and a refresh is broadcast. Otherwise the offline
     * panel replaces the content and the buttons are disabled.
     */
    private void onDataLoaded(int statusCode) {
        if (this.goalLoaded) {
            if (statusCode == 21) {
                return;
            }
            if (showErrorDialog) {
                // エラー発生
                DialogHelper.showSystemErrorDialog(
                        SalaryCalculatorActivity.this, statusCode);
            }
            showErrorDialog = true;

        } else {
            loadCachedData();
            if (!isDataLoaded()) {
                offlineContent.setVisibility(View.VISIBLE);
                onlineContent.setVisibility(View.GONE);
                setButtonsClickable(false);
            } else {
                setStatus(tabMode, String.valueOf(currentMonth.getYear()), String.valueOf(currentMonth.getMonth()), 2);
                Intent intent = new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Second step: fetches salary totals, including entries without a group. A "000" response is
     * staged and its actual totals are recomputed from the group figures. The chain goes on to
     * loadActualSalary whatever the status.
     */
    private void loadNoGroupSalary(final boolean showToast) {
        List params = Pairs.newBuilder()
                .add("getNoGroupInfoFlg", "1").build();

        taskManagerLoader.requestGroupSalaryTotal(new FragmentApiTask.ResultListener<GroupSalaryTotalDto>() {
            @Override
            public void onSuccess(GroupSalaryTotalDto response) {
                getTabHost().setLoading(false);
                if ("000".equals(response.statusCd)) {
                    pendingSalaryTotal = response;
                    recomputeActualSums(pendingSalaryTotal);
                }
                loadActualSalary(showToast);
            }

            @Override
            public void onError(int statusCode, GroupSalaryTotalDto errorObj) {
                getTabHost().setLoading(false);
                if (errorObj != null) {
                    DialogHelper.showDefaultErrorDialog(SalaryCalculatorActivity.this, errorObj);
                } else {
                    if (showToast) {
                        DialogHelper.showSystemErrorDialog(SalaryCalculatorActivity.this, statusCode);
                    }
                }
                onDataLoaded(statusCode);
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }

            @Override
            public void onCancelled() {
                getTabHost().setLoading(false);
                dismissDialog();
                graphPagerFragment.setScrollEnabled(true);
            }
        }, params, this, true, false);
    }

    /**
     * Rebuilds the pager from salaryTotal so page positions equal toYearIndex and toMonthIndex.
     * Missing or disabled totals give placeholders without sums; a zero total or an empty year
     * list gives zero-sum placeholders. Otherwise the gaps before, between and after the listed
     * years are filled. Example: years 2023 and 2025 give placeholders for 2012–2022, data for
     * 2023, a placeholder for 2024, data for 2025 and placeholders for 2026–2033.
     */
    private void refreshPager() {
        GroupSalaryTotalDto groupSalaryTotal = this.salaryTotal;
        if (groupSalaryTotal == null) {
            buildEmptyPager(false);
            return;
        }
        if (!groupSalaryTotal.isEnabled()) {
            buildEmptyPager(false);
            return;
        }

        if (groupSalaryTotal.getSalarySumAll() <= 0) {
            buildEmptyPager(true);
            return;
        }

        List<SalarySumYearListDto> yearList = groupSalaryTotal.salarySumYearList;
        if (yearList == null || yearList.isEmpty()) {
            buildEmptyPager(true);
            return;
        }
        ArrayList<SalaryGraphFragment> yearFragments = new ArrayList<SalaryGraphFragment>();
        ArrayList<SalaryGraphFragment> monthFragments = new ArrayList<SalaryGraphFragment>();
        int current = Integer.parseInt(yearList
                .get(0).year);
        // Years before the first listed year get placeholders, so the first real page lands at its
        // toYearIndex position.
        if (2012 < current) {
            addYearRange(yearFragments, monthFragments, 2012, current);
        }

        SalaryGraphFragment graphFragment;
        for (SalarySumYearListDto salarySumYearList : yearList) {
            int newYear = Integer.parseInt(salarySumYearList.year);
            if (!ShiftCalendar.isValidYear(newYear)) {
                continue;
            }
            if (current < newYear) {
                // ++current starts the gap one year after the last year added.
                addYearRange(yearFragments, monthFragments, ++current, newYear);
            }
            current = newYear;

            long yearSum = salarySumYearList.getSalarySumYear();
            graphFragment = SalaryGraphFragment.newInstance(salarySumYearList.year, "1", yearSum);
            yearFragments.add(graphFragment);

            List<SalarySumMonthListDto> salarySumMonthList = salarySumYearList.salarySumMonthList;
            if (salarySumMonthList != null) {
                // Month pages are added as listed, so they stay aligned with the month positions
                // only when each listed year carries its twelve months in order.
                for (SalarySumMonthListDto salaryMonth : salarySumMonthList) {
                    long monthSum = salaryMonth.getSalarySumMonth();
                    graphFragment = SalaryGraphFragment
                            .newInstance(salarySumYearList.year, salaryMonth.month, monthSum);
                    monthFragments.add(graphFragment);
                }
            }
        }

        // 2034 is exclusive, so the placeholders run through 2033.
        if (2033 > current) {
            addYearRange(yearFragments, monthFragments, current + 1, 2034);
        }

        populatePager(monthFragments, yearFragments);
    }

    /**
     * Runs once the goal list succeeds. Each staged result replaces its live field and its
     * application-wide copy, then is set to null, so a later partial chain cannot apply it again.
     * Groups without a group id are dropped, and staffId defaults to groupId. Statuses are reset
     * last.
     */
    private void commitPendingData() {
        // 取得済みの保留データを反映する
        if (pendingGroups != null) {
            groups.clear();

            for (GroupDto group : pendingGroups) {
                if (AppUtils.hasGroupId(group)) {
                    if (group.staffId == null) {
                        group.staffId = group.groupId;
                    }
                    groups.add(group);
                }
            }

            pendingGroups = null;
            ShiftboardApplication.setGroups(groups);
        }

        if (pendingGoal != null) {
            goalList = pendingGoal;
            pendingGoal = null;
            ShiftboardApplication.setGoalList(goalList);
        }

        if (pendingSalaryTotal != null) {
            salaryTotal = pendingSalaryTotal;
            pendingSalaryTotal = null;
            ShiftboardApplication.setSalaryTotal(salaryTotal);
        }

        if (pendingGroupSalaryActual != null) {
            groupSalaryActual = pendingGroupSalaryActual;
            pendingGroupSalaryActual = null;
            ShiftboardApplication.setSalaryActual(groupSalaryActual);
        }
        initArrays();
    }

    /**
     * Applies a saved actual salary to salaryTotal without a reload. A missing year is created
     * with "0" strings. The group's entry is found by staffId, or created from the group's
     * original ids, and its actual is set; empty becomes null, meaning no actual. Years are
     * re-sorted, totals recomputed and the shared copy updated. The month must be present in the
     * year's list.
     */
    private void updateLocalActual(String year, String month, GroupDto groupDto, String actualMoney) {
        if (salaryTotal.salarySumYearList == null) {
            salaryTotal.salarySumYearList = new ArrayList<SalarySumYearListDto>();
        }
        SalarySumYearListDto yearDto = null;
        for (SalarySumYearListDto iterYearDto : salaryTotal.salarySumYearList) {
            if (iterYearDto.year.equals(year)) {
                yearDto = iterYearDto;
                break;
            }
        }
        if (yearDto == null) {
            yearDto = new SalarySumYearListDto();
            yearDto.year = year;
            yearDto.salarySumYear = "0";
            yearDto.salaryActualSumYear = "0";
            yearDto.transpSumYear = "0";
            yearDto.workMinutesSumYear = "0";
            salaryTotal.salarySumYearList.add(yearDto);
        }
        if (yearDto.salarySumMonthList == null) {
            yearDto.salarySumMonthList = new ArrayList<SalarySumMonthListDto>();
            // A year created here, or one without months, gets months "1" to "12" with zero
            // strings and empty group lists.
            for (int i = 1; i <= 12; ++i) {
                SalarySumMonthListDto newMonthDto = new SalarySumMonthListDto();
                newMonthDto.month = String.valueOf(i);
                newMonthDto.salarySumMonth = "0";
                newMonthDto.salaryActualSumMonth = "0";
                newMonthDto.transpSumMonth = "0";
                newMonthDto.workMinutesSumMonth = "0";
                newMonthDto.salarySumGroupMonthList = new ArrayList<SalarySumGroupMonthListDto>();
                yearDto.salarySumMonthList.add(newMonthDto);
            }
        }
        SalarySumMonthListDto monthDto = null;
        for (SalarySumMonthListDto iterMonthDto : yearDto.salarySumMonthList) {
            if (iterMonthDto.month.equals(month)) {
                monthDto = iterMonthDto;
                break;
            }
        }
        SalarySumGroupMonthListDto iterGroupDto = null;
        for (SalarySumGroupMonthListDto tmpDto : monthDto.salarySumGroupMonthList) {
            if (tmpDto.staffId.equals(groupDto.staffId)) {
                iterGroupDto = tmpDto;
                break;
            }
        }
        if (iterGroupDto == null) {
            iterGroupDto = new SalarySumGroupMonthListDto();
            iterGroupDto.groupId = groupDto.originalGroupId;
            iterGroupDto.staffId = groupDto.originalStaffId;
            iterGroupDto.groupType = groupDto.originalGroupType;
            iterGroupDto.salarySumGroupMonth = "0";
            iterGroupDto.salaryActualSumGroupMonth = "0";
            iterGroupDto.transpSumGroupMonth = "0";
            iterGroupDto.workMinutesSumGroupMonth = "0";
            monthDto.salarySumGroupMonthList.add(iterGroupDto);
        }
        iterGroupDto.salaryActualSumGroupMonth = TextUtils.isEmpty(actualMoney) ? null : actualMoney;

        // Keeps a newly appended year in numeric order.
        Collections.sort(salaryTotal.salarySumYearList, new SalaryYearComparator());

        recomputeActualSums(salaryTotal);
        ShiftboardApplication.setSalaryTotal(salaryTotal);
    }

    /**
     * Synchronized with buildStaffSalaries. Fills the adapter for one period: the month cell when
     * tabMode is anything but 0, the year cell when it is 0. Values are written into the shared
     * GroupDto objects. Groups with quitFlg "1" are left out when their cell is empty or they have
     * no table. A built "noGroup" row is appended only when its cell holds a salary, minutes or an
     * actual. Example: 2024 and 3 read month cell 146 and year cell 12.
     */
    public synchronized void fillSalaryList(GroupSalaryAdapter adapter, int year, int month) {
        int yearIndex = year - 2012;
        int monthIndex2 = yearIndex * 12 + month - 1;
        adapter.clear();
        for (GroupDto groupDto : groups) {
            boolean skip = false;
            if (!StringUtils.isNotBlank(groupDto.staffId)) {
                continue;
            }
            StaffSalary amounts = staffSalaries.get(groupDto.staffId);
            if (amounts != null) {
                if (tabMode != 0) {
                    groupDto.workTimeSum = String.valueOf(amounts.monthAmounts[monthIndex2].workMinutes);
                    groupDto.salarySum = String.valueOf(amounts.monthAmounts[monthIndex2].salary);
                    groupDto.salaryActualSum = amounts.monthAmounts[monthIndex2].actualSalary;
                    skip = ("1".equals(groupDto.quitFlg)
                            && amounts.monthAmounts[monthIndex2].salary == 0
                            && amounts.monthAmounts[monthIndex2].workMinutes == 0
                            && TextUtils.isEmpty(amounts.monthAmounts[monthIndex2].actualSalary));
                } else {
                    groupDto.workTimeSum = String.valueOf(amounts.yearAmounts[yearIndex].workMinutes);
                    groupDto.salarySum = String.valueOf(amounts.yearAmounts[yearIndex].salary);
                    groupDto.salaryActualSum = amounts.yearAmounts[yearIndex].actualSalary;
                    skip = ("1".equals(groupDto.quitFlg)
                            && amounts.yearAmounts[yearIndex].salary == 0
                            && amounts.yearAmounts[yearIndex].workMinutes == 0
                            && TextUtils.isEmpty(amounts.yearAmounts[yearIndex].actualSalary));
                }
            } else {
                // Without a table there is no salary setting, so only quitFlg decides.
                skip = "1".equals(groupDto.quitFlg);
            }

            if (AppUtils.hasGroupId(groupDto) && !skip) {
                adapter.add(groupDto);
            }
        }

        if (salaryTotal != null) {
            StaffSalary amount = staffSalaries.get("noGroup");
            if (amount != null) {
                GroupDto groupDto = new GroupDto();
                groupDto.shopNm = getString(R.string.salary_calculator_oneshot_job_name);
                groupDto.staffId = "noGroup";
                groupDto.originalGroupId = "noGroup";
                groupDto.originalGroupType = "4";
                groupDto.originalStaffId = null;
                if (tabMode != 0) {
                    if (amount.monthAmounts[monthIndex2].salary != 0
                            || amount.monthAmounts[monthIndex2].workMinutes != 0
                            || !TextUtils.isEmpty(amount.monthAmounts[monthIndex2].actualSalary)) {
                        groupDto.workTimeSum = String.valueOf(amount.monthAmounts[monthIndex2].workMinutes);
                        groupDto.salarySum = String.valueOf(amount.monthAmounts[monthIndex2].salary);
                        groupDto.salaryActualSum = amount.monthAmounts[monthIndex2].actualSalary;
                        adapter.add(groupDto);
                    }
                } else {
                    if (amount.yearAmounts[yearIndex].salary != 0
                            || amount.yearAmounts[yearIndex].workMinutes != 0
                            || !TextUtils.isEmpty(amount.yearAmounts[yearIndex].actualSalary)) {
                        groupDto.workTimeSum = String.valueOf(amount.yearAmounts[yearIndex].workMinutes);
                        groupDto.salarySum = String.valueOf(amount.yearAmounts[yearIndex].salary);
                        groupDto.salaryActualSum = amount.yearAmounts[yearIndex].actualSalary;
                        adapter.add(groupDto);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 押下処理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sub_tab_left_layout:
                // Ignored while a page scroll is under way, that is within DELAY_MILLIS of the
                // last scroll callback, and also when this tab is already selected.
                if (!animationIdle) {
                    return;
                }
                if (tabMode == 0) {
                    hideKeyboard();
                    // Set before the rebuild, so the next scroll callback re-enables the buttons
                    // and scrolling.
                    pendingReload = true;
                    setTabMode(1, true);
                    refreshPager();
                }
                break;
            case R.id.sub_tab_right_layout:
                if (!animationIdle) {
                    return;
                }
                if (1 == tabMode) {
                    hideKeyboard();
                    pendingReload = true;
                    setTabMode(0, true);
                    refreshPager();
                }
                break;
            case R.id.activity_common_header_action_button:
                DialogHelper.startWebViewActivity(this, 1,
                        null);
                break;
            case R.id.activity_common_header_action_button2:
                // Request code 10 is handled in onActivityResult.
                ActivityUtil.startActivityWithBundle(this, null,
                        GroupListSettingActivity.class,
                        10);
                break;

            case R.id.btn_reload_salary:
                reloadAll(true);
                break;
            // A tap on any tutorial overlay advances the tutorial.
            case R.id.salary_calculator_base_layout:
            case R.id.salary_calculator_header_layout:
            case R.id.salary_calculator_sub_tab_layout:
            case R.id.salary_calculator_tab_layout:
                advanceTutorial();
                break;
            default:
                break;
        }
    }

    /**
     * 画面生成時の呼び出しメソッド
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_calculator_graph);
        hideKeyboardOnTouch = false;

        // When the clear flag is set, the saved periods are dropped, so populatePager starts from
        // today.
        if (PreferenceHelper.getBooleanWithDefault(this, "SALARY_BACKUP_CLEAR_BACKUP", false)) {
            PreferenceHelper.removePreference(this, "SALARY_BACKUP_TAB_MODE");
            PreferenceHelper.removePreference(this, "SALARY_BACKUP_CURRENT_TIME_MILLS");
            PreferenceHelper.removePreference(this, "SALARY_BACKUP_BACKUP_TIME_MILLS");
            PreferenceHelper.removePreference(this, "SALARY_BACKUP_CLEAR_BACKUP");
        }

        initOnlineOfflineViews();

        subTabLeftLayout = (LinearLayout) findViewById(R.id.sub_tab_left_layout);
        subTabLeftLayout.setOnClickListener(this);
        subTabLeftText = (TextView) findViewById(R.id.sub_tab_left_text);
        subTabLeftText.setText(getString(R.string.salary_calculator_salary_tab_month));

        subTabRightLayout = (LinearLayout) findViewById(R.id.sub_tab_right_layout);
        subTabRightLayout.setOnClickListener(this);
        subTabRightText = (TextView) findViewById(R.id.sub_tab_right_text);
        subTabRightText.setText(getString(R.string.salary_calculator_salary_tab_year));

        // The month tab (1) unless a saved tab mode exists.
        tabMode = PreferenceHelper.getIntWithDefault(this, "SALARY_BACKUP_TAB_MODE", 1);
        // Both periods are still null here, so the swap exchanges two nulls and updateTitle
        // returns early.
        setTabMode(tabMode, false);

        ViewHelper.setOnClickById(this, R.id.activity_common_header_action_button, this);
        actionButton2 = findViewById(R.id.activity_common_header_action_button2);
        ViewHelper.setOnClickById(this, R.id.activity_common_header_action_button2, this);
        actionButton2.setClickable(false);

        showOnlineContent();

        initViews();

        // initViews just set a real title; before the one-time jump it is replaced by a
        // placeholder, until chooseInitialMonth calls updateTitle.
        if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "SALARY_CALCULATOR_FIRST_ANIMATION")) {
            showUnknownTitle();
        }

        // アカウント登録へ誘導ダイアログの表示
        if (!DialogHelper.isLoggedIn(this)) {
            AccountRegistrationInstructDto dto = new AccountRegistrationInstructDto();
            dto.title = getString(R.string.label_title_salary_calculator);
            dto.mailEnabled = true;
            DialogHelper.startAccountRegistrationInstruct(this, null, dto,
                    false);
        }

    }


    /**
     * Saves the tab mode and both periods as milliseconds, so a new instance can restore them in
     * populatePager. Also unregisters the receiver and marks statuses 1 as 2. Both periods are
     * non-null here because initViews set them in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }

        markStatusesSeen();

        PreferenceHelper.putIntPreference(this, "SALARY_BACKUP_TAB_MODE", tabMode);
        PreferenceHelper.putLongPreference(this, "SALARY_BACKUP_CURRENT_TIME_MILLS", currentMonth.getTime().getTime());
        PreferenceHelper.putLongPreference(this, "SALARY_BACKUP_BACKUP_TIME_MILLS", previousMonth.getTime().getTime());


        stopTutorialAnimations();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result becomes a single -1, so index 0 can be read and is not
        // PERMISSION_GRANTED, which is 0.
        if (grantResults.length == 0) {
            grantResults = new int[]{-1};
        }
        if (4 == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, JoinStoreByQRCodeReaderActivity.class));
        }
    }

    /**
     * Each resume re-arms pendingReload and registers a fresh receiver. When logged in, the tab
     * host can ask for a jump to today, which sets both cursors and moves the active pager without
     * reloading. Otherwise the cache is loaded and a full reload starts; errors without a body
     * show a dialog only when complete cached data exists. Example: July 2025 gives year cursor 13
     * and month cursor 13 * 12 + 6 = 162.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pendingReload = true;

        if (DialogHelper.isLoggedIn(this)) {
            if (getTabHost().shouldJumpToToday()) {
                currentMonth = ShiftCalendar.today();

                int month = currentMonth.getMonth() - 1;

                // 年のオフセット
                int year = currentMonth.getYear() - 2012;

                // 月のオフセット
                int monthIndex2 = year * 12 + month;
                pageCursors[1].setIndex(year);
                pageCursors[0].setIndex(monthIndex2);
                if (tabMode == 1) {
                    graphPagerFragment.setCurrentPage(monthIndex2, true);
                } else {
                    graphPagerFragment.setCurrentPage(year, true);
                }
            } else {
                loadCachedData();
                if (isDataLoaded()) {
                    reloadAll(true);
                } else {
                    reloadAll(false);
                }
            }
        }
        updateReceiver = new UpdateUIBroadcastReceiver();
        IntentFilter filter = new IntentFilter("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI");
        registerReceiver(updateReceiver, filter);

        PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_1", false);
        PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2", false);
    }

    /**
     * Replaces the live fields with the application-wide copies. The three data fields may become
     * null, while groups are kept when no cached list exists.
     */
    public void loadCachedData() {
        GroupSalaryTotalDto cachedSalaryTotal = ShiftboardApplication.getSalaryTotal();
        salaryTotal = cachedSalaryTotal;

        List<GroupDto> cachedGroups = ShiftboardApplication.getGroups();
        if (cachedGroups != null) {
            groups.clear();
            groups.addAll(cachedGroups);
        }
        GroupSalaryActualDto cachedGroupSalaryActual = ShiftboardApplication.getSalaryActual();
        groupSalaryActual = cachedGroupSalaryActual;

        GoalListDto cachedGoals = ShiftboardApplication.getGoalList();
        goalList = cachedGoals;
    }

    public int getTabMode() {
        return tabMode;
    }

    public int getCurrentMonth() {
        return currentMonth.getMonth();
    }

    public int getCurrentYear() {
        return currentMonth.getYear();
    }

    /**
     * 0 when no update value was recorded for that "year/month".
     */
    public int getLastUpdatedMonth(String year, String month) {

        Integer result = lastUpdatedMonths.get(year + "/" + month);
        if (result == null) {
            result = 0;
        }
        return result;
    }

    /**
     * SparseIntArray returns 0 for a year with no value.
     */
    public int getLastUpdatedYear(int year) {
        return lastUpdatedYears.get(year);
    }

    /**
     * tabPosition 1 reads the month list and any other value the year list; an index beyond the
     * end gives 0.
     */
    public int getStatus(int tabPosition, String year, String month) {
        if (1 == tabPosition) {
            int index = toMonthIndex(year, month);
            if (monthStatuses.size() <= index) {
                return 0;
            }
            return monthStatuses.get(index);
        } else {
            int index = toYearIndex(year);
            if (yearStatuses.size() <= index) {
                return 0;
            }
            return yearStatuses.get(index);
        }
    }

    public GoalListDto getGoal() {
        return goalList;
    }

    public GroupSalaryActualDto getGroupSalaryActual() {
        return groupSalaryActual;
    }

    public GroupSalaryTotalDto getSalaryTotal() {
        return salaryTotal;
    }


    /**
     * The key is built from ints, so 2024 and 3 give "2024/3", the form collectIncreasedMonths
     * stores.
     */
    public int getTargetFigure(int year, int month) {
        String key = year + "/" + month;
        if (targetFigureEnabled && targetFigureMonths != null
                && targetFigureMonths.containsKey(key)) {
            return targetFigureMonths.get(key);
        }

        return 0;
    }

    /**
     * A stored 0 reads as absent, which returns the same 0.
     */
    public int getTargetFigureYear(int year) {

        if (targetFigureEnabled && targetFigureYears != null
                && targetFigureYears.get(year) != 0) {
            return targetFigureYears.get(year);
        }

        return 0;
    }

    /**
     * True when the goal list, actual salaries and totals are all present; groups are not checked.
     */
    public boolean isDataLoaded() {
        return goalList != null && groupSalaryActual != null && salaryTotal != null;
    }

    /**
     * Each scroll callback cancels and re-posts resetAnimationFlag, so animationIdle turns true
     * only DELAY_MILLIS (250 ms) after the last one. With a tag, the position goes into that
     * pager's cursor, and a pending re-enable from a tab switch or reload is applied once.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels, Object tag) {

        handler.removeCallbacks(resetAnimationFlag);
        animationIdle = false;
        handler.postDelayed(resetAnimationFlag, DELAY_MILLIS);

        if (tag == null) {
            return;
        }
        int tab = (Integer) tag;
        pageCursors[tab].index = position;

        if (pendingReload) {
            pendingReload = false;
            setButtonsClickable(true);
            graphPagerFragment.setScrollEnabled(true);
        }

    }


    /**
     * State 0: currentMonth takes the page's year, plus its month in month mode. The title
     * updates, the page starts its animation and navigation buttons, and the reset timer is posted
     * again. State 1 hides the page's navigation buttons.
     */
    @Override
    public void onPageSelected(int state, Object tag) {
        if (tag == null) {
            return;
        }

        if (state == 0) {
            handler.postDelayed(resetAnimationFlag, DELAY_MILLIS);
            SalaryGraphFragment fragment = graphPagerFragment.getCurrentPageFragment();
            int year = Integer.parseInt(fragment.getYear());
            if (tabMode == 1) {
                int month = Integer.parseInt(fragment.getMonth());
                currentMonth.setDayOfMonth(1);
                currentMonth.setYear(year);
                currentMonth.setMonth(month);
            } else {
                currentMonth.setYear(year);
            }
            updateTitle();
            hideKeyboard();
            fragment.startSalaryAnimation();
            fragment.showNavigationButtons();
            setButtonsClickable(true);
        } else if (state == 1) {
            graphPagerFragment.getCurrentPageFragment().hideNavigationButtons();
        }
    }

    @Override
    public void onPageStateChanged(int position, Object tag) {
    }

    /**
     * Moves relative to the pager's current page, with animation.
     */
    public void movePageBy(int offset) {
        SalaryGraphPagerFragment fragment = graphPagerFragment;
        fragment.setCurrentPage(fragment.getCurrentPage() + offset, true);
    }

    /**
     * Removes the month figure, so getTargetFigure returns 0 for it.
     */
    public void clearTargetFigure(int year, int month) {
        String key = year + "/" + month;
        if (targetFigureMonths != null && targetFigureMonths.containsKey(key)) {
            targetFigureMonths.remove(key);
        }
    }

    public void clearTargetFigureYear(int year) {
        if (targetFigureYears != null && targetFigureYears.get(year) != 0) {
            targetFigureYears.delete(year);
        }
    }

    /**
     * Stores 0 instead of removing; getLastUpdatedMonth returns 0 either way.
     */
    public void clearLastUpdatedMonth(String year, String month) {
        lastUpdatedMonths.put(year + "/" + month, 0);
    }

    public void clearLastUpdatedYear(int year) {
        lastUpdatedYears.put(year, 0);
    }

    /**
     * Hides every card and overlay and stores KEY_TUTORIAL3 as false, so showTutorial does nothing
     * afterwards.
     */
    private void finishTutorial() {
        tutorialAnimating = false;

        salaryValueTutorial.setVisibility(View.GONE);
        prospectsTutorial.setVisibility(View.GONE);
        swipeTutorial.setVisibility(View.GONE);
        baseLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        subTabLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        PreferenceHelper.putBooleanPreference(SalaryCalculatorActivity.this, "KEY_TUTORIAL3", false);

        tutorialPending = false;
    }

    /**
     * 500 ms fade after a 300 ms delay; its end calls onTutorialFadeIn.
     */
    private AlphaAnimation createFadeInAnimation() {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(500);
        fade.setStartOffset(300);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // ignore
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // ignore
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                onTutorialFadeIn();
            }

        });
        return fade;
    }

    /**
     * 500 ms fade with no delay; its end calls onTutorialFadeOut.
     */
    private AlphaAnimation createFadeOutAnimation() {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // ignore
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // ignore
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                onTutorialFadeOut();
            }

        });
        return fade;
    }

    /**
     * Called when a card's fade-in ends: unlocks taps and leaves the card visible. Stage 2 also
     * moves to 3, so the next tap lands on case 4, whose fade-out ends the tutorial.
     */
    public void onTutorialFadeIn() {
        tutorialAnimating = false;
        switch (tutorialStep) {
            case 0:
                salaryValueTutorial.setVisibility(View.VISIBLE);
                break;
            case 1:
                prospectsTutorial.setVisibility(View.VISIBLE);
                break;
            case 2:
                swipeTutorial.setVisibility(View.VISIBLE);
                tutorialStep++;
                break;
            default:
                finishTutorial();
                break;
        }
    }

    /**
     * Called when a card's fade-out ends: hides that card, fades in the next one and sends that
     * card's display event once. Any other stage finishes the tutorial.
     */
    public void onTutorialFadeOut() {
        AlphaAnimation fadeIn = createFadeInAnimation();
        switch (tutorialStep) {
            case 1:
                salaryValueTutorial.clearAnimation();
                salaryValueTutorial.setVisibility(View.GONE);
                prospectsTutorial.startAnimation(fadeIn);

                trackTutorialOnce("KEY_SALARY_TUTORIAL3_ANALYTICS", TrackingEvent2.DISPLAYED_SALARY_THIS_MONTH.getValue());
                break;
            case 2:
                prospectsTutorial.clearAnimation();
                prospectsTutorial.setVisibility(View.GONE);
                swipeTutorial.startAnimation(fadeIn);

                trackTutorialOnce("KEY_SALARY_TUTORIAL4_ANALYTICS", TrackingEvent2.SWIPE_COMPUTE_SALARY_SCREEN.getValue());
                break;
            default:
                finishTutorial();
                break;
        }
    }

    /**
     * Tab 1 writes the month list and any other value the year list. The index must lie within
     * 2012–2033, or List.set throws.
     */
    public void setStatus(int tab, String year, String month,
                          int status) {
        if (1 == tab) {
            int index = toMonthIndex(year, month);

            monthStatuses.set(index, status);
        } else {
            int index = toYearIndex(year);
            yearStatuses.set(index, status);
        }

    }

    /**
     * Acts only when showTutorial has bound the cards; it also unlocks taps.
     */
    public void stopTutorialAnimations() {
        if (tutorialPending) {
            tutorialAnimating = false;

            salaryValueTutorial.clearAnimation();
            prospectsTutorial.clearAnimation();
            swipeTutorial.clearAnimation();
        }
    }

    public void setTargetFigureEnabled(boolean targetFigureEnabled) {
        this.targetFigureEnabled = targetFigureEnabled;
    }

    /**
     * While a SalaryActualEditText has focus, a touch-down outside its on-screen rectangle commits
     * the value and is consumed, so the touched view never gets it. Example: for a field spanning
     * x 100 to 400, a touch at x 50 commits.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v instanceof SalaryActualEditText) {
            SalaryActualEditText salaryEditText = (SalaryActualEditText) v;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int location[] = new int[2];
                salaryEditText.getLocationOnScreen(location);
                if (ev.getRawX() < location[0] || ev.getRawX() > location[0] + salaryEditText.getWidth()
                        || ev.getRawY() < location[1] || ev.getRawY() > location[1] + salaryEditText.getHeight()) {
                    // 編集モード中のEDITTEXTの以外の領域のタップで入力値を確定とする
                    salaryEditText.commitSalary();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the actual salary with the group's original ids. On success the local totals are
     * patched and the review check is skipped once. highlightedMonth records the shown period when
     * the value rose; empty counts as 0, so "1000" to "1500" highlights. A refresh is then
     * broadcast, and it closes the progress dialog. On error or cancel, the page reloads its own
     * data if it is visible.
     */
    public void saveActualSalary(final String year, final String month, final GroupDto groupDto, final String currentSalary, final String actualSalary, final SalaryGraphFragment salaryGraphFragment) {
        SalaryActualModRequestDto request = new SalaryActualModRequestDto(groupDto.originalStaffId, groupDto.originalGroupId, groupDto.originalGroupType, actualSalary, year, month);
        showDialog();

        ApiRequests.requestSalaryActualModify(SalaryCalculatorActivity.this, request, new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
            @Override
            public void onSuccess(BaseWebServiceResponse orderRegistrationResponse) {
                updateLocalActual(year, month, groupDto, actualSalary);
                long current = TextUtils.isEmpty(currentSalary) ? 0 : Long.parseLong(currentSalary);
                long actual = TextUtils.isEmpty(actualSalary) ? 0 : Long.parseLong(actualSalary);
                if (current < actual) {
                    // この時点で表示されている月を取得しておく
                    highlightedMonth = ShiftCalendar.copy(currentMonth);

                } else {
                    highlightedMonth = null;
                }
                skipReviewCheck = true;
                sendBroadcast(new Intent("jp.co.solnevan.shiftboard.activity.salary.INTENT_UPDATE_UI"));
            }

            @Override
            public void onError(int statusCode,
                                final BaseWebServiceResponse baseWebServiceResponse) {
                if (baseWebServiceResponse != null) {
                    DialogHelper.showDefaultErrorDialog(SalaryCalculatorActivity.this, baseWebServiceResponse);
                } else {
                    DialogHelper.showSystemErrorDialog(SalaryCalculatorActivity.this, statusCode);
                }
                Fragment fragment = salaryGraphFragment;
                if (fragment != null && fragment.isVisible()) {
                    salaryGraphFragment.reloadSalaryData();
                }
                dismissDialog();
            }

            @Override
            public void onCancelled() {
                Fragment fragment = salaryGraphFragment;
                if (fragment != null && fragment.isVisible()) {
                    salaryGraphFragment.reloadSalaryData();
                }
                dismissDialog();

            }
        });
    }

    /**
     * Last step of the reload chain. Only a "000" response commits the staged data and goes on to
     * plan sync and the period request; errors go through onDataLoaded.
     */
    private final FragmentApiTask.ResultListener<GoalListDto> goalCallback = new FragmentApiTask.ResultListener<GoalListDto>() {
        @Override
        public void onSuccess(GoalListDto goalListDto) {
            if ("000".equals(goalListDto.statusCd)) {
                pendingGoal = goalListDto;

                goalLoaded = true;

                commitPendingData();
                pendingReload = true;
                syncRevenuePlan();
                // Sends the active tab's period kind and ignores the result.
                loadGoalForPeriod(String.valueOf(tabMode));
            }
        }

        @Override
        public void onError(int statusCode, GoalListDto errorObj) {
            onDataLoaded(statusCode);
            dismissDialog();
            graphPagerFragment.setScrollEnabled(true);
        }

        @Override
        public void onCancelled() {
            dismissDialog();
            graphPagerFragment.setScrollEnabled(true);
        }
    };

    /**
     * Month mode sends year and month, year mode only the year; the result goes to
     * targetFigureAddCallback.
     */
    public void updateTargetFigure(String year, String month, String targetFigure, String processKind) {
        showDialog();
        List params;
        if (1 == tabMode) {
            params = Pairs.newBuilder()
                    .add("year", year)
                    .add("month", month)
                    .add("targetFigure", targetFigure)
                    .add("processKind", processKind)
                    .build();
        } else {
            params = Pairs.newBuilder()
                    .add("year", year)
                    .add("targetFigure", targetFigure)
                    .add("processKind", processKind)
                    .build();
        }
        ApiRequests.requestGoalTargetFigureAdd(this, targetFigureAddCallback, params, false);
    }

    /**
     * Transient copies of the update values from the latest actual-salary response, consumed and
     * cleared by collectIncreasedMonths.
     */
    private final Map<String, Integer> actualMonthUpdates = new HashMap<String, Integer>();
    private final SparseIntArray actualYearUpdates = new SparseIntArray();

    /**
     * Acts only when both maps hold entries. Nonzero year values go to targetFigureYears, and
     * every month value goes to targetFigureMonths. A toast is queued for each nonzero month whose
     * month number differs from the shown month's number; the year is not compared. Entries are
     * queued in year, then month, order. Both maps are cleared in every case.
     */
    private void collectIncreasedMonths() {
        if (actualYearUpdates.size() != 0 && actualMonthUpdates.size() != 0) {
            for (int year = 2012; year <= 2033; ++year) {
                if (actualYearUpdates.get(year) != 0) {
                    int intValue = actualYearUpdates.get(year);
                    targetFigureYears.put(year, intValue);
                }
                for (int month = 1; month <= 12; ++month) {
                    String key = year + "/" + month;
                    if (actualMonthUpdates.containsKey(key)) {
                        int actualMonth = actualMonthUpdates.get(key);
                        targetFigureMonths.put(key, actualMonth);
                        if (month != currentMonth.getMonth() && actualMonth != 0) {
                            ToastEntry entry = new ToastEntry();
                            entry.year = year;
                            entry.month = month;
                            entry.amount = actualMonth;
                            toastQueue.add(entry);

                        }
                    }
                }
            }
        }
        actualMonthUpdates.clear();
        actualYearUpdates.clear();
    }

    /**
     * Schedules one toast per queued entry, 2500 ms apart (0, 2500, 5000 ms and so on), each with
     * an analytics event carrying a key built from year, month and amount. Text and key are
     * computed before scheduling, so clearing the queue afterwards does not affect them.
     */
    public void showIncreaseToasts() {
        if (toastQueue == null) {
            FirebaseCrashlytics.getInstance().log("toastWordList is null");
            return;
        }

        Iterator<ToastEntry> iterator = toastQueue.iterator();
        int msWaitToNext = 0;
        while (iterator.hasNext()) {
            ToastEntry actualSalary = iterator.next();

            final String word = getResources().getString(R.string.salary_toast_message,
                    String.valueOf(actualSalary.month),
                    DisplayFormats.formatNumber(
                            this, (long) DisplayFormats.clampFloat(actualSalary.amount, tabMode))
            );

            final long id = DialogHelper.buildCompositeKey(String.valueOf(actualSalary.year), String.valueOf(actualSalary.month), actualSalary.amount);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SalaryCalculatorActivity.this,
                            word, Toast.LENGTH_SHORT).show();
                    AnalyticsTracker2.sendEventWithValue(ScreenCode.SB_SAL_001.getLabel(), TrackingEvent.DISP_SALARY.getValue(), NotificationEvent.DISPLAYED.getValue(), TrackingEvent2.DISP_INCREASED_SALARY_MESSAGE_MONTH_VALUE.getValue(), null, id);
                }
            }, msWaitToNext);
            msWaitToNext += 2500;
        }
        toastQueue.clear();
    }

    private static final class ToastEntry {
        private int year;
        private int month;
        private long amount;
    }

    /**
     * Requests the goal list, used both by the reload chain and after a target update.
     */
    public void loadGoal() {
        List params = Pairs.newBuilder().build();
        ApiRequests.requestGoalTargetFigureList(SalaryCalculatorActivity.this, goalCallback, params, false);
    }

    /**
     * Tap handler for the overlays. It does nothing during a fade; otherwise it moves up one stage
     * and fades out the current card, and past stage 4 it finishes. Stage 2 also starts both
     * month-button animations on the swipe card.
     */
    public void advanceTutorial() {
        if (tutorialAnimating) {
            return;
        }

        tutorialStep++;

        DebugDump.logDebug(getClass(), "[TUTORIAL]switchTutorial count=" + tutorialStep);
        AlphaAnimation out = createFadeOutAnimation();

        switch (tutorialStep) {
            case 1:
                tutorialAnimating = true;
                salaryValueTutorial.startAnimation(out);
                break;
            case 2:
                tutorialAnimating = true;
                prospectsTutorial.startAnimation(out);

                LottieAnimationView beforeMonthAnimation = (LottieAnimationView) findViewById(R.id.animation_before_month);
                AnimationAsset asset = AnimationAsset.SALARY_TUTORIAL_BUTTON_ANIMATION;
                beforeMonthAnimation.setAnimation(asset.getFileName());
                beforeMonthAnimation.playAnimation();
                LottieAnimationView nextMonthAnimation = (LottieAnimationView) findViewById(R.id.animation_next_month);
                nextMonthAnimation.setAnimation(asset.getFileName());
                nextMonthAnimation.playAnimation();
                break;
            case 3:
            case 4:

                tutorialAnimating = true;
                swipeTutorial.startAnimation(out);
                break;
            default:
                finishTutorial();
                break;
        }
    }

    /**
     * Turns each status 1 into 2 in both lists; called from onPause.
     */
    public void markStatusesSeen() {
        int i;
        for (i = 0; i < monthStatuses.size(); ++i) {
            if (1 == monthStatuses.get(i)) {
                monthStatuses.set(i, 2);
            }
        }
        for (i = 0; i < yearStatuses.size(); ++i) {
            if (1 == yearStatuses.get(i)) {
                yearStatuses.set(i, 2);
            }
        }

    }

}
