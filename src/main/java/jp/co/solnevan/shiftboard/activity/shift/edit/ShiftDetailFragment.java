/*
 * Edits one existing shift: newInstance packs the ShiftData into the arguments, and the bound
 * views show its shop, title, times, break, salary and memo. Each edit through a text watcher,
 * time picker, break picker or salary picker writes straight into getShift() and then re-enables
 * the complete button according to isTimeChanged against getOriginalShift(). The salary row first
 * shows a retrieving placeholder; it is replaced in onShiftSaved or onLoadError, and only
 * onShiftSaved can enable the row. Completing validates the input, copies the memo and title, and
 * updates the shift through CalendarSyncHelper. When that finishes, the activity gets the edited
 * shift as its result and closes.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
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

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftMemoView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftSalarySettingView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftShopAndTitleAndColorView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftTimeView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

public final class ShiftDetailFragment extends ShiftEditFragment
        implements TimeChangePickerDialog.TimeChangePickerListener,
                   ShiftTimeView.OnBreakTimeSelectedListener,
                   SBNumberPickerDialog.OnSBNumberPickerListener,
                   TextWatcher {
    /**
     * The shift travels under the "shiftData" argument key, so that is the key the base class must
     * read it back from.
     */
    public static ShiftDetailFragment newInstance(ShiftData shiftData) {
        ShiftDetailFragment f = new ShiftDetailFragment();

        Bundle arg = new Bundle();
        arg.putParcelable("shiftData", shiftData);
        f.setArguments(arg);
        return f;
    }

    /**
     * View references are only set in bindViews, so every listener and callback below assumes
     * bindViews has already run.
     */
    private ShiftShopAndTitleAndColorView storeTitleView;
    private ShiftTimeView timeView;
    private ShiftSalarySettingView salaryView;
    private ShiftMemoView memoView;
    private Button completeButton;

    @Override
    protected void initState() {
    }

    /**
     * Each early return leaves the complete button enabled so the user can correct the input and
     * retry. The button is disabled only just before the asynchronous update, which keeps a second
     * tap from starting a duplicate update.
     */
    private void submitShift() {
        String title = storeTitleView.getTitle();
        if (!ShiftEditHelper.validateShiftInput(getActivity(), title, getShift().status, getShift().startTime, getShift().endTime, getShift().breakTime, memoView.getMemo())) {
            return;
        }
        getShift().memo = memoView.getMemo();
        getShift().shiftName = title;
        // A true result stops the submit here, so the update is not started while that dialog is
        // shown.
        if (MachineDependentTextChecker.showMachineDependentDialog(getActivity(), getShift())) {
            return;
        }
        completeButton.setEnabled(false);

        CalendarSyncHelper.Callback callback = new CalendarSyncHelper.Callback() {
            @Override
            public void onDone() {
                AnalyticsTracker.trackFragmentEvent(ShiftDetailFragment.this, AnalyticsTracker.TrackingEvents.shiftEditNormal);
                logCompletion();
                Intent intent = new Intent();
                intent.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 1);
                intent.putExtra("shiftboard.KEY_SHIFT_ID", getShift().shiftId);
                intent.putExtra(ShiftData.class.getCanonicalName(), getShift());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        };
        CalendarSyncHelper.updateShift(getActivity(), handler, getShift(), callback, false);
    }

    private void deleteShift() {
        showDeleteConfirm();
    }

    // Sends a completion event only when a shift that has already ended was edited
    private void logCompletion() {
        Date current = new Date();
        // Compares against the original shift's end time, so a shift moved from the past into the
        // future is still logged. A shift that ends later than now sends nothing.
        if (getOriginalShift().endTime.before(current)) {
            String editFlag;

            // The flag records whether the dates differ between the edited and original shift, not
            // whether any other field was edited.
            boolean timeChanged = isDateChanged(getShift(), getOriginalShift());
            if (timeChanged) {
                    editFlag = TrackingEvent2.INCLUDE_EDIT_TIME.getValue();
            } else {
                editFlag = TrackingEvent2.NOT_INCLUDE_EDIT_TIME.getValue();
            }

            AnalyticsTracker2.sendEvent(
                    ScreenCode.SB_SFT_030.getLabel(),
                    TrackingEvent.COMPLETE_BTN.getValue(),
                    NotificationEvent.TOUCH.getValue(),
                    editFlag);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shift_detail_normal, container, false);
    }

    @Override
    public void onNumberPicked(long number, int viewId) {
        // Only the salary row's picker is handled; pickers for any other view id are ignored.
        if (viewId == R.id.shift_setting_salary_layout) {
            getShift().shiftSalary = String.valueOf(number);
            getShift().individualSalary = String.valueOf(number);
            // Zero means no individual salary. recalcFlag becomes "0" and shiftSalary falls back
            // to the pending value saved in onShiftSaved. For example, with a pending "950",
            // picking 0 leaves individualSalary "0" but shiftSalary "950". Picking 1200 sets
            // shiftSalary and individualSalary to "1200" and recalcFlag to "1".
            getShift().recalcFlag = number == 0 ? "0" : "1";
            if (number == 0) {
                if (getPendingId() != null) {
                    getShift().shiftSalary = getPendingId();
                    // The fallback amount fills the first text, while the second shows the
                    // initial-value label.
                    salaryView.setSalaryTexts(DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary), getString(R.string.shift_detail_init_value));
                } else {
                    getShift().shiftSalary = "0";
                    salaryView.setSalaryTexts(getString(R.string.shift_detail_init_value_complete_salary), getString(R.string.shift_detail_init_value));
                }
            } else {
                String salaryText = DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary);
                salaryView.setSalaryTexts(salaryText, salaryText);
            }
            // The salary is re-checked through the same isTimeChanged comparison as every other
            // edit.
            completeButton.setEnabled(isTimeChanged(getShift(), getOriginalShift()));
        }
    }

    @Override
    protected void bindViews(View view) {
        storeTitleView = (ShiftShopAndTitleAndColorView) view.findViewById(R.id.shift_detail_normal_store_title_view);
        storeTitleView.getTitleEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title is written back on every keystroke so isTimeChanged compares the
                // current text.
                getShift().shiftName = storeTitleView.getTitle();
                completeButton.setEnabled(isTimeChanged(getShift(), getOriginalShift()));
            }
        });

        timeView = (ShiftTimeView) view.findViewById(R.id.shift_detail_normal_time_view);
        timeView.getStartTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.showStartTimePicker(ShiftDetailFragment.this, getShift().startTime);
            }
        });
        timeView.getEndTimelayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.showEndTimePicker(ShiftDetailFragment.this, getShift().endTime);
            }
        });
        timeView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.showBreakTimePicker(ShiftDetailFragment.this, getShift().breakTime);
            }
        });

        salaryView = (ShiftSalarySettingView) view.findViewById(R.id.shift_detail_normal_salary_setting_view);
        salaryView.getSettingSalaryLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's own id as the view id, which is what onNumberPicked matches to
                // recognise the salary picker.
                salaryView.showSalaryPicker(ShiftDetailFragment.this, getShift().individualSalary, v.getId());
            }
        });
        // The salary row stays disabled until onShiftSaved finds both a shop name and a salary.
        salaryView.getSettingSalaryLayout().setEnabled(false);

        memoView = (ShiftMemoView) view.findViewById(R.id.shift_detail_normal_memo_view);
        memoView.getMemoEditText().addTextChangedListener(this);

        completeButton = (Button) view.findViewById(R.id.shift_complete_button);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shift spanning more than a day needs confirmation; tapping the dialog button
                // continues with the same submitShift as the normal path.
                if (ShiftEditHelper.isMoreThanOneDayAfter(getShift().startTime, getShift().endTime)) {
                    ShiftEditHelper.showInvalidInputTime24HourDialog(baseActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitShift();
                        }
                    });
                } else {
                    submitShift();
                }
            }
        });
        // Starts disabled until an edit makes isTimeChanged true.
        completeButton.setEnabled(false);

        Button deleteButton = (Button) view.findViewById(R.id.shift_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShift();
            }
        });
    }

    @Override
    public void onLoadError() {
        String temp = getString(R.string.shift_detail_sync_shift_error);
        salaryView.setSalaryTexts(temp, temp);
    }

    @Override
    public void onShiftSaved() {
        String wageText;
        // With no individual salary, the current shiftSalary is kept as the pending value, which
        // onNumberPicked restores when the user picks 0.
        if (getShift().individualSalary == null) {
            setPendingId(getShift().shiftSalary);
        }
        wageText = ShiftEditHelper.describeShiftDetail(getActivity(), getShift().shiftSalary, getShift().shopName, getShift().enabled);
        // The detail line repeats the wage only when the shift is marked for recalculation;
        // otherwise it shows the not-configured label.
        String detailText = getShift().isRecalc() ? wageText : getString(R.string.shift_timeline_shift_detail_not_config);
        salaryView.setSalaryTexts(wageText, detailText);
        salaryView.getSettingSalaryLayout().setEnabled(!TextUtils.isEmpty(getShift().shopName) && !TextUtils.isEmpty(getShift().shiftSalary));
    }

    @Override
    protected void setupListeners() {
        // The original is a fresh ShiftData filled by copyIdentityFrom; it is the baseline for
        // isTimeChanged, isDateChanged and logCompletion.
        setOriginalShift(new ShiftData());
        getOriginalShift().copyIdentityFrom(getShift());
        // A disabled shift first loads its schedule detail, which leads to onShiftSaved or
        // onLoadError. An enabled one refreshes the salary row at once.
        if (!getShift().enabled) {
            loadScheduleDetail(getShift().shiftId, getShift().createTimeLong);
        } else {
            onShiftSaved();
        }
    }

    @Override
    protected void loadData() {
        // An empty shop name shows the no-title placeholder, and an empty or null title binds as
        // "".
        storeTitleView.bindStoreNameAndTitle(TextUtils.isEmpty(getShift().shopName) ? getString(R.string.shift_detail_title_nothing) : getShift().shopName, TextUtils.isEmpty(getShift().shiftName) ? "" : getShift().shiftName, false);
        timeView.bindTimes(getShift().startTime, getShift().endTime, DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false));
        // A placeholder stays until onShiftSaved or onLoadError replaces it.
        String temp = getString(R.string.shift_timeline_shift_detail_item_retrieving);
        salaryView.setSalaryTexts(temp, temp);
        memoView.setMemo(getShift().memo);
    }

    @Override
    public void onBreakTimeSelected(int minutesInt) {
        // The value arrives in minutes and is stored unchanged as breakTime.
        getShift().breakTime = minutesInt;
        completeButton.setEnabled(isTimeChanged(getShift(), getOriginalShift()));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Memo text watcher
    @Override
    public void afterTextChanged(Editable s) {
        getShift().memo = memoView.getMemo();
        completeButton.setEnabled(isTimeChanged(getShift(), getOriginalShift()));
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    public void onTimeChanged(Date date, int viewId) {
        // A view id other than the start or end picker changes neither time, but the times are
        // still redrawn and the button still re-checked.
        if (viewId == R.id.start_time) {
            getShift().startTime = date;
        } else if (viewId == R.id.end_time) {
            getShift().endTime = date;
        }
        timeView.setStartAndEndTimes(getShift().startTime, getShift().endTime);
        completeButton.setEnabled(isTimeChanged(getShift(), getOriginalShift()));
    }
}
