/*
 * Shows one linked shift and lets the user change and save it, or only view it. When
 * linkCancelledFlag is "1" it is read-only; otherwise it is editable. The shift's status decides
 * which views appear: the time-specified type uses the pattern view with start, end and pattern
 * list, while the all-day and rest types use a single date view. Picker callbacks and pattern taps
 * write into getShift(), and the save button is enabled only while isTimeChanged finds a
 * difference from the baseline copy made in setupListeners. Saving validates the input, may ask
 * for confirmation first, runs CalendarSyncHelper.updateShift, and returns the edited shift to the
 * calling activity.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftAlldayWorkView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftRestView;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeCustomView;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeView;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

/**
 * 連携シフト詳細・編集画面
 */
public final class CooperationShiftDetailFragment extends ShiftEditFragment
        implements TimeChangePickerDialog.TimeChangePickerListener, View.OnClickListener,
                   ShiftTitlePatternTimeCustomView.ShiftTimeClickListener {

    /** 編集モード時に表示するLayout */
    private LinearLayout linkLayout;
    /** 勤務時間パターンView */
    private ShiftTitlePatternTimeView patternView;
    /** 保存ボタン */
    private Button saveButton;
    /** アクションボタン */
    private TextView actionView;

    //連携キャンセル済みの場合

    /** 連携キャンセル状態表示用Layout */
    private LinearLayout cancelledLinkLayout;
    /** 開始時刻・終了時刻表示用Layout */
    private LinearLayout startEndTimeLayout;
    /** 終日作業時間表示用Layout */
    private LinearLayout alldayWorkCancelledLayout;
    /** 希望休表示用Layout */
    private LinearLayout restCancelledLayout;
    /** 開始時刻TextView(変更不可) */
    private TextView startTimeText;
    /** 終了時刻TextView(変更不可) */
    private TextView endTimeText;
    /** 終日作業日TextView(変更不可) */
    private TextView alldayWorkDateText;
    /** 希望休日TextView(変更不可) */
    private TextView restDateText;
    /** シフト詳細のヘッダーView */
    private ShiftDetailTopView detailTopView;
    /** 終日作業時間View */
    private ShiftAlldayWorkView alldayWorkView;
    /** 希望休View */
    private ShiftRestView restView;

    /**
     * @return 時間範囲が不整合かどうか
     */
    private boolean isTimeRangeInvalid() {
        // True only when the shift is the time-specified type and the end is more than one day
        // after the start. Only then does a save tap show the confirmation dialog first.
        return TextUtils.equals(ShiftType.HOPE_BEFORE_TIME.getCode(),
                getShift().status)
               && ShiftEditHelper.isMoreThanOneDayAfter(getShift().startTime,
                getShift().endTime);
    }

    /**
     * Packs the shift into the arguments Bundle under the key "shiftData", so it is kept when the
     * framework recreates the fragment.
     */
    public static CooperationShiftDetailFragment newInstance(
        ShiftData shiftData) {
        CooperationShiftDetailFragment ret =
            new CooperationShiftDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("shiftData", shiftData);
        ret.setArguments(args);
        return ret;
    }

    /**
     * シフト保存処理を実施する
     */
    private void save() {
        // シフトの時間をバリデート チェック対象：開始時刻 終了時刻 休憩時間 時間範囲
        if (!ShiftEditHelper.validateShiftInput(getActivity(),
                null,
                getShift().status,
                getShift().startTime,
                getShift().endTime,
                getShift().breakTime,
                null)) {

            // Validation failed, so it returns before the button is disabled and the user can
            // correct the times and tap save again.
            return;
        }
        // Disabled before the update starts, so a second tap cannot start another update while
        // this one is pending.
        saveButton.setEnabled(false);

        // The updated shift is the current getShift() object, with any edits made through the
        // pickers or pattern taps already written into it.
        CalendarSyncHelper.updateShift(getActivity(), handler,
            getShift(),
            new CalendarSyncHelper.Callback() {

                @Override
                public void onDone() {
                    // シフトを編集保存した場合のトラッキング
                    AnalyticsTracker.trackFragmentEvent(
                        CooperationShiftDetailFragment.this,
                        AnalyticsTracker.TrackingEvents.shiftEditUnsubmitted);

                    // The result carries action code 1, the shift id and the whole edited shift
                    // under the ShiftData canonical class name, for the calling activity to read.
                    Intent intent = new Intent();
                    intent.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION",
                        1);
                    intent.putExtra("shiftboard.KEY_SHIFT_ID", getShift().shiftId);
                    intent.putExtra(ShiftData.class.getCanonicalName(),
                        getShift());
                    // setResult has to come before finish(), or the caller receives no result
                    // data.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }, false
            );

    }

    /**
     * 画面編集モードUI表示
     * 　・開始時間ボタン、終了時間ボタン、作業時間ボタン 表示切替
     */
    private void showEditMode() {
        // The read-only layout is hidden and the editable one shown; the header gets only status
        // and shop name.
        ShiftData shift = getShift();
        cancelledLinkLayout.setVisibility(View.GONE);
        linkLayout.setVisibility(View.VISIBLE);
        detailTopView.showStatusOnly(shift.status, shift.shopName);
        actionView.setVisibility(View.VISIBLE);
        // Exactly one of three status branches sets up the sub-views; any other status leaves them
        // as they were inflated.
        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shift.status)) {
            //指名付きシフト（時間指定）の場合に開始時刻・終了時刻表示用のViewを有効にする
            patternView.setStartTime(shift.startTime);
            patternView.setEndTime(shift.endTime);
            alldayWorkView.setVisibility(View.GONE);
            restView.setVisibility(View.GONE);

            // Loads the pattern list for the shift's groupId, so the user can pick a preset
            // instead of setting times by hand.
            SettingsStore shiftRepository =
                ShiftRepositoryImpl.getInstance();
            patternView.setShitPatternList(shiftRepository.getPatterns(
                    getShift().groupId));
            //パターン名を表示
            String patternName = ShiftUtils.findPatternName(
                    getShift().groupId, shift.startTime, shift.endTime);
            patternView.setPatternName(patternName);
            patternView.setPatternEnabled(true);
        } else if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shift.status)) {
            //指名付きシフト（終日）
            patternView.setShiftTitlePatternTimeVisibility(false);
            // All-day shifts hide the pattern view and show a single date view, seeded from
            // startTime.
            alldayWorkView.setVisibility(View.VISIBLE);
            alldayWorkView.setDate(shift.startTime);
            restView.setVisibility(View.GONE);
        } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(
                shift.status)) {
            // 指名付きシフト（希望休）
            patternView.setShiftTitlePatternTimeVisibility(false);
            // Rest shifts work like all-day ones, but with the rest view; only startTime holds
            // their date.
            alldayWorkView.setVisibility(View.GONE);
            restView.setVisibility(View.VISIBLE);
            restView.setDate(shift.startTime);
        }
    }

    /**
     * 画面参照モードUI表示
     */
    private void showReadOnlyMode() {
        // Read-only mode shows fixed texts instead of editable views; the edit layout is hidden as
        // a whole.
        ShiftData shift = getShift();
        linkLayout.setVisibility(View.GONE);
        cancelledLinkLayout.setVisibility(View.VISIBLE);
        detailTopView.showStatusOnly(shift.status, shift.shopName);

        // This branch fills both time texts but does not set startEndTimeLayout's visibility,
        // unlike the other two branches, which hide it.
        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shift.status)) {
            //指名付きシフト（時間指定）の場合に開始時刻・終了時刻
            startTimeText.setText(DateUtils.formatDateWeekdayTime(
                    shift.startTime));
            endTimeText.setText(DateUtils.formatDateWeekdayTime(
                    shift.endTime));
            alldayWorkCancelledLayout.setVisibility(View.GONE);
            restCancelledLayout.setVisibility(View.GONE);
        } else if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shift.status)) {
            //指名付きシフト（終日作業）の場合に作業時間
            startEndTimeLayout.setVisibility(View.GONE);
            alldayWorkCancelledLayout.setVisibility(View.VISIBLE);
            // All-day and rest dates are formatted with a weekday but no time, unlike the
            // time-specified texts above.
            alldayWorkDateText.setText(DateUtils.formatDateWithWeekday(
                    shift.startTime));
            restCancelledLayout.setVisibility(View.GONE);
        } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(
                shift.status)) {
            // 指名付きシフト（希望休）の場合に希望休
            startEndTimeLayout.setVisibility(View.GONE);
            alldayWorkCancelledLayout.setVisibility(View.GONE);
            restCancelledLayout.setVisibility(View.VISIBLE);
            restDateText.setText(DateUtils.formatDateWithWeekday(shift
                    .startTime));
        }
        // The action view is hidden in read-only mode, so it cannot open the delete confirmation
        // from here.
        actionView.setVisibility(View.GONE);
    }

    /**
     * 時間範囲不整合メッセージ表示ダイアログ
     */
    private void confirmSave() {
        // Only the dialog's click calls save(), and save() still runs the normal input validation.
        ShiftEditHelper.showInvalidInputTime24HourDialog(
            baseActivity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    save();
                }
            }
            );
    }

    /**
     * The tag lookup stops a second picker from opening when a view is tapped twice quickly. The
     * viewId passed in comes back in onTimeChanged and decides which field is updated.
     */
    private void showTimePicker(int viewId, Date startTime, boolean isAllDay) {
        // 既にダイアログが表示されている場合は表示しない
        Object f = getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName());
        if (f == null) {
            TimeChangePickerDialog.newInstance(viewId, startTime, false,
                    isAllDay).show(getChildFragmentManager(),
                TimeChangePickerDialog.class.getCanonicalName());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the returned view is handed back to the caller to
        // attach.
        return inflater.inflate(R.layout.fragment_shift_detail_cooperation,
                container, false);
    }

    @Override
    protected void bindViews(View view) {
        // シフト詳細用ヘッダー
        detailTopView = (ShiftDetailTopView)
                view.findViewById(R.id.shift_detail_cooperation_detail_top_view);

        // 勤務パターンLayout
        linkLayout = (LinearLayout) view
                .findViewById(R.id.shift_detail_cooperation_link);
        // 開始時刻・終了時刻
        patternView = (ShiftTitlePatternTimeView) view
                .findViewById(R.id.shift_detail_cooperation_start_endtime_pattern_view);
        // 開始時刻・終了時刻のタップ処理を実施
        patternView.setShiftTimeClickListener(this);
        // パターンViewでシフト先は隠す
        patternView.hideStoreName();
        // 終日作業時間
        alldayWorkView = (ShiftAlldayWorkView) view
                .findViewById(R.id.shift_detail_cooperation_allday_work_view);
        // Taps on the all-day and rest views go to onClick, which opens the picker in all-day
        // form.
        alldayWorkView.setOnClickListener(this);
        // 希望休
        restView = (ShiftRestView) view
                .findViewById(R.id.shift_detail_cooperation_rest_view);
        restView.setOnClickListener(this);
        // 勤務パターン保存ボタン
        saveButton = (Button) view.findViewById(R.id.shift_save_button);
        saveButton.setOnClickListener(this);
        // Starts disabled; onTimeChanged and onPatternClick enable it only once the times differ
        // from the original.
        saveButton.setEnabled(false);
        // アクションボタン
        actionView = (TextView) view.findViewById(R.id.shift_action);
        actionView.setOnClickListener(this);

        // 連携キャンセル済みの場合のView
        cancelledLinkLayout = (LinearLayout) view
                .findViewById(R.id.shift_detail_cooperation_link_cancelled);

        // 開始時刻・終了時刻のView
        startEndTimeLayout = (LinearLayout) view
                .findViewById(R.id.shift_detail_cooperation_start_end_time);
        startTimeText = (TextView) view
                .findViewById(R.id.shift_detail_cooperation_start_time);
        endTimeText = (TextView) view
                .findViewById(R.id.shift_detail_cooperation_end_time);
        // 終日作業時間のView
        alldayWorkCancelledLayout = (LinearLayout) view
                .findViewById(R.id.shift_detail_cooperation_all_day_work_link_cancelled);
        alldayWorkDateText = (TextView) view
                .findViewById(R.id.shift_detail_cooperation_all_day_work_date);
        // 希望休の表示設定
        restCancelledLayout = (LinearLayout)
                view.findViewById(R.id.shift_detail_cooperation_rest_link_cancelled);
        restDateText = (TextView) view
                .findViewById(R.id.shift_detail_cooperation_rest_date);
        // 削除ボタンの設定
        view.findViewById(R.id.shift_delete_button).setOnClickListener(this);
    }

    @Override
    public void onShiftSaved() {
        // Picks the mode from the same flag test as loadData.
        if ("1".equals(getShift().linkCancelledFlag)) {
            showReadOnlyMode();
        } else {
            showEditMode();
        }
    }

    @Override
    protected void setupListeners() {
        // Builds the baseline that isTimeChanged compares against: a new ShiftData with only its
        // identity copied from the current shift.
        setOriginalShift(new ShiftData());
        getOriginalShift().copyIdentityFrom(getShift());
        if (!getShift().enabled) {
            // When the shift is not enabled, loadPrefShift is called with its id and creation
            // time; otherwise the screen is set up at once through onShiftSaved.
            loadPrefShift(getShift().shiftId, getShift().createTimeLong);
        } else {
            onShiftSaved();
        }
    }

    @Override
    protected void loadData() {
        //連携キャンセル済みなら参照モード、それ以外は編集モードで表示する
        if ("1".equals(getShift().linkCancelledFlag)) {
            // A linked shift whose link was cancelled is shown read-only; any other flag value,
            // including null, gives edit mode.
            showReadOnlyMode();
        } else {
            showEditMode();
        }
    }

    @Override
    public void onResume() {
        // The screen view is tracked on every resume, not only on first display.
        super.onResume();

        // 画面表示のトラッキング
        AnalyticsTracker.trackFragmentScreen(this);
    }

    /**
     * Left empty because taps on the date are not handled on this screen.
     */
    @Override
    public void onDateClick() {
    }

    /**
     * Left empty; bindViews hides the store name in the pattern view.
     */
    @Override
    public void onStoreNameClick() {
    }

    @Override
    public void onEndTimeClick() {
        // Uses shift_cooperation_end_time as the id, which onTimeChanged matches to write endTime.
        showTimePicker(R.id.shift_cooperation_end_time, getShift().endTime,
                false);
    }

    @Override
    public void onTimeChanged(Date date, int viewId) {
        // All-day and rest dates are both kept in startTime; endTime is not touched for these
        // types.
        if (viewId == R.id.shift_detail_cooperation_allday_work_view) {
            getShift().startTime = date;
            alldayWorkView.setDate(date);
        } else if (viewId == R.id.shift_detail_cooperation_rest_view) {
            getShift().startTime = date;
            restView.setDate(date);
        } else {
            // Only the start and end ids change a field; any other id just refreshes the pattern
            // view from the current times.
            if (viewId == R.id.shift_cooperation_start_time) {
                getShift().startTime = date;
            } else if (viewId == R.id.shift_cooperation_end_time) {
                getShift().endTime = date;
            }

            // pattern内にある時刻を更新
            patternView.setStartTime(getShift().startTime);
            patternView.setEndTime(getShift().endTime);
            //勤務パターンテキストを更新
            String patternName = ShiftUtils.findPatternName(
                    getShift().groupId, getShift().startTime,
                    getShift().endTime);
            patternView.setPatternName(patternName);
        }
        // Recomputed after every change, so setting the times back to their original values
        // disables save again.
        saveButton.setEnabled(isTimeChanged(getShift(),
                getOriginalShift()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 終日作業ボタンタップ時の動作
            case R.id.shift_detail_cooperation_allday_work_view: {
                showTimePicker(R.id.shift_detail_cooperation_allday_work_view,
                        getShift().startTime, true);
                break;
            }
            case R.id.shift_detail_cooperation_rest_view: {
                showTimePicker(R.id.shift_detail_cooperation_rest_view,
                        getShift().startTime, true);
                break;
            }
            // 勤務パターン保存ボタン
            case R.id.shift_save_button: {
                // A time-specified shift whose end is more than one day after its start needs
                // confirmation first; every other case saves directly.
                if (isTimeRangeInvalid()) {
                    confirmSave();
                } else {
                    save();
                }
                break;
            }
            // アクションボタン・削除ボタン
            case R.id.shift_action:
            // The action view and the delete button lead to the same delete confirmation.
            case R.id.shift_delete_button: {
                showDeleteConfirm();
                break;
            }
        }
    }

    @Override
    public void onPatternClick(ShiftPattern selectedPattern) {
        // The pattern's times are built on the day of the current startTime; index 0 is the new
        // start and index 1 the new end, so the list must hold at least two entries.
        List<Date> patternTime = ShiftUtils.getPatternTimes(getShift().startTime,
                selectedPattern);
        getShift().startTime = patternTime.get(0);
        getShift().endTime = patternTime.get(1);
        // pattern内にある時刻を更新
        patternView.setStartTime(getShift().startTime);
        patternView.setEndTime(getShift().endTime);
        // 編集の設定
        saveButton.setEnabled(isTimeChanged(getShift(),
                getOriginalShift()));
    }

    @Override
    public void onStartTimeClick() {
        showTimePicker(R.id.shift_cooperation_start_time, getShift().startTime,
                false);
    }

    @Override
    protected void initState() {
    }

}
