/*
 * Detail screen for a shift that is still being applied for. It lets the user delete the shift or
 * withdraw the request. bindViews chooses between a linked layout and a link-cancelled layout
 * using linkCancelledFlag. loadData and onShiftSaved fill the header that matches that flag. Both
 * the delete and the withdraw path open a confirmation whose OK calls submitHopeChange with the
 * shift's id and status. The inherited confirmDialog field holds either dialog, so at most one is
 * shown at a time.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;

/**
 * 申請時のシフトの詳細
 *
 */
public final class ShiftApplyingFragment extends ShiftEditFragment implements
        View.OnClickListener {

    private Button deleteButton;
    private TextView actionText;
    private LinearLayout linkedLayout;
    private LinearLayout cancelledLayout;
	private ShiftDetailTopView detailTopView, cancelledDetailTopView;

    /**
     * Withdraw and delete end in the same submitHopeChange call with the same arguments; only the
     * dialog title and message differ.
     */
    private void showWithdrawDialog() {
        // すでにダイアログが存在する場合は表示しない
		if (confirmDialog != null && confirmDialog.isShowing())
			return;

		confirmDialog = ShiftEditHelper
				.showConfirmDialog(
						getActivity(),
						getString(R.string.msg_shift_withdraw_confirm_title),
						getString(R.string.msg_shift_withdraw_confirm),
						getString(R.string.dialog_button_ok),
						new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                submitHopeChange(getShift().shiftId,
										getShift().status);
							}
						},
						getString(R.string.dialog_button_cancel),
						null,
						false);
    }

    /**
     * New instance shift applying fragment.
     *
     * @param shift the shift
     * @return the shift applying fragment
     */
    public static ShiftApplyingFragment newInstance(final ShiftData shift) {
		final ShiftApplyingFragment fragment = new ShiftApplyingFragment();

		final Bundle bundle = new Bundle();
		bundle.putParcelable("shiftData", shift);
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container) {
		return inflater.inflate(R.layout.fragment_shift_applying, container,
				false);
	}

    @Override
    protected void bindViews(final View baseView) {
        // Both layouts are bound every time; only their visibility decides which one the user
        // sees.
        linkedLayout = (LinearLayout) baseView.findViewById(R.id.shift_applying_linked_state);
        detailTopView = (ShiftDetailTopView) baseView.findViewById(
                R.id.shift_applying_detail_top_view);
        actionText = (TextView) baseView.findViewById(R.id.shift_action);
		// リンク解除済みシフト用のビュー
        cancelledLayout = (LinearLayout) baseView.findViewById(
                R.id.shift_applying_link_cancelled_state);
        cancelledDetailTopView = (ShiftDetailTopView) baseView.findViewById(
                R.id.shift_applying_link_cancelled_detail_top_view);
		// 削除ボタン
		deleteButton = (Button) baseView.findViewById(R.id.shift_delete_button);
		// Delete is wired in both layouts, while the action text is clickable only in the linked
		// layout.
		deleteButton.setOnClickListener(this);
		// シフトが連携解除済みシフトかどうか
		if ("1".equals(getShift().linkCancelledFlag)) {
			cancelledLayout.setVisibility(View.VISIBLE);
			linkedLayout.setVisibility(View.GONE);
		} else {
			cancelledLayout.setVisibility(View.GONE);
			linkedLayout.setVisibility(View.VISIBLE);
			actionText.setOnClickListener(this);
		}
	}

    @Override
    public void onShiftSaved() {
        final ShiftData shift = getShift();
        if ("1".equals(shift.linkCancelledFlag)) {
			// The switch happens only when the cancelled layout is hidden, which means the shift
			// became link-cancelled after binding. If the cancelled layout is already visible, or
			// the shift is not link-cancelled, nothing changes.
			if (cancelledLayout.getVisibility() == View.GONE) {
				/* 連携解除済みレイアウトなし -> 連携済みレイアウトで表示されていたので連携解除済みレイアウト表示に変更 */
				cancelledLayout.setVisibility(View.VISIBLE);
				linkedLayout.setVisibility(View.GONE);

				cancelledDetailTopView.showStatus(shift.status, shift.shopName,
						shift.startTime, shift.endTime, null, null, null,
						shift.linkCancelledFlag);
            }
        }
    }

	@Override
	protected void setupListeners() {
		// 新たに作成されたシフトのIDを元に変更されたシフトをリフレッシュ
		if (!getShift().enabled) {
			// A shift whose enabled field is false is reloaded by its id and createTimeLong; an
			// enabled shift goes straight to onShiftSaved.
			loadPrefShift(getShift().shiftId, getShift().createTimeLong);
		} else {
			onShiftSaved();
		}
	}

    @Override
    protected void loadData() {
        // ヘッダーへデータを反映
        final ShiftData shift = getShift();
        // Only one of the two header views is filled, the one in the layout made visible by
        // bindViews.
        if ("1".equals(shift.linkCancelledFlag)) {
			cancelledDetailTopView.showStatus(shift.status, shift.shopName, shift.startTime, shift.endTime,
					null, null, null, shift.linkCancelledFlag);
        } else {
			detailTopView.showStatus(shift.status, shift.shopName, shift.startTime, shift.endTime,
					null, null, null, shift.linkCancelledFlag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    public void onClick(final View v) {
		final int viewId = v.getId();

		// Clicks are told apart by view id; any other view does nothing.
		if (viewId == R.id.shift_delete_button) {
			// 削除ボタンが押下された場合
			showDeleteConfirm();
		} else if (viewId == R.id.shift_action) {
			showWithdrawDialog();
		}
	}

	/**
	 * シフト削除確認ダイアログの表示
	 */
	@Override
	protected void showDeleteConfirm() {
		// すでにダイアログが存在する場合は表示しない
		if (confirmDialog != null && confirmDialog.isShowing())
			return;

		confirmDialog = ShiftEditHelper
				.showConfirmDialog(
						getActivity(),
						getString(R.string.msg_shift_edit_delete_shift_cofirm_title),
						getString(R.string.msg_shift_edit_delete_shift_cofirm),
						getString(R.string.dialog_button_ok),
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                submitHopeChange(getShift().shiftId,
										getShift().status);
							}
						},
						getString(R.string.dialog_button_cancel),
						null,
						false);
	}

    /**
     * No initial state is needed here, because bindViews already sets visibility and listeners.
     */
    @Override
    protected void initState() {
        // do nothing
    }
}
