/*
 * Edits an existing one-shot shift. initState copies the shift's salary, transport, night,
 * allowance and preset-time fields, plus a stored color, into a working GroupDto called
 * oneShotGroup. It clones that into originalGroup and parses the shift's payday into
 * workDateMillis and originalDateMillis. bindViews wires each section view to dialogs. Every
 * dialog callback writes into oneShotGroup or the shift, then enables the complete button only
 * while isDataChanged finds a difference. Saving validates input and the payday range, copies the
 * group values into the shift, then saves the color asynchronously; on success it pushes the shift
 * to the calendar and finishes the activity with the edited ShiftData.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupColorSelectionActivity;
import jp.co.solnevan.shiftboard.activity.shift.view.OneShotSalaryAllowanceView;
import jp.co.solnevan.shiftboard.activity.shift.view.OneShotSalaryAndPaydayView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftMemoView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftShopAndTitleAndColorView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftTimeView;
import jp.co.solnevan.shiftboard.api.ApiUtil;
import jp.co.solnevan.shiftboard.api.ErrorResponseDto;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.param.grouplist.GroupColorSelectionParamDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.fragment.DatePickerDialogFragment;
import jp.co.solnevan.shiftboard.repository.OneShotColorRepository;
import jp.co.solnevan.shiftboard.result.ApiException;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.utilx.DialogHelper;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.SalaryCustomDialog;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

/**
 * Implements the picker and dialog listener interfaces, so time, salary, break, number and date
 * picks come back as callbacks on this fragment.
 */
public final class ShiftDetailOneShotFragment extends ShiftEditFragment
        implements
            TimeChangePickerDialog.TimeChangePickerListener,
            SalaryCustomDialog.SalaryDialogCallback,
            ShiftTimeView.OnBreakTimeSelectedListener,
            SBNumberPickerDialog.OnSBNumberPickerListener,
            DatePickerDialogFragment.EventListener {

    private ShiftShopAndTitleAndColorView shopTitleView;
    private ShiftTimeView timeView;
    private OneShotSalaryAndPaydayView salaryPaydayView;
    private OneShotSalaryAllowanceView salaryAllowanceView;
    private ShiftMemoView memoView;
    private Button completeButton;

    /**
     * Working copy that every editor writes to; saveShift copies it into the shift, and
     * onActivityResult with request code 2002 replaces it outright.
     */
    private GroupDto oneShotGroup;
    /**
     * Snapshot cloned once in initState after defaults are filled in; isDataChanged compares
     * oneShotGroup against it.
     */
    private GroupDto originalGroup;
    /**
     * Currently selected payday in epoch millis; it starts from the shift's payDay and changes
     * only through onDateSelected.
     */
    private long workDateMillis;
    /**
     * Payday millis as first parsed in initState, kept so a reverted date selection no longer
     * counts as a change.
     */
    private long originalDateMillis;
    /**
     * Created in onCreate; initState reads the stored color from it and saveShift writes the
     * chosen color through it.
     */
    private OneShotColorRepository colorRepository;
    private boolean isDataChanged(ShiftData curShift, ShiftData originalShift, GroupDto curGroup, GroupDto originalGroup,
                                  long curDateMillis, long originalDateMillis) {
        // With no group on either side there is nothing to compare, so the button stays disabled.
        if(curGroup == null || originalGroup == null) {
            return false;
        }
        // Each group field pair is passed through ShiftEditHelper.orEmpty before equals, and the
        // first differing field returns true without checking the rest. For example, a changed
        // color returns true here before salary is looked at.
        if(!ShiftEditHelper.orEmpty(originalGroup.sftGroupColorKbn).equals(ShiftEditHelper.orEmpty(curGroup.sftGroupColorKbn))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.salary).equals(ShiftEditHelper.orEmpty(curGroup.salary))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.salCtgry).equals(ShiftEditHelper.orEmpty(curGroup.salCtgry))) {
            return true;
        }
        // Both values come either from the yyyyMMdd parse or from the date picker, so the exact
        // millis comparison is the whole check.
        if(curDateMillis != originalDateMillis) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.transp).equals(ShiftEditHelper.orEmpty(curGroup.transp))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.nightSalary).equals(ShiftEditHelper.orEmpty(curGroup.nightSalary))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.nightWorkStart).equals(ShiftEditHelper.orEmpty(curGroup.nightWorkStart))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.nightWorkEnd).equals(ShiftEditHelper.orEmpty(curGroup.nightWorkEnd))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.allowance).equals(ShiftEditHelper.orEmpty(curGroup.allowance))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.allowanceKind).equals(ShiftEditHelper.orEmpty(curGroup.allowanceKind))) {
            return true;
        }
        if(!ShiftEditHelper.orEmpty(originalGroup.presWorkTime).equals(ShiftEditHelper.orEmpty(curGroup.presWorkTime))) {
            return true;
        }
        // When every group field and the payday match, the result rests on the inherited shift
        // time comparison.
        return isTimeChanged(curShift, originalShift);
    }
    private String formatWorkDate(long workDateMillis) {
        // Pattern gives the year, unpadded month and day, and the short weekday name in Japanese
        // inside parentheses.
        return new SimpleDateFormat("yyyy/M/d (E)", Locale.JAPAN)
                .format(workDateMillis);
    }
    private void openColorSelection() {
        // Passes the current color and the ONE_SHOT source to the selection screen; the result
        // arrives in onActivityResult under request code 2003.
        GroupColorSelectionParamDto colorSelectionParam = new GroupColorSelectionParamDto(oneShotGroup.sftGroupColorKbn, GroupColorSelectionParamDto.ColorSource.ONE_SHOT);
        Intent intent = new Intent(baseActivity, GroupColorSelectionActivity.class);
        intent.putExtra(GroupColorSelectionParamDto.class.getCanonicalName(), colorSelectionParam);
        startActivityForResult(intent, 2003);
    }
    /**
     * Handles the color-save outcome that saveShift observes. Each branch dismisses the progress
     * dialog that saveShift showed. Only Success goes on to the calendar update and finishing.
     */
    private void handleColorResult(Result result) {
        if(result instanceof Result.Success) {
            // Success data is cast to String as the color code and stored through the one-argument
            // saveColor before the shift is pushed to the calendar.
            String colorCode = (String) ((Result.Success)result).data;
            colorRepository.saveColor(colorCode);
            confirmDelete();
            baseActivity.dismissDialog();
        } else if(result instanceof Result.Failure){
            // Re-enables the button that saveShift disabled, so the user can retry after an error.
            completeButton.setEnabled(true);
            baseActivity.dismissDialog();
            // The cast expects every Failure to carry an ApiException; its errorResponse may be
            // null, which goes to ApiUtil.handlerError.
            final ErrorResponseDto errorResponseDto = ((ApiException) ((Result.Failure) result).exception).errorResponse;
            // Status code "101" gets its own one-shot color error dialog; every other status, or a
            // null response, goes to the shared API error handler.
            if (errorResponseDto != null && "101".equals(errorResponseDto.getStatusCd())) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_title_error)
                        .setMessage(R.string.dialog_common_error_one_shot_color_body)
                        .setPositiveButton(R.string.label_dialog_ok,null)
                        .create();
                // Neither an outside touch nor back dismisses this dialog; only the OK button
                // closes it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                ApiUtil.handlerError(this.baseActivity, errorResponseDto);
            }
        } else if(result instanceof Result.Cancelled) {
            // Cancellation saves nothing, so the button and dialog are just restored.
            completeButton.setEnabled(true);
            baseActivity.dismissDialog();
        }
    }

    public static ShiftDetailOneShotFragment newInstance(ShiftData shift) {
        ShiftDetailOneShotFragment fragment = new ShiftDetailOneShotFragment();
        Bundle args = new Bundle();
        // The shift is handed over as a Parcelable under the "shiftData" argument key.
        args.putParcelable("shiftData", shift);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after the complete button, or the over-a-day confirmation, fires. On every early
     * return, the button state and the shift's other fields are left as they were.
     */
    private void saveShift() {
        // validate
        String shiftTitle = shopTitleView.getTitle();
        String shopName = shopTitleView.getShopName();
        // A blank shop name falls back to the default one-shot job text rather than failing
        // validation.
        if (TextUtils.isEmpty(shopName)) {
            shopName = getString(R.string.send_shift_oneshot_job_shift_text);
        }
        // Validation covers title, status, times, break and memo; on failure saving stops before
        // any field of the shift is touched.
        if (!ShiftEditHelper.validateShiftInput(getActivity(), shiftTitle, getShift().status, getShift().startTime, getShift().endTime, getShift().breakTime, memoView.getMemo())) {
            return;
        }
        getShift().shiftName = shiftTitle;
        getShift().shopName = shopName;
        getShift().memo = memoView.getMemo();
        // Written in yyyyMMdd, the same pattern initState parses, so the payday round-trips
        // through the shift.
        getShift().payDay = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(workDateMillis);

        if(MachineDependentTextChecker.showMachineDependentDialog(getActivity(), getShift())) {
            return; // 機種依存文字ダイアログを表示しているので保存しない
        }

        // 1. 選択された給料日がシフト期間内に入っているかを判定させる
        final long[] pair = ShiftCreateOneShotFragment.getPayPeriodMillis(getShift().endTime);
        // Both bounds are inclusive: a payday equal to pair[1] passes, and only one strictly after
        // it, or strictly before pair[0], shows the error.
        if(workDateMillis < pair[0] || workDateMillis > pair[1]) {
            DialogHelper2.showDialogWithMessageId(getContext(),0, R.string.fragment_common_one_shot_payday_validation_error);
            return;
        }
        // 2. データセット
        // シフトに焼き込みGroupDto選択された内容を転写
        getShift().dailySalary = oneShotGroup.getOneshotSalary();
        getShift().salaryCategory = oneShotGroup.getOneshotSalaryCategory();
        getShift().transport = oneShotGroup.transp;
        // Category "01" keeps the night, allowance and preset-time values. Any other category
        // clears them in both the shift and oneShotGroup through chained assignments, so both hold
        // nulls afterwards.
        if("01".equals(oneShotGroup.salCtgry)){
            getShift().nightSalary = oneShotGroup.nightSalary;
            getShift().nightWorkStart = oneShotGroup.nightWorkStart;
            getShift().nightWorkEnd = oneShotGroup.nightWorkEnd;
            getShift().allowanceKind = oneShotGroup.allowanceKind;
            getShift().allowance = oneShotGroup.allowance;
            getShift().presWorkTime = oneShotGroup.presWorkTime;
        } else {
            getShift().nightSalary = oneShotGroup.nightSalary = null;
            getShift().nightWorkStart = oneShotGroup.nightWorkStart = null;
            getShift().nightWorkEnd = oneShotGroup.nightWorkEnd = null;
            getShift().allowanceKind = oneShotGroup.allowanceKind = null;
            getShift().allowance = oneShotGroup.allowance = null;
            getShift().presWorkTime = oneShotGroup.presWorkTime = null;
        }
        // 3. 色保存
        completeButton.setEnabled(false);
        baseActivity.showDialog();
        // The observer is bound to the view lifecycle owner, so results arriving after the view is
        // gone are not delivered to handleColorResult.
        colorRepository.saveColor(this, oneShotGroup.sftGroupColorKbn)
                .observe(getViewLifecycleOwner(), result -> handleColorResult(result));
    }

    private void deleteShift() {
        // Deletion is handled entirely by the inherited requestDelete.
        requestDelete();
    }

    private void trackCompletion() {
        Date now = new Date();
        // Completion is tracked only when the original shift had already ended; the extra label
        // records whether the edit changed its dates, according to isDateChanged.
        if (getOriginalShift().endTime.before(now)) {
            String timePeriodType = isDateChanged(getShift(), getOriginalShift()) ? TrackingEvent2.INCLUDE_EDIT_TIME.getValue() : TrackingEvent2.NOT_INCLUDE_EDIT_TIME.getValue();
            AnalyticsTracker2.sendEvent(ScreenCode.SB_SFT_029.getLabel(),
                    TrackingEvent.COMPLETE_BTN.getValue(),
                    NotificationEvent.TOUCH.getValue(),
                    timePeriodType
            );
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shift_detail_oneshot, container, false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2002 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(GroupDto.class.getCanonicalName())) {
            GroupDto selected = data.getParcelableExtra(GroupDto.class.getCanonicalName());
            applyGroupDto(selected);
            // originalGroup is untouched by the replacement, so the check still compares against
            // the values loaded in initState.
            completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
        } else if(requestCode == 2003 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(GroupColorSelectionActivity.Result.class.getCanonicalName())) {
            GroupColorSelectionActivity.Result selected = data.getParcelableExtra(GroupColorSelectionActivity.Result.class.getCanonicalName());
            oneShotGroup.sftGroupColorKbn = selected.color;
            shopTitleView.setColorValue(selected.color);
            completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
        }
    }
    @Override
    public void onNumberPicked(long value, int viewId) {
        if(viewId == R.id.shift_detail_oneshot_detail_salaryAllowanceView) {
            applyTransportation(value);
            completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
        }
    }
    @Override
    protected void initState() {
        // 店舗名初期化
        getShift().shopName = getString(R.string.send_shift_oneshot_job_shift_text);
        // 交通費などの画面表示のためにデータを焼き込む
        oneShotGroup = new GroupDto();
        oneShotGroup.salary = getShift().dailySalary;
        oneShotGroup.salCtgry = getShift().salaryCategory;
        oneShotGroup.transp = getShift().transport;
        // A missing transport value becomes "0" before the clone, so this default does not count
        // as a user change.
        if(oneShotGroup.transp == null) {
            oneShotGroup.transp = "0";
        }
        oneShotGroup.nightSalary = getShift().nightSalary;
        oneShotGroup.nightWorkStart = getShift().nightWorkStart;
        oneShotGroup.nightWorkEnd = getShift().nightWorkEnd;
        oneShotGroup.allowance = getShift().allowance;
        oneShotGroup.allowanceKind = getShift().allowanceKind;
        oneShotGroup.presWorkTime = getShift().presWorkTime;
        // シフトカラーの表示
        oneShotGroup.sftGroupColorKbn = colorRepository.getColor();
        // An empty stored color or the not-set code falls back to green; any other stored code is
        // kept.
        oneShotGroup.sftGroupColorKbn = TextUtils.isEmpty(oneShotGroup.sftGroupColorKbn) || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(oneShotGroup.sftGroupColorKbn)
                ? ShiftColor.SHIFT_COLOR_GREEN.getCode()
                : oneShotGroup.sftGroupColorKbn;
        // Cloned only after every default is applied, so the defaults form part of the baseline.
        originalGroup = oneShotGroup.clone();

        // 初期値設定
        try {
            // payDay must be in yyyyMMdd; unparseable text ends in an IllegalArgumentException.
            Date payDayDate = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).parse(getShift().payDay);
            originalDateMillis = payDayDate.getTime();
            workDateMillis = originalDateMillis;
        } catch (ParseException e) {
            throw new IllegalArgumentException();
        }
    }
    @Override
    protected void bindViews(View parentView) {
        shopTitleView = parentView.findViewById(R.id.shift_detail_oneshot_store_title_view);
        shopTitleView.getTitleEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each title edit is written into the shift immediately, so isDataChanged and the
                // inherited time check see the current title.
                ShiftDetailOneShotFragment.this.getShift().shiftName = ShiftDetailOneShotFragment.this.shopTitleView.getTitle();
                completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
            }
        });
        shopTitleView.setColorValue(oneShotGroup.sftGroupColorKbn);
        shopTitleView.setupColor(true);
        shopTitleView.setEventListener(() -> { openColorSelection(); });

        timeView = parentView.findViewById(R.id.shift_detail_oneshot_time_view);
        timeView.getStartTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers open with the shift's current values; picks return through
                // onTimeChanged and onBreakTimeSelected.
                timeView.showStartTimePicker(ShiftDetailOneShotFragment.this, getShift().startTime);
            }
        });
        timeView.getEndTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.showEndTimePicker(ShiftDetailOneShotFragment.this, getShift().endTime);
            }
        });
        timeView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.showBreakTimePicker(ShiftDetailOneShotFragment.this, getShift().breakTime);
            }
        });

        salaryPaydayView = parentView.findViewById(R.id.shift_detail_oneshot_salaryAndPaydayView);
        salaryPaydayView.setEventListener(new OneShotSalaryAndPaydayView.EventListener() {
            @Override
            public void onSalaryClick() {
                // The category "01" maps to picker index 0 and anything else to 1, the reverse of
                // the mapping in applySalaryChange. The salary string goes through
                // Integer.parseInt, so it must be numeric text.
                SalaryCustomDialog dialog = SalaryCustomDialog.newInstance(
                        R.id.shift_salary_layout,
                        0,
                        oneShotGroup.getOneshotSalaryCategory().equals("01") ? 0 : 1,
                        Integer.parseInt(oneShotGroup.getOneshotSalary()),
                        Boolean.FALSE
                );
                DialogHelper.showIfNotShowing(getChildFragmentManager(),dialog, DialogFragment.class.getCanonicalName());
            }
            @Override
            public void onPaydayClick() {
                // The date picker is bounded by the same pay period that saveShift enforces,
                // starting at the currently selected payday.
                final long[] pair = ShiftCreateOneShotFragment.getPayPeriodMillis(getShift().endTime);
                DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(getString(R.string.common_payday),workDateMillis, pair[0], pair[1]);
                DialogHelper.showIfNotShowing(getChildFragmentManager(), dialog);
            }
        });

        salaryAllowanceView = parentView.findViewById(R.id.shift_detail_oneshot_detail_salaryAllowanceView);
        salaryAllowanceView.setEventListener(new OneShotSalaryAllowanceView.EventListener() {
            @Override
            public void onNightSalaryClick() {
                // GroupDto を流用して詳細画面を開く
                ShiftEditHelper.openSalarySettingDetail(ShiftDetailOneShotFragment.this
                        , oneShotGroup
                        , getString(R.string.label_header_title_shift_detail_normal)
                        , 2);
            }
            @Override
            public void onOvertimeClick() {
                ShiftEditHelper.openSalarySettingDetail(ShiftDetailOneShotFragment.this
                        , oneShotGroup
                        , getString(R.string.label_header_title_shift_detail_normal)
                        , 4);
            }
            @Override
            public void onTransportationClick() {
                // The picker result comes back through onNumberPicked with the allowance view's
                // id, which is how that callback recognizes it.
                SBNumberPickerDialog dialog = SBNumberPickerDialog.newInstance(
                        R.id.shift_detail_oneshot_detail_salaryAllowanceView,
                        5,
                        DisplayFormats.parseClamped(oneShotGroup.transp, 5),
                        Boolean.FALSE);
                DialogHelper.showIfNotShowing(getChildFragmentManager(),dialog, DialogFragment.class.getCanonicalName());
            }
        });

        memoView = parentView.findViewById(R.id.shift_detail_oneshot_memo_view);
        memoView.getMemoEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Memo edits are written into the shift immediately, like the title.
                ShiftDetailOneShotFragment.this.getShift().memo = memoView.getMemo();
                completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
            }
        });

        completeButton = parentView.findViewById(R.id.shift_complete_button);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shift longer than a day needs confirmation in a dialog before saving;
                // otherwise it saves directly.
                if (ShiftEditHelper.isMoreThanOneDayAfter(getShift().startTime, getShift().endTime)) {
                    ShiftEditHelper.showInvalidInputTime24HourDialog(baseActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveShift();
                        }
                    });
                } else {
                    saveShift();
                }
            }
        });
        // Disabled until an edit makes isDataChanged return true.
        completeButton.setEnabled(false);

        Button deleteButton = parentView.findViewById(R.id.shift_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShift();
            }
        });
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so initState can read the stored color from it.
        colorRepository = new OneShotColorRepository(baseActivity);
    }

    @Override
    protected void setupListeners() {
        // The original shift starts as a new ShiftData carrying only identity fields copied from
        // the current shift.
        setOriginalShift(new ShiftData());
        getOriginalShift().copyIdentityFrom(getShift());

        // A shift that is not enabled loads its schedule detail by id and creation time; an
        // enabled one goes straight to the inherited onShiftSaved.
        if (!getShift().enabled) {
            loadScheduleDetail(getShift().shiftId, getShift().createTimeLong);
        } else {
            onShiftSaved();
        }
    }

    @Override
    protected void loadData() {
        // Fills every section view from the shift and working group. The payday text comes from
        // workDateMillis, not from the shift.
        shopTitleView.bindStoreNameAndTitle(getShift().shopName, getShift().shiftName, false);
        // 給与カテゴリー「02」の場合は休憩時間を表示しない
        if("02".equals(oneShotGroup.getOneshotSalaryCategory())) {
            timeView.bindTimes(getShift().startTime, getShift().endTime, null);
        } else {
            timeView.bindTimes(getShift().startTime, getShift().endTime, DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false));
        }
        salaryPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(),
                        oneShotGroup.getOneshotSalaryCategory(),
                        oneShotGroup.getOneshotSalary()),
                formatWorkDate(workDateMillis));
        // Transport, night salary and overtime are shown through GroupDto display helpers using
        // the application context.
        salaryAllowanceView.bindSalaries(
                oneShotGroup.getOneshotSalaryCategory(),
                oneShotGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
        memoView.setMemo(getShift().memo);
    }

    @Override
    public void onBreakTimeSelected(int minutes) {
        // Minutes go straight into the shift, and the inherited time check covers this field.
        getShift().breakTime = minutes;
        completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    public void onTimeChanged(Date newDate, int viewId) {
        // The view id decides which time is replaced. Any other id changes neither time but still
        // refreshes the display and the button.
        if (viewId == R.id.start_time) {
            getShift().startTime = newDate;
        } else if (viewId == R.id.end_time) {
            getShift().endTime = newDate;
        }
        timeView.setStartAndEndTimes(getShift().startTime, getShift().endTime);
        completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
    }
    @Override
    public void onSalarySet(int
                                    contractKbn, int salaryCat, int salary, int viewId) {
        // Only the salary layout's dialog is handled; other view ids are ignored.
        if (viewId == R.id.shift_salary_layout) {
            applySalaryChange(salaryCat, salary);
            completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));
        }
    }
    private void applySalaryChange(int salaryCat, int salary) {
        // Picker index 1 maps to "02" and any other value to "01"; for example, index 0 gives
        // "01".
        String salCat = salaryCat != 1 ? "01" : "02";
        // Changing category resets break time to 0 and clears the night, allowance and preset-time
        // fields, so values from the old category do not carry over.
        if (!salCat.equals(oneShotGroup.getOneshotSalaryCategory())) {
            getShift().breakTime = 0;
            oneShotGroup.nightSalary = null;
            oneShotGroup.nightWorkStart = null;
            oneShotGroup.nightWorkEnd = null;
            oneShotGroup.allowanceKind = null;
            oneShotGroup.allowance = null;
            oneShotGroup.presWorkTime = null;
        }
        oneShotGroup.salCtgry = salCat;
        oneShotGroup.salary = String.valueOf(salary);

        // Category "02" passes null so no break time is shown, matching loadData.
        if ("02".equals(oneShotGroup.getOneshotSalaryCategory())) {
            timeView.setBreakTime(null);
        } else {
            timeView.setBreakTime(DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false));
        }

        // Redraws every affected section with the new category and salary, and redraws the memo as
        // well.
        salaryPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(),
                        oneShotGroup.getOneshotSalaryCategory(),
                        oneShotGroup.getOneshotSalary()),
                formatWorkDate(workDateMillis));
        salaryAllowanceView.bindSalaries(
                oneShotGroup.getOneshotSalaryCategory(),
                oneShotGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
        memoView.setMemo(getShift().memo);
    }

    @Override
    public void onDateSelected(DatePickerDialogFragment dialog, long workDateMillis) {
        // The parameter shadows the field, so the field is set through this; later lines use the
        // parameter, which now holds the same value.
        this.workDateMillis = workDateMillis;
        salaryPaydayView.setSalaryAndPayday(
                ShiftEditHelper.describeSalaryPayment(getActivity(),
                        oneShotGroup.getOneshotSalaryCategory(),
                        oneShotGroup.getOneshotSalary()),
                formatWorkDate(workDateMillis));
        completeButton.setEnabled(isDataChanged(getShift(), getOriginalShift(), oneShotGroup, originalGroup, workDateMillis, originalDateMillis));

    }
    private void applyGroupDto(GroupDto selected) {
        // The returned object becomes the working group by reference; only the night salary and
        // overtime texts are redrawn.
        oneShotGroup = selected;
        salaryAllowanceView.setNightSalaryAndOvertime(
                oneShotGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
    }

    /**
     * Despite its name, this runs after a successful color save. It updates the shift in the
     * device calendar and, once that finishes, records analytics, refreshes the widget, and
     * returns the edited ShiftData as RESULT_OK before finishing the activity.
     */
    private void confirmDelete() {
        CalendarSyncHelper.updateShift(getActivity(), handler, getShift(), new CalendarSyncHelper.Callback() {
            @Override
            public void onDone() {
                AnalyticsTracker.trackFragmentEvent(ShiftDetailOneShotFragment.this, AnalyticsTracker.TrackingEvents.ONE_SHOT_SHIFT_EDITED);
                trackCompletion();
                refreshWidget();
                Intent intent = new Intent();
                intent.putExtra(ShiftData.class.getCanonicalName(), getShift());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }, false);
    }

    private void applyTransportation(long value) {
        // Stored as a decimal string, the same form initState's "0" default uses, then the whole
        // allowance section is redrawn.
        oneShotGroup.transp = String.valueOf(value);
        salaryAllowanceView.bindSalaries(
                oneShotGroup.getOneshotSalaryCategory(),
                oneShotGroup.getDisplayTransportationCost(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayNightSalary(getActivity().getApplicationContext()),
                oneShotGroup.getDisplayOvertimeAllowance(getActivity().getApplicationContext()));
    }

}
