/*
 * Shows a shift adjustment request in one of two ways, chosen by linkCancelledFlag: an editable
 * form for salary, break time and memo, or, when the flag is "1", a read-only link-cancelled view
 * with a delete button. Each edit writes straight into the working shift from getShift() and then
 * re-evaluates the save button. The button is enabled only while isShiftChanged finds the shift
 * differs from the baseline copy built in setupListeners. setupListeners either loads the linked
 * shift or renders the salary labels at once through onShiftSaved, which also stores a pending
 * salary that a later zero pick restores. Saving validates the shift, pushes it through
 * CalendarSyncHelper and hands it back to the calling activity, while withdrawing and deleting
 * each go through a confirm dialog.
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
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftConfirmView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftLinkCancelledShiftConfirmView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;

/**
 * Acts as its own callback for the salary picker, the break-time picker, the memo text watcher and
 * the delete button.
 */
public final class ShiftAdjustmentFragment extends ShiftEditFragment implements ShiftConfirmView.OnBreakTimeSelectedListener, SBNumberPickerDialog.OnSBNumberPickerListener, TextWatcher, View.OnClickListener {

    private ShiftDetailTopView detailTopView;

    private ShiftConfirmView confirmView;

    private ShiftLinkCancelledShiftConfirmView cancelledConfirmView;

    private Button saveButton;

    private Button deleteButton;

    /**
     * The shift travels as a parcelable argument under "shiftData", so it is kept in the argument
     * bundle when Android recreates the fragment.
     */
    public static ShiftAdjustmentFragment newInstance(ShiftData shift) {
        ShiftAdjustmentFragment fragment = new ShiftAdjustmentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("shiftData", shift);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBreakTimeSelected(int shiftType) {
        // The parameter carries the chosen break time despite its name; it is stored directly and
        // the save state is recomputed.
        getShift().breakTime = shiftType;
        saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shift_confirm_adjustment, container, false);
    }

    @Override
    public void onNumberPicked(long number, int viewId) {
        // Only the salary layout's id is handled; picks from any other view id are ignored.
        if (viewId == R.id.shift_confirm_setting_salary_layout) {
            getShift().shiftSalary = String.valueOf(number);
            getShift().individualSalary = String.valueOf(number);
            // A pick of 0 sets recalcFlag to "0" and any other value sets it to "1". For example,
            // 1200 gives shiftSalary "1200", individualSalary "1200" and recalcFlag "1".
            getShift().recalcFlag = number == 0L ? "0" : "1";
            if (number == 0L) {
                // On a zero pick the shift salary falls back to the pending value stored by
                // onShiftSaved. When there is none, the shift salary becomes "0" and the
                // complete-salary placeholder is shown instead.
                if (getPendingId() != null) {
                    getShift().shiftSalary = getPendingId();
                    // An empty pending value shows the init placeholder rather than a formatted
                    // amount.
                    String costText = !TextUtils.isEmpty(getShift().shiftSalary) ? DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary) : getString(R.string.shift_detail_init_value);
                    confirmView.setSalaryValues(costText, getString(R.string.shift_detail_init_value));
                } else {
                    getShift().shiftSalary = "0";
                    confirmView.setSalaryValues(getString(R.string.shift_detail_init_value_complete_salary), getString(R.string.shift_detail_init_value));
                }
            } else {
                // For a non-zero pick, both salary labels show the same formatted amount.
                String cost = DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary);
                confirmView.setSalaryValues(cost, cost);
            }
            // This is re-evaluated after every pick, so picking back to the original value
            // disables save again.
            saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
        }
    }

    @Override
    protected void bindViews(View rootView) {
        detailTopView = (ShiftDetailTopView) rootView.findViewById(R.id.shift_confirm_adjustment_detail_top_view);
        cancelledConfirmView = (ShiftLinkCancelledShiftConfirmView) rootView.findViewById(R.id.shift_confirm_adjustment_link_cancelled);
        confirmView = (ShiftConfirmView) rootView.findViewById(R.id.shift_confirm_adjustment_view);
        saveButton = (Button) rootView.findViewById(R.id.shift_save_button);
        deleteButton = (Button) rootView.findViewById(R.id.shift_delete_button);
        deleteButton.setOnClickListener(this);
        // The layout is chosen once here; the picker, memo and save listeners below are wired only
        // in the non-cancelled branch.
        if ("1".equals(getShift().linkCancelledFlag)) {
            cancelledConfirmView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            cancelledConfirmView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            TextView actionTextView = (TextView) rootView.findViewById(R.id.shift_action);
            actionTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onShiftActionClicked();
                }
            });
            View settingSalaryLayout = confirmView.getSettingSalaryLayout();
            settingSalaryLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker opens only once a shift salary exists. It starts from
                    // individualSalary and is given the layout's id, which onNumberPicked checks.
                    if (getShift().shiftSalary != null) {
                        confirmView.showSalaryPicker(ShiftAdjustmentFragment.this, getShift().individualSalary, v.getId());
                    }
                }
            });
            // Stays disabled until onShiftSaved enables it once salary values are known.
            settingSalaryLayout.setEnabled(false);
            confirmView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmView.showBreakTimePicker(ShiftAdjustmentFragment.this, getShift().breakTime);
                }
            });
            confirmView.getMemoEditText().addTextChangedListener(this);
            saveButton = (Button) rootView.findViewById(R.id.shift_save_button);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveShift();
                }
            });
            // Save starts disabled; the picker callbacks and afterTextChanged enable it once the
            // shift differs from the baseline.
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onLoadError() {
        // The error text fills both salary labels of whichever view is active.
        String value = getString(R.string.shift_detail_sync_shift_error);
        if ("1".equals(getShift().linkCancelledFlag)) {
            cancelledConfirmView.setSalaryValues(value, value);
        } else {
            confirmView.setSalaryValues(value, value);
        }
    }

    @Override
    public void onShiftSaved() {
        // With no individual salary, the current shift salary is kept as the pending value so that
        // a later zero pick in onNumberPicked can restore it.
        if (getShift().individualSalary == null) {
            setPendingId(getShift().shiftSalary);
        }
        String individualSalary = ShiftEditHelper.describeShiftDetail(getActivity(), getShift().shiftSalary, getShift().shopName, getShift().enabled);
        // The second label repeats the description only when isRecalc() is true; otherwise it
        // shows the not-configured message.
        String shiftSalary = getShift().isRecalc() ? individualSalary : getString(R.string.shift_timeline_shift_detail_not_config);
        // A link-cancelled shift switches to the read-only view and fills all of its values.
        // Otherwise only the salary labels are set and the salary picker is enabled.
        if ("1".equals(getShift().linkCancelledFlag)) {
            showCancelledState();
            String breakTime = DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false);
            cancelledConfirmView.setValues(individualSalary, shiftSalary, breakTime, getShift().memo);
        } else {
            confirmView.setSalaryValues(individualSalary, shiftSalary);
            confirmView.getSettingSalaryLayout().setEnabled(true);
        }
    }

    private void showCancelledState() {
        // The visibility guard makes the switch, and the top-view redraw, happen only the first
        // time.
        if (cancelledConfirmView.getVisibility() == View.GONE) {
            confirmView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            cancelledConfirmView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            detailTopView.showStatus(getShift().status, getShift().shopName, getShift().startTime, getShift().endTime, getShift().startTimeAfterChange, getShift().endTimeAfterChange, getChangeReason(), getShift().linkCancelledFlag);
        }
    }

    @Override
    public void onLinkUpdated() {
        // The analytics event is chosen by status; any other status logs nothing.
        if (ShiftType.STAFF_CHANGE.getCode().equals(getShift().status)) {
            AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.requestWithdrawalChangeAttendance);
        } else if (ShiftType.ABSENCE.getCode().equals(getShift().status)) {
            AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.requestWithdrawalAbsence);
        } else if (ShiftType.TIME_CHANGE.getCode().equals(getShift().status)) {
            AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.requestWithdrawalChangeTime);
        }
        // After a withdrawal, the baseline copy rather than the working shift is marked confirmed,
        // synced without a callback and passed to the listener if one is set.
        getOriginalShift().status = ShiftType.CONFIRMED.getCode();
        CalendarSyncHelper.updateShift(getActivity(), handler, getOriginalShift(), null, true);
        if (getListener() != null) {
            getListener().onShiftUpdated(getOriginalShift());
        }
    }

    @Override
    protected void setupListeners() {
        // A fresh ShiftData holding only what copyIdentityFrom takes from the working shift
        // becomes the baseline that isShiftChanged compares against.
        setOriginalShift(new ShiftData());
        getOriginalShift().copyIdentityFrom(getShift());
        // A disabled shift has its linked data loaded by shift id; an enabled one has its labels
        // rendered at once.
        if (!getShift().enabled) {
            loadLinkedShift(getShift().shiftId);
        } else {
            onShiftSaved();
        }
    }

    @Override
    protected void initState() {
    }

    @Override
    protected void loadData() {
        // The "retrieving" placeholders stay until onShiftSaved or onLoadError replaces the salary
        // labels.
        detailTopView.showStatus(getShift().status, getShift().shopName, getShift().startTime, getShift().endTime, getShift().startTimeAfterChange, getShift().endTimeAfterChange, getChangeReason(), getShift().linkCancelledFlag);
        String retrieving = getString(R.string.shift_timeline_shift_detail_item_retrieving);
        if ("1".equals(getShift().linkCancelledFlag)) {
            showCancelledState();
            String breakTime = DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false);
            cancelledConfirmView.setValues(retrieving, retrieving, breakTime, getShift().memo);
        } else {
            confirmView.setValues(retrieving, retrieving, DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false), getShift().memo);
        }
    }

    /**
     * Applies only to staff changes, where the nickname is preferred over the name. Returns null
     * for other statuses or when both are empty.
     */
    private String getChangeReason() {
        if (ShiftType.STAFF_CHANGE.getCode().equals(getShift().status)) {
            if (!TextUtils.isEmpty(getShift().changeNickName)) {
                return getShift().changeNickName;
            } else if (!TextUtils.isEmpty(getShift().changeName)) {
                return getShift().changeName;
            }
        }
        return null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The memo is copied on every edit so that isShiftChanged sees it.
        getShift().memo = confirmView.getMemo();
        saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
    }

    private void onShiftActionClicked() {
        showWithdrawalDialog();
    }

    private void saveShift() {
        // Validation receives null as its second argument and reads the memo from the view.
        // Invalid input returns before the shift or the button is touched.
        boolean valid = ShiftEditHelper.validateShiftInput(getActivity(), null, getShift().status, getShift().startTime, getShift().endTime, getShift().breakTime, confirmView.getMemo());
        if (!valid) {
            return;
        }

        // The memo is stored first because the checker below inspects the whole shift.
        getShift().memo = confirmView.getMemo();

        // 機種依存文字のチェック
        if (MachineDependentTextChecker.showMachineDependentDialog(getActivity(), getShift())) {
            return;
        }

        // Disabled before the asynchronous update so that repeated taps cannot start another one.
        saveButton.setEnabled(false);
        CalendarSyncHelper.updateShift(getActivity(), handler, getShift(), new CalendarSyncHelper.Callback() {

            @Override
            public void onDone() {
                if (ShiftType.STAFF_CHANGE.getCode().equals(getShift().status)) {
                    AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.shiftEditChangeAttendanceRequest);
                } else if (ShiftType.ABSENCE.getCode().equals(getShift().status)) {
                    AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.shiftEditAbsenceRequest);
                } else if (ShiftType.TIME_CHANGE.getCode().equals(getShift().status)) {
                    AnalyticsTracker.trackFragmentEvent(ShiftAdjustmentFragment.this, AnalyticsTracker.TrackingEvents.shiftEditChangeTimeRequest);
                }
                Intent intent = new Intent();
                // The result carries action 1, the shift id and the shift itself, keyed by the
                // ShiftData canonical name; the activity then finishes with RESULT_OK.
                intent.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 1);
                intent.putExtra("shiftboard.KEY_SHIFT_ID", getShift().shiftId);
                intent.putExtra(ShiftData.class.getCanonicalName(), getShift());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }, false);
    }

    private void showWithdrawalDialog() {
        if (confirmDialog != null && confirmDialog.isShowing() && !"1".equals(getShift().linkCancelledFlag)) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(), null, getString(R.string.change_withdrawal_dialog_text), getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK starts the withdrawal through updateLinkedShift(false); cancel has no
                // listener.
                updateLinkedShift(false);
            }
        }, getString(R.string.dialog_button_cancel), null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only the first.
        AnalyticsTracker.trackFragmentScreen(ShiftAdjustmentFragment.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shift_delete_button) {
            showDeleteConfirm();
        }
    }

    @Override
    protected void showDeleteConfirm() {
        // The shared confirmDialog field keeps a second delete dialog from stacking on an open
        // one.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(), getString(R.string.msg_shift_edit_delete_shift_cofirm_title), getString(R.string.msg_shift_edit_delete_shift_cofirm), getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming submits an absence for this shift's id.
                submitAbsence(getShift().shiftId);
            }
        }, getString(R.string.dialog_button_cancel), null, false);
    }
}
