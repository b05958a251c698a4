/*
 * Shows a shift whose link has been cancelled, read only, with delete as its only action. loadData
 * fills the store, date, break time and memo, and puts a retrieving message in both salary fields;
 * onShiftSaved or onLoadError later replaces that message. setupListeners copies the shift's
 * identity and either fetches the shift again by id or shows the loaded data at once. Delete asks
 * for confirmation and then calls submitAbsence with the shift id.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDateView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;

public final class ShiftUnlinkFragment extends ShiftEditFragment {
	private TextView storeNameView;
	private ShiftDateView dateView;
	private TextView salaryView;
	private TextView settingSalaryView;
	private TextView breakTimeView;
	private TextView memoView;

	public static ShiftUnlinkFragment newInstance(ShiftData shift) {
		ShiftUnlinkFragment fragment = new ShiftUnlinkFragment();
		Bundle args = new Bundle();
		args.putParcelable("shiftData", shift);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initState() {
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_shift_unlink, container, false);
	}

	@Override
	protected void bindViews(View rootView) {
		storeNameView = (TextView) rootView.findViewById(R.id.shift_confirm_cancel_store_name);
		dateView = (ShiftDateView) rootView.findViewById(R.id.shift_confirm_cancel_dateView);
		salaryView = (TextView) rootView.findViewById(R.id.shift_confirm_cancel_salary);
		settingSalaryView = (TextView)rootView.findViewById(R.id.shift_confirm_cancel_setting_salary);
		breakTimeView = (TextView)rootView.findViewById(R.id.shift_confirm_cancel_break_time);
		memoView = (TextView)rootView.findViewById(R.id.shift_confirm_cancel_memo);

		// The delete button is the only control wired here; every other view only displays text.
		Button deleteButton = (Button) rootView.findViewById(R.id.shift_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClicked();
			}
		});
	}

	@Override
	protected void setupListeners() {
		setOriginalShift(new ShiftData());
		getOriginalShift().copyIdentityFrom(getShift());

		// A shift not marked enabled is fetched again by id; otherwise onShiftSaved fills the
		// salary fields right away.
		if(!getShift().enabled) {
			// シフトを再取得
			loadLinkedShift(getShift().shiftId);
		} else {
			// 取得済み
			onShiftSaved();
		}
	}

	@Override
	protected void loadData() {
		// An empty shop name leaves the layout's own text in place.
		if(!TextUtils.isEmpty(getShift().shopName)) {
			storeNameView.setText(getShift().shopName);
		}
		// Only the start and end times are passed, so no status or after-change times appear.
		dateView.setShiftDate(
				null,
				getShift().startTime,
				getShift().endTime,
				null, null, null);
		String initMsg = getString(R.string.shift_timeline_shift_detail_item_retrieving);
		salaryView.setText(initMsg);
		settingSalaryView.setText(initMsg);
		breakTimeView.setText(DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false));
		// An empty memo shows the placeholder memo text instead of a blank field.
		memoView.setText(TextUtils.isEmpty(getShift().memo) ? getString(R.string.shift_detail_init_memo_value) : getShift().memo);
	}

    private void onDeleteClicked() {
    	showDeleteConfirm();
	}

	@Override
	public void onShiftSaved() {
		// The shop salary is kept as the pending id every time, whether or not an individual
		// salary exists.
		setPendingId(getShift().shiftSalary);
		final String salary = ShiftEditHelper.describeShiftDetail(
				getActivity(),
				getShift().shiftSalary,
				getShift().shopName,
				getShift().enabled);
		// The setting salary repeats the salary text only when isRecalc is true; otherwise it
		// reads not configured.
		String settingSalary = getShift().isRecalc() ? salary : getString(R.string.shift_timeline_shift_detail_not_config);
		salaryView.setText(salary);
		settingSalaryView.setText(settingSalary);
	}

	@Override
	public void onLoadError() {
		// The error text goes into both salary fields.
		String salary = getString(R.string.shift_detail_sync_shift_error);
		salaryView.setText(salary);
		settingSalaryView.setText(salary);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackFragmentScreen(this);
	}

	@Override
	protected void showDeleteConfirm() {
    	// Returns while a dialog is up, so repeated taps on delete open only one dialog.
    	if(confirmDialog != null && confirmDialog.isShowing()) {
    		return;
    	}
    	confirmDialog = ShiftEditHelper.showConfirmDialog(
				getActivity(),
				getString(R.string.msg_shift_edit_delete_shift_cofirm_title),
				getString(R.string.msg_shift_edit_delete_shift_cofirm),
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button acts; the cancel button is given no listener.
						submitAbsence(getShift().shiftId);
					}
				},
				getString(R.string.dialog_button_cancel),
				null,
				false);
	}
}
