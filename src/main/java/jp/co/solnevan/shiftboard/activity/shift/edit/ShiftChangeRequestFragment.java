/*
 * Shows a shift that carries a pending time change, holding both its current times and its
 * after-change times. The user can answer the request, or edit the memo, break time and salary and
 * save, or delete the shift once its link is cancelled. A linkCancelledFlag of "1" selects the
 * cancelled layout in bindViews. showLinkCancelledState switches to that layout later if loadData,
 * onShiftSaved or onLoadError find the flag set while the live layout is showing. Both salary
 * fields start as a retrieving message and are filled by onShiftSaved or onLoadError, while the
 * save button follows isShiftChanged against the copy made in setupListeners.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;

/**
 * Acts as its own listener for the break time and salary pickers, memo text changes and the delete
 * button; each edit handler updates the held shift and then rechecks whether saving is allowed.
 */
public final class ShiftChangeRequestFragment extends ShiftEditFragment implements
	ShiftConfirmView.OnBreakTimeSelectedListener,
	SBNumberPickerDialog.OnSBNumberPickerListener, TextWatcher, View.OnClickListener {

	/**
	 * These views form two exclusive layouts: the confirm view with action text and save button
	 * for a live link, or the link-cancelled view with the delete button.
	 */
	private ShiftDetailTopView detailTopView;
	private TextView actionText;
	private ShiftConfirmView confirmView;
	private ShiftLinkCancelledShiftConfirmView linkCancelledView;

	private Button saveButton;
	private Button deleteButton;

	/**
	 * Passes the shift as a parcelable argument under the key shiftData, so it stays with the
	 * fragment's arguments when Android recreates the fragment.
	 */
	public static ShiftChangeRequestFragment newInstance(ShiftData shift) {
		ShiftChangeRequestFragment fragment = new ShiftChangeRequestFragment();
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
		return inflater.inflate(R.layout.fragment_shift_time_change_request, container, false);
	}

	@Override
	protected void bindViews(View rootView) {
		detailTopView = (ShiftDetailTopView) rootView.findViewById(R.id.shift_time_change_request_detail_top_view);
		actionText = (TextView) rootView.findViewById(R.id.shift_action);
		linkCancelledView = (ShiftLinkCancelledShiftConfirmView) rootView.findViewById(R.id.shift_time_change_request_link_cancelled_confirm);
		confirmView = (ShiftConfirmView) rootView.findViewById(R.id.shift_time_change_request_confirm_view);
		saveButton = (Button) rootView.findViewById(R.id.shift_save_button);

		this.deleteButton = (Button) rootView.findViewById(R.id.shift_delete_button);
		this.deleteButton.setOnClickListener(this);

		// 連携解除状態の場合
		if ("1".equals(getShift().linkCancelledFlag)) {
			// In this branch no listeners are set on the action text, salary, break time, memo or
			// save controls; only the delete button, wired above for both states, responds.
			linkCancelledView.setVisibility(View.VISIBLE);
			// 削除ボタンを表示
			deleteButton.setVisibility(View.VISIBLE);
			// 保存ボタンを非表示
			saveButton.setVisibility(View.GONE);
			confirmView.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);
		} else {
			// For a live link every edit control gets a listener; the salary layout and save
			// button still start disabled, to be enabled by onShiftSaved and by edits
			// respectively.
			linkCancelledView.setVisibility(View.GONE);
			// 削除ボタンを非表示
			deleteButton.setVisibility(View.GONE);
			// 保存ボタンを表示
			saveButton.setVisibility(View.VISIBLE);
			confirmView.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.VISIBLE);
			actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View clickedView) {
					// Disabling the tapped view and enabling it again 500 ms later through
					// ReEnableAction drops rapid repeat taps; the no-argument Handler posts to the
					// current thread's looper, the UI thread here.
					clickedView.setEnabled(false);
					new Handler().postDelayed(new ReEnableAction(clickedView), 500);
					onActionClicked();
				}
			});
			confirmView.getSettingSalaryLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens only once a shop salary has been loaded, and starts from
					// the individual salary; the view id is passed on so onNumberPicked can tell
					// which picker answered.
					if(getShift().shiftSalary != null) {
						confirmView.showSalaryPicker(ShiftChangeRequestFragment.this, getShift().individualSalary, v.getId());
					}
				}
			});
			confirmView.getSettingSalaryLayout().setEnabled(false);
			confirmView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker answers through onBreakTimeSelected, starting from the shift's
					// current break time.
					confirmView.showBreakTimePicker(ShiftChangeRequestFragment.this, getShift().breakTime);
				}
			});
			// Memo edits reach afterTextChanged, which keeps the shift's memo in step and rechecks
			// the save button.
			confirmView.getMemoEditText().addTextChangedListener(this);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitChangeRequest();
				}
			});
			saveButton.setEnabled(false);
		}
	}

	@Override
	protected void setupListeners() {
		// This copy is the baseline isShiftChanged compares against in every edit handler, so it
		// must be taken before any edit alters the shift.
		setOriginalShift(new ShiftData());
		getOriginalShift().copyIdentityFrom(getShift());
		// A shift not marked enabled is fetched again by its id; otherwise its data is already at
		// hand and is shown at once through onShiftSaved.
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
		// Both the current and the after-change times go to the header, so it shows the requested
		// change.
		detailTopView.showStatus(
				getShift().status,
				getShift().shopName,
				getShift().startTime,
				getShift().endTime,
				getShift().startTimeAfterChange,
				getShift().endTimeAfterChange,
				null, getShift().linkCancelledFlag);
		// The retrieving message stands in both salary fields until onShiftSaved or onLoadError
		// replaces it.
		String initMsg = getString(R.string.shift_timeline_shift_detail_item_retrieving);

		// 連携解除状態の場合
		if ("1".equals(getShift().linkCancelledFlag)) {
			showLinkCancelledState();
			linkCancelledView.setValues(
					initMsg, initMsg,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false),
					getShift().memo);
		} else {
			confirmView.setValues(
					initMsg, initMsg,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false),
					getShift().memo);
		}
	}

	private void onActionClicked() {
    	showChangeRequestDialog();
	}

    private void showChangeRequestDialog() {
    	// Returns while a dialog is still up, so repeated taps cannot stack several confirm
    	// dialogs.
    	if(confirmDialog != null && confirmDialog.isShowing()) {
    		return;
    	}
    	confirmDialog = ShiftEditHelper.showConfirmDialog(
				getActivity(),
				getString(R.string.change_request_time_title),
				getString(R.string.change_request_time_message),
				getString(R.string.change_request_positive_button),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both answers send the same update. The approved flag is read later in
						// onLinkUpdated to decide which times to keep.
						setApproved(true);
						updateLinkedShift(true);
					}
				},
				getString(R.string.change_request_negative_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setApproved(false);
						updateLinkedShift(true);
					}
				},
				false);
	}

    /**
     * 連携解除状態表示処理.
     */
    private void showLinkCancelledState() {
		// 連携解除表示済みチェック
		if (linkCancelledView.getVisibility() == View.GONE) {
			// The GONE check makes this a no-op once the cancelled layout shows, as it already
			// does when bindViews saw the flag; it acts only when the flag is found set while the
			// live layout is up.
			confirmView.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			actionText.setVisibility(View.GONE);

			linkCancelledView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// タイトル情報の連携解除状態
			detailTopView.showStatus(
					getShift().status,
					getShift().shopName,
					getShift().startTime,
					getShift().endTime,
					getShift().startTimeAfterChange,
					getShift().endTimeAfterChange,
					null, getShift().linkCancelledFlag);
		}
	}

	@Override
	public void onShiftSaved() {
		// With no individual salary, the shop salary is kept as the pending id; onNumberPicked
		// puts it back into shiftSalary when the user picks 0.
		if (getShift().individualSalary == null) {
			setPendingId(getShift().shiftSalary);
		}

		final String salary = ShiftEditHelper.describeShiftDetail(
				getActivity(),
				getShift().shiftSalary,
				getShift().shopName,
				getShift().enabled);
		String settingSalary = getString(R.string.shift_timeline_shift_detail_not_config);

		// The setting salary reads not configured unless isRecalc is true, in which case it shows
		// the same text as the salary.
		if (getShift().isRecalc()) {
			settingSalary = salary;
		}
		// 連携解除状態の場合
		if ("1".equals(getShift().linkCancelledFlag)) {
			showLinkCancelledState();
			linkCancelledView.setValues(salary,
					settingSalary,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false),
					getShift().memo);
		} else {
			confirmView.setSalaryValues(salary, settingSalary);
			// Salary data is now present, so the salary picker may open.
			confirmView.getSettingSalaryLayout().setEnabled(true);
		}
	}

	@Override
	public void onLoadError() {
		// The error text goes into both the salary and the setting salary fields.
		String salary = getString(R.string.shift_detail_sync_shift_error);
		// 連携解除状態の場合
		if ("1".equals(getShift().linkCancelledFlag)) {
			showLinkCancelledState();
			linkCancelledView.setSalaryValues(salary, salary);
		} else {
			confirmView.setSalaryValues(salary, salary);
		}
	}

	@Override
	public void onLinkUpdated() {
		// Approve and reject both leave the shift confirmed; they differ only in which times
		// remain.
		getShift().status = ShiftType.CONFIRMED.getCode();
		// On approval the requested times replace the current ones, so 10:00–15:00 with a request
		// of 11:00–16:00 becomes 11:00–16:00; on rejection 10:00–15:00 stays. Either way the
		// after-change fields are cleared, leaving no request pending.
		if (isApproved()) {
			AnalyticsTracker.trackFragmentEvent(
					this,
					AnalyticsTracker.TrackingEvents.shiftEditChangeRequestApprove);
			// 承認時は変更後の時間を確定させる
			getShift().startTime = getShift().startTimeAfterChange;
			getShift().endTime = getShift().endTimeAfterChange;
			getShift().startTimeAfterChange = null;
			getShift().endTimeAfterChange = null;
		} else {
			AnalyticsTracker.trackFragmentEvent(
					this,
					AnalyticsTracker.TrackingEvents.shiftEditChangeRequestReject);
			getShift().startTimeAfterChange = null;
			getShift().endTimeAfterChange = null;
		}
		// The calendar gets the final times with no completion callback, and the listener, when
		// one is set, receives the updated shift.
		CalendarSyncHelper.updateShift(
				getActivity(),
				ShiftEditFragment.handler,
				getShift(),
				null,
				true);
		if (getListener() != null) {
			getListener().onShiftUpdated(getShift());
		}
	}

	private void submitChangeRequest() {
		// Validation uses the memo as currently typed; invalid input returns before the shift is
		// touched.
		if(!ShiftEditHelper.validateShiftInput(
				getActivity(),
				null,
				getShift().status,
				getShift().startTime,
				getShift().endTime,
				getShift().breakTime,
				confirmView.getMemo())) {
			return;
		}

		// The memo is stored before the machine-dependent text check because that check receives
		// the whole shift; when it shows its dialog, saving stops here with the save button still
		// enabled.
		getShift().memo = confirmView.getMemo();
		if(MachineDependentTextChecker.showMachineDependentDialog(getActivity(), getShift())) {
			return;
		}

		// Disabled before the calendar update starts, so a second tap cannot submit the same
		// request again.
		saveButton.setEnabled(false);
		CalendarSyncHelper.updateShift(
				getActivity(),
				ShiftEditFragment.handler,
				getShift(),
				new CalendarSyncHelper.Callback() {
					@Override
					public void onDone() {
						AnalyticsTracker.trackFragmentEvent(
								ShiftChangeRequestFragment.this,
								AnalyticsTracker.TrackingEvents.shiftEditChangeTimeOffer);

						// The result carries edit action 1, the shift id and the whole shift under
						// the ShiftData class name key, and the activity then closes.
						Intent data = new Intent();
						data.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 1);
						data.putExtra("shiftboard.KEY_SHIFT_ID", getShift().shiftId);
						data.putExtra(ShiftData.class.getCanonicalName(), getShift());

						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
					}
				},
				false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// The memo is copied into the shift before the comparison, so isShiftChanged sees the text
		// just typed.
		getShift().memo = confirmView.getMemo();
		saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
	}

	@Override
	public void onBreakTimeSelected(int breakTime) {
		getShift().breakTime = breakTime;
		saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
	}

	@Override
	public void onNumberPicked(long value, int type) {
		// type is the id of the view that opened the picker; only the salary setting layout is
		// handled, and any other id changes nothing.
		if(type == R.id.shift_confirm_setting_salary_layout) {
			getShift().shiftSalary = String.valueOf(value);
			getShift().individualSalary = String.valueOf(value);
			// Picking 0 means no individual salary, so recalcFlag becomes "0"; any other value
			// sets it to "1".
			getShift().recalcFlag = value == 0L ?"0" : "1";
			String salary = "";
			// For 0 the pending shop salary is restored: with pending "1000", shiftSalary becomes
			// "1000", the salary shows that amount in yen and the setting salary shows the initial
			// text. Without a pending id shiftSalary becomes "0". A value such as 1200 sets both
			// salaries to "1200" and both labels to its yen form.
			if(value == 0L) {
				if(getPendingId() != null) {
					getShift().shiftSalary = getPendingId();
    				// An empty pending id shows the initial text instead of a formatted amount.
    				if (!TextUtils.isEmpty(getShift().shiftSalary)) {
						salary = DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary);
					} else {
						salary = getString(R.string.shift_detail_init_value);
					}
					confirmView.setSalaryValues(salary,getString(R.string.shift_detail_init_value));
				} else {
					getShift().shiftSalary = "0";
					confirmView.setSalaryValues(
							getString(R.string.shift_detail_init_value_complete_salary),
							getString(R.string.shift_detail_init_value));
				}
			} else {
				salary = DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary);
				confirmView.setSalaryValues(salary, salary);
			}
			saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackFragmentScreen(this);
	}

	/**
	 * Holds the view that the action text listener disabled and enables it again when the delayed
	 * post runs.
	 */
	private class ReEnableAction implements Runnable {
		private View clickedView;
		ReEnableAction(View clickedView) {
			this.clickedView = clickedView;
		}
		@Override
		public void run() {
			clickedView.setEnabled(true);
		}
	}

	/**
	 * Registered only on the delete button in bindViews, so other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.shift_delete_button) {
			showDeleteConfirm();
		}
	}

	@Override
	protected void showDeleteConfirm() {
    	// Same guard as the change request dialog: one confirm dialog at a time, shared through
    	// confirmDialog.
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
