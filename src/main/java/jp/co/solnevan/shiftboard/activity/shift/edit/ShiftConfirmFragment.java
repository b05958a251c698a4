/*
 * Shows a confirmed shift and lets the user change its break time, salary and memo, then saves the
 * edited shift through CalendarSyncHelper and returns it to the calling activity. The layout has
 * two modes chosen by linkCancelledFlag: with "1" the edit view and save button are hidden and a
 * caution, a delete button and a copy button are shown; otherwise the edit view is wired to
 * pickers and to the memo watcher. Each of the three edits writes into getShift() and re-enables
 * saving only when isShiftChanged finds a difference from the copy built in setupListeners. A
 * choice dialog opens one of three follow-up screens by position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.ShiftChangeActivity;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftConfirmView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftLinkCancelledShiftConfirmView;
import jp.co.solnevan.shiftboard.activity.shop.ShopCopyActivity;
import jp.co.solnevan.shiftboard.activity.stafflist.StaffListActivity;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shop.StoreCopyDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.MachineDependentTextChecker;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.picker.SBNumberPickerDialog;

/**
 * シフト詳細確認画面Fragment
 */
public final class ShiftConfirmFragment
		extends ShiftEditFragment
		implements ShiftConfirmView.OnBreakTimeSelectedListener,
		SBNumberPickerDialog.OnSBNumberPickerListener,
		ChoiceDialogFragment.ChoiceListener,
		TextWatcher,
		View.OnClickListener {

	//*************************************************************//
	//  UI定義
	//*************************************************************//

	/** 詳細画面上部表示 */
	private ShiftDetailTopView shiftDetailTopView;

    /** 設定値入力画面 */
    private ShiftConfirmView shiftConfirmView;

	/** 連動キャンセル警告メッセージ＆本システム新規画面 */
	private ShiftLinkCancelledShiftConfirmView linkCancelledConfirmView;

	/** 保存ボタン */
    private Button saveButton;

	/** 「削除ボタン」「複製ボタン」レイアウト */
	private LinearLayout copyLayout;

	/** 削除ボタン */
	private Button deleteButton;

	/** 複製ボタン */
	private Button copyButton;

	/** 連動キャンセル警告メッセージ＆本システム新規案内表示 */
	private LinearLayout linkCancelledCautionLayout;

	/** 連動キャンセル警告メッセージ テキスト */
	private TextView linkCancelledCautionText;

	/** 連動キャンセル削除後状態テキスト */
	private TextView linkCancelledDeleteStoreText;


	//*************************************************************//
	//  画面レイアウト
	//*************************************************************//

	private void setupLinkCancelledLayout() {
		// The GONE check lets the mode switch run only while the link-cancelled view is still
		// hidden, so repeated calls from loadData and onShiftSaved leave the layout alone once it
		// is visible.
		if (linkCancelledConfirmView.getVisibility() == View.GONE) {
			shiftConfirmView.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			linkCancelledCautionLayout.setVisibility(View.VISIBLE);
			linkCancelledConfirmView.setVisibility(View.VISIBLE);
			copyLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			linkCancelledDeleteStoreText.setVisibility(View.VISIBLE);

			// In this mode the header is drawn with showStatus, using the shift status and the
			// link-cancelled flag instead of the confirmed-shift colour.
			shiftDetailTopView.showStatus(getShift().status, getShift().groupName, getShift().startTime, getShift().endTime, null, null, null, getShift().linkCancelledFlag);
			// Copied takes priority: with copiedFlag "1" the button stays visible but is disabled
			// with the copied label, whatever sbDelFlag holds; only an uncopied shift with
			// sbDelFlag "1" hides the button and the delete-store text.
			if ("1".equals(getShift().copiedFlag)) {
				copyButton.setText(R.string.button_copied);
				copyButton.setEnabled(false);
			} else if ("1".equals(getShift().sbDelFlag)) {
				copyButton.setVisibility(View.GONE);
				linkCancelledDeleteStoreText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * ファクトリーメソッド
	 *
	 * @param shiftData
	 * @return fragment
	 */
	public static ShiftConfirmFragment newInstance(final ShiftData shiftData) {
		final ShiftConfirmFragment fragment = new ShiftConfirmFragment();
		final Bundle args = new Bundle();

		// The shift travels in the fragment arguments Bundle, which Android keeps when it
		// recreates the fragment, instead of in a constructor parameter.
		args.putParcelable("shiftData", shiftData);
		fragment.setArguments(args);

		return fragment;
	}

	//*************************************************************//
	//  ユーザーインターフェース処理（プロテクト）
	//*************************************************************//

	/**
	 * 「後からのスタッフ調整」ダイアログ表示処理
	 */
	private void showAdjustmentDialog() {
		// Looking the tag up first keeps quick repeated taps from stacking a second copy of the
		// dialog.
		if (getFragmentManager().findFragmentByTag("AdjustmentDialogFragment") == null) {
			// The order of entries in this array fixes the positions 0, 1 and 2 that
			// onChoiceSelected switches on. Reordering the resource changes which screen
			// opens.
			ArrayList<String> adjustmentList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.ADJUSTMENT_ARRAY_STR)));
			// Passing this as the listener routes the chosen position to onChoiceSelected.
			ChoiceDialogFragment.newInstance(this, adjustmentList).show(getFragmentManager(), "AdjustmentDialogFragment");
		}
	}

	/**
	 * 保存処理
	 */
	private void saveShift() {

		// バリデーションチェック
		if (!ShiftEditHelper.validateShiftInput(getActivity(), null, getShift().status, getShift().startTime, getShift().endTime,
				getShift().breakTime, shiftConfirmView.getMemo())) {
			// Validation reads the memo straight from the view, so nothing has been written into
			// the shift yet when it fails.
			return;
		}
		// 時間変更依頼中・連動解除のシフトは変更不可
		if (ShiftType.TIME_CHANGE_REQUEST.getCode().equals(getShift().status)
				|| ShiftType.UNLINK.getCode().equals(getShift().status)) {
			// Shifts whose status is a pending time-change request or an unlink are refused here,
			// after validation but before the memo is stored or anything is sent.
			ShiftEditHelper.showTextDialog(getActivity(), getString(R.string.shift_detail_confirm_error_update_title),
					getString(R.string.shift_detail_confirm_error_update_message));
			return;
		}
		// The memo is copied into the shift before the machine-dependent text check, because that
		// check is given the shift rather than the view.
		getShift().memo = shiftConfirmView.getMemo();

		// A true result means the checker showed its dialog, and the save stops there.
		if (MachineDependentTextChecker.showMachineDependentDialog(getActivity(), getShift())) {
			return;
		}
		// Disabling the button before the asynchronous update keeps a second tap from starting
		// another update; this method never re-enables it, and onDone finishes the activity.
		saveButton.setEnabled(false);
		// シフト詳細保存（カレンダー連動）処理
		CalendarSyncHelper.updateShift(getActivity(), handler, getShift(), new CalendarSyncHelper.Callback() {
			// onDone is the only place that sets a result: action 1, the shift id, and the whole
			// edited shift under the ShiftData class name.
			@Override
			public void onDone() {
				// トラッキング通知
				AnalyticsTracker.trackFragmentEvent(ShiftConfirmFragment.this, AnalyticsTracker.TrackingEvents.SHIFT_CONFIRM_SAVE);

				// 処理結果を呼び出し元へ渡す
				final Intent result = new Intent();
				result.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 1);
				result.putExtra("shiftboard.KEY_SHIFT_ID", getShift().shiftId);
				result.putExtra(ShiftData.class.getCanonicalName(), getShift());

				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
			}
		}, false);
	}

	/**
	 * 「代わって頂く」画面遷移を開始する
	 */
	private void startShiftChangeAction() {

		final Intent intent = new Intent(getActivity(), ShiftChangeActivity.class);
		// The mode extra separates the two ShiftChangeActivity launches (2 here, 0 in
		// startShiftChangeForm), and request codes 9003, 9002 and 9001 tell the three results
		// apart; each sends the comparison copy, not the edited shift.
		intent.putExtra("shiftboard.KEY_SHIFT_CHANGE", 2);
		intent.putExtra(ShiftData.class.getCanonicalName(), getOriginalShift());

		ActivityUtil.startActivityForResultTop(getActivity(), intent, 9003);
	}

	/**
	 * 「後からのスタッフ調整」で選択されたら最初に表示する画面（スタッフ一覧からの立候補者選択）を開始する
	 */
	private void startStaffListSelection() {

		final Intent intent = new Intent(getActivity(), StaffListActivity.class);
		intent.putExtra(ShiftData.class.getCanonicalName(), getOriginalShift());

		// The group is passed as a GroupDto that carries only groupId.
		final GroupDto groupDto = new GroupDto();
		groupDto.groupId = getOriginalShift().groupId;
		intent.putExtra(GroupDto.class.getCanonicalName(), groupDto);

		ActivityUtil.startActivityForResultTop(getActivity(), intent, 9002);
	}

	/**
	 * 「後からのスタッフ調整」で選択されたら最初に表示する画面（シフト変更入力画面）を開始する
	 */
	private void startShiftChangeForm() {

		final Intent intent = new Intent(getActivity(), ShiftChangeActivity.class);
		intent.putExtra("shiftboard.KEY_SHIFT_CHANGE", 0);
		intent.putExtra(ShiftData.class.getCanonicalName(), getOriginalShift());

		ActivityUtil.startActivityForResultTop(getActivity(), intent, 9001);
	}

	//*************************************************************//
	//  オーバーライドメソッド
	//*************************************************************//

	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup container) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_shift_confirm, container, false);
	}

	@Override
	protected void bindViews(final View view) {

		// 詳細画面上部表示
		this.shiftDetailTopView = (ShiftDetailTopView) view.findViewById(R.id.shift_confirm_detail_top_view);

		// 後からのスタッフ調整
		TextView shiftActionText = (TextView) view.findViewById(R.id.shift_confirm_action);
		shiftActionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 後からのスタッフ調整ダイアログ表示
				showAdjustmentDialog();
			}
		});

		// 設定値入力画面
		this.shiftConfirmView = (ShiftConfirmView) view.findViewById(R.id.shift_confirm_view);

		// 保存ボタン
		this.saveButton = (Button) view.findViewById(R.id.shift_save_button);

		// 連動キャンセル警告メッセージ＆本システム新規案内表示
		this.linkCancelledCautionLayout = (LinearLayout) view.findViewById(R.id.shift_confirm_detail_link_cancelled_store_caution);

		// 連動キャンセル
		this.linkCancelledConfirmView = (ShiftLinkCancelledShiftConfirmView) view.findViewById(R.id.shift_confirm_cancel_linked_shift_detail_top_view);

		// 「このシフトを削除ボタン」
		this.deleteButton = (Button)view.findViewById(R.id.shift_delete_button);
		this.deleteButton.setOnClickListener(this);

		// 「複製ボタン」「複製済みのシフトボタン」のレイアウト
		this.copyLayout = (LinearLayout) view.findViewById(R.id.shift_copy);

		// 「複製ボタン」「複製済みのシフトボタン」
		this.copyButton = (Button)view.findViewById(R.id.shift_copy_button);
		this.copyButton.setOnClickListener(this);


		// 連動キャンセル警告メッセージ 画面作成
		// スタッフに通知テキストフィールド
		this.linkCancelledCautionText = (TextView) view.findViewById(R.id.shift_confirm_link_cancelled_store_caution_text);
		// 連動キャンセル削除後状態テキストフィールド
		this.linkCancelledDeleteStoreText = (TextView) view.findViewById(R.id.shift_confirm_link_cancelled_store_caution_delete_store);
		// メッセージ
		String string = getString(R.string.shift_detail_link_cancelled_confirm_remind_message, getShift().groupName);
		// Both caution texts are formatted with the group name in both modes, even though only the
		// link-cancelled mode shows them.
		this.linkCancelledCautionText.setText(string);

		string = getString(R.string.shift_detail_link_cancelled_confirm_delete_store, getShift().groupName);
		this.linkCancelledDeleteStoreText.setText(string);

		// Normal mode hides every link-cancelled widget, and only normal mode attaches the salary,
		// break-time, memo and save listeners.
		if ("1".equals(getShift().linkCancelledFlag)) {
			linkCancelledCautionLayout.setVisibility(View.VISIBLE);
			linkCancelledConfirmView.setVisibility(View.VISIBLE);
			shiftConfirmView.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			copyLayout.setVisibility(View.VISIBLE);
			linkCancelledDeleteStoreText.setVisibility(View.VISIBLE);
			if ("1".equals(getShift().copiedFlag)) {
				copyButton.setText(R.string.button_copied);
				copyButton.setEnabled(false);
			} else if ("1".equals(getShift().sbDelFlag)) {
				copyButton.setVisibility(View.GONE);
				linkCancelledDeleteStoreText.setVisibility(View.GONE);
			}
		} else {
			linkCancelledCautionLayout.setVisibility(View.GONE);
			linkCancelledConfirmView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			copyLayout.setVisibility(View.GONE);
			linkCancelledDeleteStoreText.setVisibility(View.GONE);

			// 「給与設定」
			this.shiftConfirmView.getSettingSalaryLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getShift().shiftSalary != null){
						shiftConfirmView.showSalaryPicker(ShiftConfirmFragment.this, getShift().individualSalary, v.getId());
					}
				}
			});
			this.shiftConfirmView.getSettingSalaryLayout().setEnabled(false);

			// 「休憩時間」
			this.shiftConfirmView.getBreakTimeLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shiftConfirmView.showBreakTimePicker(ShiftConfirmFragment.this, getShift().breakTime);
				}
			});

			// 「メモ」入力フィールド
			this.shiftConfirmView.getMemoEditText().addTextChangedListener(ShiftConfirmFragment.this);

			// 保存ボタン
			this.saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveShift();
				}
			});
			// Save starts disabled and is enabled only by the edit callbacks when isShiftChanged
			// reports a change.
			this.saveButton.setEnabled(false);
		}
	}

	@Override
	protected void setupListeners() {
		// The fresh ShiftData filled by copyIdentityFrom is the baseline that every isShiftChanged
		// call compares with and that the follow-up screens receive.
		setOriginalShift(new ShiftData());
		getOriginalShift().copyIdentityFrom(getShift());

		// A disabled shift first loads its linked shift by id; an enabled one is rendered at once
		// through onShiftSaved.
		if (!getShift().enabled) {
			loadLinkedShift(getShift().shiftId);
		} else {
			onShiftSaved();
		}
	}

	@Override
	protected void loadData() {

		// The header colour is read from the settings store for this group, with green as the
		// default code.
		final SettingsStore settings = ShiftRepositoryImpl.getInstance();
		this.shiftDetailTopView.showConfirmed(getShift().groupName, getShift().startTime, getShift().endTime, null, null,
				null, getShift().linkCancelledFlag, settings.getValue(getShift().groupId, ShiftColor.SHIFT_COLOR_GREEN.getCode()));

		// Both salary fields show a retrieving placeholder until onShiftSaved or onLoadError
		// replaces them.
		final String retrieving = getString(R.string.shift_timeline_shift_detail_item_retrieving);
		if ("1".equals(getShift().linkCancelledFlag)) {
			setupLinkCancelledLayout();
			linkCancelledConfirmView.setValues(retrieving, retrieving,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false), getShift().memo);
		} else {
			this.shiftConfirmView.setValues(retrieving, retrieving,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false), getShift().memo);
		}
	}

	@Override
	protected void initState() {

		// 何もしない
	}

	@Override
	public void onLoadError() {

		final String message = getString(R.string.shift_detail_sync_shift_error);
		if ("1".equals(getShift().linkCancelledFlag)) {
			linkCancelledConfirmView.setValues(message, message,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false), getShift().memo);
		} else {
			// In normal mode only the two salary fields get the error text; break time and memo
			// keep the values from loadData.
			this.shiftConfirmView.setSalaryValues(message, message);
		}
	}

	@Override
	public void onShiftSaved() {

		// With no individual salary, the pattern salary is kept as the pending id so that picking
		// 0 later can restore it.
		if (getShift().individualSalary == null) {
			setPendingId(getShift().shiftSalary);
		}

		final String value = ShiftEditHelper.describeShiftDetail(getActivity(), getShift().shiftSalary, getShift().groupName, getShift().enabled);

		// When isRecalc is false the second field shows the not-configured text instead of the
		// description.
		final String settingValue = (getShift().isRecalc())
				? value : getString(R.string.shift_timeline_shift_detail_not_config);
		if ("1".equals(getShift().linkCancelledFlag)) {
			setupLinkCancelledLayout();
			linkCancelledConfirmView.setValues(value, settingValue,
					DateUtils.formatBreakTime(getActivity(), getShift().breakTime, false), getShift().memo);
		} else {
			this.shiftConfirmView.setSalaryValues(value, settingValue);
			// The salary layout is enabled only here, once a salary description exists.
			this.shiftConfirmView.getSettingSalaryLayout().setEnabled(true);
		}

		final SettingsStore settings = ShiftRepositoryImpl.getInstance();
		this.shiftDetailTopView.showConfirmed(getShift().groupName, getShift().startTime, getShift().endTime, null, null,
				null, getShift().linkCancelledFlag, settings.getValue(getShift().groupId, ShiftColor.SHIFT_COLOR_GREEN.getCode()));
	}

	@Override
	public void onBreakTimeSelected(int minute) {
		getShift().breakTime = minute;
		// Every break-time pick recomputes the save button, so changing the value back to the
		// original disables it again.
		this.saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 何もしない
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 何もしない
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every keystroke, keeping the shift memo in step with the field so that saving
		// reflects the latest text.
		getShift().memo = shiftConfirmView.getMemo();
		this.saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
	}

	@Override
	public void onNumberPicked(long value, int id) {
		// Only the salary picker id is handled; any other id is ignored.
		if (id == R.id.shift_confirm_setting_salary_layout) {
			getShift().shiftSalary = String.valueOf(value);
			getShift().individualSalary = String.valueOf(value);
			// Zero means the manual input is cleared. Picking 1200 gives shiftSalary "1200",
			// individualSalary "1200" and flag "1". Picking 0 gives individualSalary "0" and flag "0".
			getShift().recalcFlag = value == 0 ? "0" : "1";
			// Example: pending id "1000", pick 0: shiftSalary becomes "1000", individualSalary
			// "0", recalcFlag "0", and the first field shows 1000 in yen format; with no pending
			// id shiftSalary becomes "0" and fixed init texts are shown.
			if (value == 0) {
				if (getPendingId() != null) {
					getShift().shiftSalary = getPendingId();
					String patternName = !TextUtils.isEmpty(getShift().shiftSalary)
							? DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary)
							: getString(R.string.shift_detail_init_value);
					this.shiftConfirmView.setSalaryValues(patternName, getString(R.string.shift_detail_init_value));
				} else {
					getShift().shiftSalary = "0";
					this.shiftConfirmView.setSalaryValues(getString(R.string.shift_detail_init_value_complete_salary), getString(R.string.shift_detail_init_value));
				}
			} else {
				// A non-zero pick shows the same yen-formatted amount in both salary fields.
				String sValue = DisplayFormats.formatYenJp(getActivity(), getShift().shiftSalary);
				this.shiftConfirmView.setSalaryValues(sValue, sValue);
			}

			this.saveButton.setEnabled(isShiftChanged(getShift(), getOriginalShift()));
		}
	}

	@Override
	public void onChoiceSelected(int position) {

		switch (position) {
			case 0:
				// シフト変更入力画面へ移動
				startShiftChangeForm();
				break;

			case 1:
				// スタッフ一覧画面へ移動
				startStaffListSelection();
				break;

			case 2:
				// 画面遷移を決定する
				startShiftChangeAction();
				break;

			// Positions outside 0 to 2 open nothing.
			default:
				// 何もしない
				break;
		}
	}

	@Override
	public void onResume() {
		// The parent's onResume runs first, then the screen is tracked.
		super.onResume();

		AnalyticsTracker.trackFragmentScreen(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.shift_copy_button:
				// Copying builds a StoreCopyDto from the shift's group id and group name and the
				// staff id, and opens the store-copy screen without waiting for a result.
				ShiftData shift = getShift();
				StoreCopyDto storeData = new StoreCopyDto();
				storeData.phone = shift.groupId;
				storeData.address = shift.groupName;
				storeData.name = getStaffId();

				// The copy event is tracked before the new screen starts.
				AnalyticsTracker.trackFragmentEvent(this, AnalyticsTracker.TrackingEvents.SHIFT_CONFIRM_COPY);

				Intent intent;
				intent = new Intent(getActivity(), ShopCopyActivity.class);
				// 店舗複製画面へ店舗情報を渡す
				intent.putExtra(
						StoreCopyDto.class.getCanonicalName(),
						(android.os.Parcelable) storeData);
				this.startActivity(intent);
				break;
			case R.id.shift_delete_button:
				showDeleteConfirm();
				break;
			default:
				break;
		}

	}

	@Override
	protected void showDeleteConfirm() {

		// Returning while the dialog is showing keeps repeated delete taps from opening a second
		// confirmation.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}

		confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(), getString(R.string.msg_shift_edit_delete_shift_cofirm_title),
				getString(R.string.msg_shift_edit_delete_shift_cofirm),
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the OK button submits the absence for this shift id; the cancel
						// button has no listener.
						submitAbsence(getShift().shiftId);
					}
				},
				getString(R.string.dialog_button_cancel), null, false);
	}

}
