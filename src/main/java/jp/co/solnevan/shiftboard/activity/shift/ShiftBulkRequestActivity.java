/*
 * Lets a user submit several locally stored shift requests for one group in one registration
 * request. onCreate reads the group's cycle settings from the intent, builds the ordered list of
 * selectable periods in terms, and loads the shifts of the first period. Picking another period in
 * the text picker replaces currentTerm and reloads the list. The list adapter reports the selected
 * shift IDs and an estimated salary through a listener, and the commit button turns those shifts
 * into one multi-register request whose success marks them in the local store. A first-run
 * tutorial of three balloons is driven by fade animations whose end handlers call each other's
 * follow-up steps, keyed by tutorialStep.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.res.db.QueryBuilder.LoadCallback;
import app.util.Pairs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.adapter.ShiftBulkRequestAdapter;
import jp.co.solnevan.shiftboard.activity.shift.edit.DuplicationDialogFragment;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleShiftDraftRegisterDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.picker.SBTextPickerDialog;

/**
 * Serves as the click handler for the period cell, the commit button and the tutorial overlay, as
 * the result listener of the registration request, and as the receiver of the period picker's
 * choice.
 */
public class ShiftBulkRequestActivity extends BaseTabFragmentActivity implements View.OnClickListener, FragmentApiTask.ResultListener<ScheduleShiftDraftRegisterDto>, SBTextPickerDialog.SBTextPickerListener {

    /**
     * Group passed in through the intent extras; its ID scopes both the local shift query and the
     * registration request, and its cycle fields decide how periods are built.
     */
    private GroupDto groupDto;

    private TextView termText;
    private TextView estimateSalaryText;
    private ListView listView;
    private View commitButton;

    /**
     * Selectable periods in chronological order, each a from/to pair of inclusive dates; built
     * once in onCreate and indexed by the picker's position.
     */
    private ArrayList<Pair<Calendar, Calendar>> terms = new ArrayList<Pair<Calendar, Calendar>>();

    /**
     * Period whose shifts are currently listed; loadShifts queries by it.
     */
    private Pair<Calendar, Calendar> currentTerm;

    /**
     * Pending registration request, kept so onPause can cancel it.
     */
    private FragmentApiTask<ScheduleShiftDraftRegisterDto> registerTask;

    /**
     * Shifts included in the last submitted request; onSuccess marks exactly these locally and
     * removes them from the selection.
     */
    private List<ShiftData> requestedShifts;

    /**
     * Replaced by the adapter's listener on every selection change and reset to null when another
     * period is picked.
     */
    private Set<Long> selectedShiftIds;  // Long is shift data ID
    private View commitButtonTutorial, changeButtonTutorial, estimateSalaryTutorial, tutorialBase;

    /**
     * Shifts of the current period as delivered by the last load; the commit step filters this
     * list by selectedShiftIds.
     */
    private List<ShiftData> shifts = new ArrayList<>();
    /**
     * Position last picked in the period dialog, -1 until the user picks one; passed to the dialog
     * each time it opens.
     */
    private int selectedTermIndex = -1;

    /**
     * Values tutorialStep takes after each overlay tap, naming the balloon that is being faded out
     * at that step.
     */
    private static final int BALLOON_CHANGE_BUTTON = 1;
    private static final int BALLOON_ESTIMATE_SALARY = 2;
    private static final int BALLOON_COMMIT_BUTTON = 3;

    /**
     * True while a balloon fades, so overlay taps are ignored until showNextTutorialStep clears
     * it.
     */
    private boolean animating = false;
    /**
     * Number of overlay taps handled so far; 0 means the first balloon is the one showing.
     */
    private int tutorialStep = 0;
    /**
     * 指定日を含む週の期間を取得する。
     * @param week 週の開始曜日
     * @param startDate 基準日
     * @return From To のカレンダーのペア
     */
    static private Pair<Calendar, Calendar> weekRangeFrom(int week, Calendar startDate) {
        // Moves to the requested weekday within the Sunday-to-Saturday numbering, then a further
        // week back if that landed after startDate, so the range always begins on or before it.
        // Example: startDate a Wednesday (4), week 6: +2 days to Friday, then -7, giving the
        // previous Friday to the Thursday after startDate.
        Calendar firstCal = (Calendar) startDate.clone();
        firstCal.add(Calendar.DAY_OF_MONTH, -(startDate.get(Calendar.DAY_OF_WEEK) - week));
        if (week > startDate.get(Calendar.DAY_OF_WEEK)) {
            firstCal.add(Calendar.DAY_OF_MONTH, -7);
        }
        Calendar lastCal = (Calendar)firstCal.clone();
        lastCal.add(Calendar.DAY_OF_MONTH, 6);
        return new Pair<>(
                firstCal, lastCal
        );
    }

    /**
     * 今日を基準にして前後のカレンダーを取得する。
     * @param cycle 周期
     * @param startDay 開始日付
     * @return From To のカレンダーのペア
     */
    static private Pair<Calendar, Calendar> termRangeForCycle(String cycle, int startDay) {
        // Time fields are cleared so the range bounds, which are cloned from this value, carry no
        // time of day.
        Calendar today = Calendar.getInstance();
        DateUtils.clearTimeFields(today);
        return termRangeFor( cycle,  startDay,today);
    }

    /**
     * 基準日の前後のカレンダーを取得する。
     * @param cycle     周期
     * @param startDay  開始日付
     * @param today     基準日
     * @return From To のカレンダーのペア
     */
    static private Pair<Calendar, Calendar> termRangeFor(String cycle, int startDay, Calendar today) {
        // startDay 99 with cycle "30" selects periods that begin on a month's last day; otherwise
        // startDay is a day of the reference month.
        Calendar firstCal = (Calendar)today.clone();
        // The reference day is moved one day ahead in the caller's own Calendar object, so a
        // reference on a month's last day already falls in the period starting that day. Example:
        // Mar 10 becomes Mar 11, firstCal Feb 11 is set to Feb 28 (non-leap), lastCal becomes Mar
        // 1 then Mar 30, giving Feb 28 to Mar 30; a later call with Mar 31 yields Mar 31 to Apr
        // 29.
        if (startDay == 99 && "30".equals(cycle)) {
            // 月末始まりの期間
            today.add(Calendar.DAY_OF_MONTH, 1);
            firstCal = (Calendar) today.clone();
            firstCal.add(Calendar.MONTH, -1);
            firstCal.set(Calendar.DAY_OF_MONTH, firstCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Calendar lastCal = (Calendar) firstCal.clone();
            lastCal.add(Calendar.DAY_OF_MONTH, 1);
            // Second-to-last day of the following month, the day before the next such period
            // begins.
            lastCal.set(Calendar.DAY_OF_MONTH, lastCal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            return new Pair(
                    firstCal, lastCal
            );
        }

        firstCal.set(Calendar.DATE, startDay);
        Calendar lastCal = (Calendar) firstCal.clone();

        // For any cycle code other than "20" and "30" both ends stay at startDay of the reference
        // month. "20" splits a month into halves; for startDay below 16 the first half is 15 days
        // from startDay, capped at the day before the same date next month.
        if ("20".equals(cycle)) {
            if (startDay < 16) {
                lastCal.add(Calendar.DATE, 14);
                Calendar nextCal = (Calendar) firstCal.clone();
                nextCal.add(Calendar.MONTH, 1);
                if (lastCal.after(nextCal)) {
                    nextCal.add(Calendar.DATE, -1);
                    lastCal = nextCal;
                }
                // When the reference is already past that first half, the second half runs from
                // the day after it to the day before startDay of the following month. Example:
                // startDay 1, reference Mar 20: Mar 1 to Mar 15 has passed, so the result is Mar
                // 16 to Mar 31.
                if (today.after(lastCal)) {
                    // todayが最終日を過ぎていた時の処理
                    firstCal = (Calendar) lastCal.clone();
                    firstCal.add(Calendar.DATE, 1);
                    lastCal = (Calendar) today.clone();
                    lastCal.set(Calendar.DATE, startDay);
                    lastCal.add(Calendar.MONTH, 1);
                    lastCal.add(Calendar.DATE, -1);
                }
            } else {

                // For startDay 16 or more, a reference before startDay takes the half that starts
                // 15 days earlier; otherwise the half from startDay ends 15 days before next
                // month's startDay; the end then drops one day. Example: startDay 16, reference
                // Mar 10 gives Mar 1 to Mar 15, and reference Mar 20 gives Mar 16 to Mar 31.
                if (today.before(firstCal)) {
                    firstCal.add(Calendar.DATE, -15);
                } else {
                    lastCal.add(Calendar.MONTH, 1);
                    lastCal.add(Calendar.DATE, -15);
                }

                lastCal.add(Calendar.DATE, -1);

            }
        } else if ("30".equals(cycle)) {

            // "30" is monthly: a reference before startDay belongs to the period that began on
            // startDay of the previous month and ends the day before this month's startDay.
            // Example: startDay 25, reference Mar 10 gives Feb 25 to Mar 24.
            if (today.before(firstCal)) {
                firstCal.add(Calendar.MONTH, -1);
                // Example: startDay 31, reference Mar 10: Mar 31 minus a month clamps to Feb 28,
                // which is below 31, so the start becomes Mar 1 and the period is Mar 1 to Mar 30.
                if (firstCal.getActualMaximum(Calendar.DAY_OF_MONTH) < startDay ) {
                    // 31日開始で30日までの月にあたった時の調整
                    firstCal.add(Calendar.DATE, 1);
                }
                lastCal.add(Calendar.DATE, -1);

            } else {
                // Otherwise the period runs from this month's startDay to the day before startDay
                // next month. Example: startDay 25, reference Mar 28 gives Mar 25 to Apr 24.
                lastCal.add(Calendar.MONTH, 1);
                // 31日開始で30日までの月にあたった時は戻さない
                if (startDay <= lastCal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    lastCal.add(Calendar.DATE, -1);
                }
            }
        }

        return new Pair(
                firstCal, lastCal
        );
    }


    /**
     * 開始日から2週間の期間を取得する。
     * @param startDate 開始日付
     * @return From To のカレンダーのペア
     */
    static private Pair<Calendar, Calendar> twoWeekRangeFrom(Calendar startDate) {
        // The 14 days are inclusive, and the returned start is the very Calendar passed in, not a
        // copy.
        Calendar lastCal = (Calendar) startDate.clone();
        lastCal.add(Calendar.DAY_OF_MONTH, 13);
        return new Pair<>(
                startDate, lastCal
        );
    }

    /**
     * 2週間
     * @param intKey2wStartDate 2週間周期の起点日（今日を含む期間の開始日に合わせて変更される）
     * @param today 今日
     * @return From To のカレンダーのペア
     */
    static private Pair<Calendar, Calendar> alignedTwoWeekRange(Calendar intKey2wStartDate, Calendar today) {
        // Whole days from the anchor to today; positive only when the anchor is at least one full
        // day in the past, which makes the anchor step forward in 14-day jumps, and backward
        // otherwise.
        int compareTo = daysBetween(today, intKey2wStartDate);
        int add = 14;

        if (compareTo > 0 ) {
            add = 14;
        } else {
            add = -14;
        }

        // The anchor moves in place until it is before today and fewer than 14 whole days away,
        // which makes it the start of the 14-day block containing today. Example: anchor Jan 1,
        // today Jan 30: Jan 15 is still 15 days away, Jan 29 is 1 day before, giving Jan 29 to Feb
        // 11.
        while(!((Math.abs(daysBetween(intKey2wStartDate, today)) < 14) && (intKey2wStartDate.before(today)))) {
            intKey2wStartDate.add(Calendar.DAY_OF_MONTH, add);
        }

        Calendar lastCal = (Calendar) intKey2wStartDate.clone();
        lastCal.add(Calendar.DAY_OF_MONTH, 13);
        return new Pair<>(intKey2wStartDate, lastCal);
    }

    /**
     * Counts whole 24-hour spans from second to first, truncated toward zero; negative when first
     * is earlier.
     */
    private static int daysBetween(Calendar first, Calendar second) {
        return (int) ((first.getTimeInMillis() - second.getTimeInMillis()) / (1000l * 3600 * 24));
    }

    /**
     * Same weekday alignment as weekRangeFrom, applied to the current moment, so both ends keep
     * the current time of day.
     */
    static private Pair<Calendar, Calendar> currentWeekRange(int week) {
        Calendar now = Calendar.getInstance();
        Calendar firstCal = (Calendar) now.clone();
        firstCal.add(Calendar.DAY_OF_MONTH, -(now.get(Calendar.DAY_OF_WEEK) - week));
        if (week > now.get(Calendar.DAY_OF_WEEK)) {
            firstCal.add(Calendar.DAY_OF_MONTH, -7);
        }
        Calendar lastCal = (Calendar)firstCal.clone();
        lastCal.add(Calendar.DAY_OF_MONTH, 6);
        return new Pair<>(
                firstCal, lastCal
        );
    }

    /**
     * Queries the local store for this group's shifts inside currentTerm and rebuilds the list in
     * the callback. The callback uses listView, estimateSalaryText and commitButton, so all three
     * must be assigned before the first call.
     */
    private void loadShifts() {

        ShiftDataDao sdd = new ShiftDataDao(getApplicationContext());
        sdd.loadShiftsInTerm(new LoadCallback<List<ShiftData>>() {
            @Override
            public void onLoaded(int loadId, List<ShiftData> data) {
                shifts = data;
                // With nothing to list, the empty view replaces the list, the estimate shows 0 and
                // submission is disabled.
                if (shifts.isEmpty()) {
                    findViewById(R.id.activity_shift_bulk_request_empty).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    estimateSalaryText.setText(getString(R.string.shift_bulk_request_estimate_salary_format, 0));
                    commitButton.setEnabled(false);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each load and receives the current selection,
                    // which is null right after a period change.
                    listView.setAdapter(new ShiftBulkRequestAdapter(ShiftBulkRequestActivity.this, shifts, groupDto, selectedShiftIds,
                            new ShiftBulkRequestAdapter.OnSalaryChangeListener() {
                                @Override
                                public void onSalaryChanged(Long salary, Set<Long> ids) {
                                    // The reported set becomes the selection the commit step
                                    // filters by; a null salary shows the no-estimate text, and an
                                    // empty set disables the commit button.
                                    selectedShiftIds = ids;
                                    if (salary == null) {
                                        estimateSalaryText.setText(R.string.shift_bulk_request_estimate_salary_none);
                                    } else {
                                        estimateSalaryText.setText(getString(R.string.shift_bulk_request_estimate_salary_format, salary));
                                    }
                                    commitButton.setEnabled(!ids.isEmpty());
                                }
                            }
                    ));
                    ((ShiftBulkRequestAdapter)listView.getAdapter()).notifyDataSetInvalidated();
                    findViewById(R.id.activity_shift_bulk_request_empty).setVisibility(View.GONE);
                }
            }
        }, null, groupDto.groupId, currentTerm);
    }

    /**
     * Receives the position chosen in the period dialog, which matches an index in terms because
     * the dialog labels are built from terms in order. The selection is dropped before reloading
     * so no IDs from the previous period reach the new adapter.
     */
    @Override
    public void onTextPicked(int index, int tag) {
        selectedTermIndex = index;
        currentTerm = terms.get(index);
        termText.setText(
                android.text.format.DateFormat.format(
                        getString(R.string.shift_bulk_request_term_current_date_format), currentTerm.first) + " - " +
                        android.text.format.DateFormat.format(
                                getString(R.string.shift_bulk_request_term_current_date_format), currentTerm.second));
        selectedShiftIds = null;
        loadShifts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_shift_bulk_request_term_cell:
                // The fragment tag check stops a second picker from opening while one is already
                // shown.
                if (getSupportFragmentManager().findFragmentByTag(SBTextPickerDialog.class.getCanonicalName()) == null) {

                    // 240 dp converted to pixels and rounded to the nearest pixel, then passed to
                    // the picker.
                    int wd = (int) (240 * getResources().getDisplayMetrics().density + 0.5);
                    // One label per period, in the same order as terms, so a picked index maps
                    // straight back to terms.
                    String[] strings = new String[terms.size()];
                    int i = 0;
                    for (Pair<Calendar, Calendar> value : terms ) {
                        strings[i] = android.text.format.DateFormat.format(
                                getString(R.string.shift_bulk_request_term_from_date_format), value.first) + "" +
                                android.text.format.DateFormat.format(
                                        getString(R.string.shift_bulk_request_term_to_date_format), value.second);
                        i = i+1;
                    }
                    SBTextPickerDialog.newInstance(v.getId(), strings, -1, wd, selectedTermIndex, false).show(getSupportFragmentManager(),
                            SBTextPickerDialog.class.getCanonicalName());
                }
                break;
            case R.id.activity_shift_bulk_request_commit_button:
                // All selected shifts go into this one parameter list, which starts with the group
                // ID.
                List params = Pairs.newBuilder().add("groupId", groupDto.groupId).build();

                requestedShifts = new ArrayList<>();
                // Only shifts of the current period are considered; each chosen one is kept in
                // requestedShifts so onSuccess updates exactly the ones sent.
                for (ShiftData d : shifts) {
                    if (selectedShiftIds.contains(d.id)) {
                        requestedShifts.add(d);
                        Map<String, List<app.util.Pair<String, String>>> jsonParams = new HashMap<>();
                        // Each shift gets its own parameter list keyed by its shift ID, appended
                        // under "shifts" through addJsonParams.
                        List shiftParams = Pairs.newBuilder().add("sftId", d.shiftId).build();

                        // The status picks the payload: the all-day status sets allDayFlg and the
                        // absence status sets dayOffFlg, both sending only the start date as
                        // yyyyMMdd; any other status sends start and end as ISO date-times with
                        // both flags 0.
                        if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(d.status)) {
                            shiftParams.add(new app.util.Pair("allDayFlg", "1"));
                            shiftParams.add(new app.util.Pair("dayOffFlg", "0"));
                            shiftParams.add(new app.util.Pair("baseDateYmd", android.text.format.DateFormat.format("yyyyMMdd", d.startTime).toString()));
                        } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(d.status)) {
                            shiftParams.add(new app.util.Pair("allDayFlg", "0"));
                            shiftParams.add(new app.util.Pair("dayOffFlg", "1"));
                            shiftParams.add(new app.util.Pair("baseDateYmd", android.text.format.DateFormat.format("yyyyMMdd", d.startTime).toString()));

                        } else {
                            shiftParams.add(new app.util.Pair("allDayFlg", "0"));
                            shiftParams.add(new app.util.Pair("dayOffFlg", "0"));
                            shiftParams.add(new app.util.Pair("startDt", DateUtils.formatIsoDateTime(d.startTime)));
                            shiftParams.add(new app.util.Pair("endDt", DateUtils.formatIsoDateTime(d.endTime)));
                        }
                        jsonParams.put("shifts", shiftParams);
                        ApiRequests.addJsonParams(params, jsonParams);
                    }
                }
                // No request is sent when none of the listed shifts is selected.
                if (!requestedShifts.isEmpty()){
                    registerTask = ApiRequests.requestScheduleMultiRegister(this, this, params);
                }

                break;
            case R.id.shift_bulk_tutorial_base_layout:
                advanceTutorial();
                break;
            default:

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_bulk_request);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The group must be in the extras under its canonical class name; every later step reads
        // it.
        groupDto = b.getParcelable(GroupDto.class.getCanonicalName());

        ((TextView) findViewById(R.id.activity_shift_bulk_request_store_name)).setText(groupDto.shopNm);
        termText = (TextView) findViewById(R.id.activity_shift_bulk_request_request_term);
        estimateSalaryText = (TextView) findViewById(R.id.activity_shift_bulk_request_estimate_salary);

        // リスナー登録
        View activity_shift_bulk_request_term_cell_layout = findViewById(R.id.activity_shift_bulk_request_term_cell);
        activity_shift_bulk_request_term_cell_layout.setOnClickListener(this);

        View activity_shift_bulk_request_commit_button_layout = findViewById(R.id.activity_shift_bulk_request_commit_button);
        activity_shift_bulk_request_commit_button_layout.setOnClickListener(this);

        // 申請ボタン
        commitButton = findViewById(R.id.activity_shift_bulk_request_commit_button);
        commitButton.setOnClickListener(this);

        // 申請日の選択肢 日付ベースで
        String sftCycleKbn = TextUtils.isEmpty(groupDto.sftCycleKbn) ? "20" : groupDto.sftCycleKbn;
        int startDay = TextUtils.isEmpty(groupDto.sftStartDay) ? 1 : Integer.parseInt(groupDto.sftStartDay);
        String sftStartDayKbn = TextUtils.isEmpty(groupDto.sftStartDayKbn) ? "70" : groupDto.sftStartDayKbn;
        // The weekday code divided by ten, plus one, gives a Calendar weekday: "10" gives 2
        // (Monday), "60" gives 7 (Saturday), and "70" gives 8, remapped below.
        int week = Integer.parseInt(sftStartDayKbn) / 10 + 1;

        // 最初の期間を求める
        if (week == 8) {
            week = 1; // 8 は日曜日(1)として扱う
        }
        Pair<Calendar, Calendar> from;
        // The first period contains today: weekly for "10", 14-day blocks aligned to the group's
        // start date for "40", and the day-based rules of termRangeFor otherwise.
        if ("10".equals(sftCycleKbn)) {
            from = currentWeekRange(week);
        } else if ("40".equals(sftCycleKbn)) {
            Calendar startCal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            // sftStartDate is parsed as a compact date and becomes the anchor for the 14-day
            // blocks; alignedTwoWeekRange moves startCal itself.
            startCal.setTime(DateUtils.parseCompactDate(groupDto.sftStartDate));
            from = alignedTwoWeekRange(startCal, today);
        } else {
            from = termRangeForCycle( sftCycleKbn, startDay);
        }
        terms.add(from);
        // Upper bound for the period list; periods are generated forward from the first one until
        // they would pass it.
        Calendar lastSelectableDate = Calendar.getInstance();
        lastSelectableDate.set(2033, 11, 31);
        // Each next period is computed from the day after the previous one ends, so weekly and
        // two-week periods are contiguous, and the first period that starts or ends after the
        // bound is not added.
        do {
            Calendar nextDayAfterLast = (Calendar) from.second.clone();
            nextDayAfterLast.add(Calendar.DAY_OF_MONTH, 1);
            if (nextDayAfterLast.after(lastSelectableDate)) {
                break;
            }
            if ("10".equals(sftCycleKbn)) {
                from = weekRangeFrom(week, nextDayAfterLast);
            } else if ("40".equals(sftCycleKbn)) {
                from = twoWeekRangeFrom(nextDayAfterLast);
            } else {
                from = termRangeFor(sftCycleKbn, startDay, nextDayAfterLast);
            }

            if (from.second.after(lastSelectableDate)) {
                break;
            }
            terms.add(from);
        } while (from.second.before(lastSelectableDate));

        // 最初を表示
        if (terms.get(0) != null) {
            termText.setText(
                    android.text.format.DateFormat.format(
                            getString(R.string.shift_bulk_request_term_current_date_format), terms.get(0).first) + " - " +
                            android.text.format.DateFormat.format(
                                    getString(R.string.shift_bulk_request_term_current_date_format), terms.get(0).second));
        }

        // リスト
        listView = (ListView) findViewById(R.id.activity_shift_bulk_request_list);
        // The first period is shown and loaded by default; listView is assigned just above because
        // the load callback uses it.
        currentTerm = terms.get(0);

        loadShifts();

        // チュートリアルをセットアップ
        setupTutorial();
    }

    /**
     * Shows the first-run tutorial overlay while the "SHOW_BALLOON5" preference reads true;
     * hideAllTutorials stores false, so the overlay keeps appearing until one run reaches that
     * method.
     */
    private void setupTutorial() {
        // チュートリアル関係
        tutorialBase = findViewById(R.id.shift_bulk_tutorial_base_layout);

        /* 各ステップのチュートリアルテキスト */
        changeButtonTutorial = findViewById(R.id.shift_bulk_tutorial_for_change_button_layout);
        estimateSalaryTutorial = findViewById(R.id.shift_bulk_tutorial_for_estimate_salary_layout);
        commitButtonTutorial = findViewById(R.id.shift_bulk_tutorial_for_commit_button_layout);


        // 初回だけバルーン表示
        if (PreferenceHelper.getBooleanPreference(this, "SHOW_BALLOON5")) {
            // The small2 dimension is divided by the current font scale and applied in pixels,
            // which offsets any font scaling already included in that dimension.
            float fontScale = getResources().getConfiguration().fontScale;
            ((TextView)findViewById(R.id.shift_bulk_tutorial_for_change_button_message))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small2) / fontScale);
            ((TextView)findViewById(R.id.shift_bulk_tutorial_for_change_button_next))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small2) / fontScale);

            ((TextView)findViewById(R.id.shift_bulk_tutorial_for_estimate_salary_message))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small2) / fontScale);
            ((TextView)findViewById(R.id.shift_bulk_tutorial_for_estimate_salary_next))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small2) / fontScale);

            ((TextView)findViewById(R.id.shift_bulk_tutorial_for_commit_button_message))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small2) / fontScale);


            // The first balloon stays INVISIBLE while it fades in; the fade-in end handler,
            // calling showNextTutorialStep at step 0, makes it VISIBLE and starts its blink.
            tutorialBase.setVisibility(View.VISIBLE);

            changeButtonTutorial.setVisibility(View.INVISIBLE);
            changeButtonTutorial.startAnimation(fadeInAnimation());
            estimateSalaryTutorial.setVisibility(View.INVISIBLE);
            commitButtonTutorial.setVisibility(View.INVISIBLE);

            // Taps anywhere on the overlay reach onClick and advance the tutorial.
            tutorialBase.setOnClickListener(this);
        } else {
            tutorialBase.setVisibility(View.GONE);
            changeButtonTutorial.setVisibility(View.GONE);
            estimateSalaryTutorial.setVisibility(View.GONE);
            commitButtonTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap fades out the balloon currently shown; the fade-out end hides it and fades in the
     * next one, whose end shows it. Example: the first tap sets step 1 and fades the change-button
     * balloon, hideCurrentTutorialStep then fades in the estimate balloon, and
     * showNextTutorialStep at step 1 shows it.
     */
    public void advanceTutorial() {
        // Taps during a fade are dropped so tutorialStep cannot move past the balloon still
        // animating.
        if (animating) {
            return;
        }
        tutorialStep++;
        AlphaAnimation anim = fadeOutAnimation();
        switch (tutorialStep) {
            case BALLOON_CHANGE_BUTTON:
                animating = true;
                changeButtonTutorial.startAnimation(anim);
                break;
            case BALLOON_ESTIMATE_SALARY:
                animating = true;
                estimateSalaryTutorial.startAnimation(anim);
                break;
            case BALLOON_COMMIT_BUTTON:
                animating = true;
                commitButtonTutorial.startAnimation(anim);
                break;
            // A step beyond the third closes the overlay at once.
            default:
                hideAllTutorials();
                break;
        }
    }

    /**
     * Runs when a fade-in ends; tutorialStep still holds the tap count, so step n shows balloon
     * n+1, and clearing animating lets the next tap through.
     */
    public void showNextTutorialStep() {
        animating = false;
        // 表示するステップ (0 から)
        switch (tutorialStep) {
            case 0:
                changeButtonTutorial.setVisibility(View.VISIBLE);
                findViewById(R.id.shift_bulk_tutorial_for_change_button_blink).startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_animation));
                break;
            case 1:
                estimateSalaryTutorial.setVisibility(View.VISIBLE);
                findViewById(R.id.shift_bulk_tutorial_for_estimate_salary_blink).startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_animation));
                break;
            case 2:
                commitButtonTutorial.setVisibility(View.VISIBLE);
                findViewById(R.id.shift_bulk_tutorial_for_commit_button_blink).startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_animation));
                break;
            default:
                hideAllTutorials();
                break;
        }
    }

    /**
     * Runs when a fade-out ends: removes the balloon just faded and starts the next balloon's
     * fade-in, or closes the overlay after the third.
     */
    public void hideCurrentTutorialStep() {
        AlphaAnimation anim = fadeInAnimation();
        switch (tutorialStep) {
            case 0:
                break;
            case BALLOON_CHANGE_BUTTON:
                changeButtonTutorial.clearAnimation();
                changeButtonTutorial.setVisibility(View.GONE);
                estimateSalaryTutorial.startAnimation(anim);
                break;
            case BALLOON_ESTIMATE_SALARY:
                estimateSalaryTutorial.clearAnimation();
                estimateSalaryTutorial.setVisibility(View.GONE);
                commitButtonTutorial.startAnimation(anim);
                break;
            case BALLOON_COMMIT_BUTTON:
                commitButtonTutorial.clearAnimation();
                commitButtonTutorial.setVisibility(View.GONE);
                hideAllTutorials();
                break;
            default:
                hideAllTutorials();
                break;
        }
    }

    /**
     * Half-second fade from opaque to transparent whose end continues the chain through
     * hideCurrentTutorialStep.
     */
    private AlphaAnimation fadeOutAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideCurrentTutorialStep();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Half-second fade from transparent to opaque whose end continues the chain through
     * showNextTutorialStep.
     */
    private AlphaAnimation fadeInAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(300); // message-to-message delay
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showNextTutorialStep();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Hides the overlay and every balloon, then stores false so setupTutorial skips the tutorial
     * on later visits.
     */
    private void hideAllTutorials() {
        tutorialBase.setVisibility(View.GONE);
        changeButtonTutorial.setVisibility(View.GONE);
        estimateSalaryTutorial.setVisibility(View.GONE);
        commitButtonTutorial.setVisibility(View.GONE);
        PreferenceHelper.putBooleanPreference(this, "SHOW_BALLOON5", false);
    }

    /**
     * Cancels a registration request still running when the screen is paused and drops the
     * reference.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (registerTask != null) {
            registerTask.cancel();
            registerTask = null;
        }
    }

    /**
     * Status 604 is checked first and reads dto.shifts for the duplication dialog, so that path
     * expects a response body; other failures show the server's error when a body exists and a
     * generic error with the status code otherwise.
     */
    @Override
    public void onError(int statusCode, ScheduleShiftDraftRegisterDto dto) {
        if ("604".equals(String.valueOf(statusCode))) { // Conflict
            DuplicationDialogFragment ddf = DuplicationDialogFragment.newInstance(dto.shifts);
            ddf.show(getSupportFragmentManager(), null);
        } else if (dto != null) {
            DialogHelper.showDefaultErrorDialog(this, dto);
        } else {
            DialogHelper.showSystemErrorDialog(this, statusCode);
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Sends the number of shifts in the response to analytics, shows a success dialog, then marks
     * every submitted shift in the local store and drops it from the selection. The reload is tied
     * to the dialog's cancel, which can only happen after this method returns, so the marking
     * calls have already been made when it runs.
     */
    @Override
    public void onSuccess(ScheduleShiftDraftRegisterDto scheduleShiftRegisterDto) {
        // 申請件数を送信
        AnalyticsTracker.trackActivityEventFormat(this, AnalyticsTracker.TrackingEvents.shiftSubmissionTouchFormat, scheduleShiftRegisterDto.shifts.size());
        DialogHelper2.showMessageDialogWithCancel(this, getString(R.string.shift_bulk_request_success_title), getString(R.string.shift_bulk_request_success_message),
                R.string.label_close, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadShifts();
                    }
                }, false);
        ShiftDataDao sdd = new ShiftDataDao(getApplicationContext());
        for (ShiftData d : requestedShifts) {
            sdd.markHopeAfter(groupDto.groupId, d);
            selectedShiftIds.remove(d.id);
        }
    }
}
