/*
 * Shows a shift in the applying state using one of two layouts, each with its own top view: a
 * linked layout, or a link-cancelled layout when linkCancelledFlag is "1". setupListeners requests
 * the confirmed day off by shift id. onShiftSaved moves to the cancelled layout once the flag
 * reads "1". The delete button opens a confirm dialog whose OK runs requestDelete.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;

public final class ShiftApplyingFragment2 extends ShiftEditFragment implements View.OnClickListener {

    /**
     * The shift is stored as a parcelable argument under "shiftData", the same key the adjustment
     * fragment uses.
     */
    public static ShiftApplyingFragment2 newInstance(ShiftData shiftData) {
        ShiftApplyingFragment2 fragment = new ShiftApplyingFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("shiftData", shiftData);
        fragment.setArguments(bundle);
        return fragment;
    }

    private LinearLayout linkedLayout;

    private LinearLayout cancelledLayout;

    private ShiftDetailTopView detailTopView;

    private ShiftDetailTopView cancelledDetailTopView;

    private Button deleteButton;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shift_applying, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        linkedLayout = (LinearLayout) rootView.findViewById(R.id.shift_applying_linked_state);
        cancelledLayout = (LinearLayout) rootView.findViewById(R.id.shift_applying_link_cancelled_state);
        detailTopView = (ShiftDetailTopView) rootView.findViewById(R.id.shift_applying_detail_top_view);
        cancelledDetailTopView = (ShiftDetailTopView) rootView.findViewById(R.id.shift_applying_link_cancelled_detail_top_view);
        deleteButton = (Button) rootView.findViewById(R.id.shift_delete_button);
        // The delete button is wired in both states; this code never changes its visibility.
        deleteButton.setOnClickListener(this);

        // The initial layout follows the flag; only one of the two is visible at a time.
        if ("1".equals(getShift().linkCancelledFlag)) {
            linkedLayout.setVisibility(View.GONE);
            cancelledLayout.setVisibility(View.VISIBLE);
        } else {
            linkedLayout.setVisibility(View.VISIBLE);
            cancelledLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShiftSaved() {
        /**
         * 連携解除状態の表示に切り替える
         */
        ShiftData shift = getShift();
        // Acts only when the flag is "1" and the cancelled layout is still hidden, so repeated
        // calls do not redraw it.
        if ("1".equals(shift.linkCancelledFlag)) {
            if (cancelledLayout.getVisibility() == View.GONE) {
                linkedLayout.setVisibility(View.GONE);
                cancelledLayout.setVisibility(View.VISIBLE);
                // Passes null for the after-change times and the change reason, showing only the
                // original times.
                cancelledDetailTopView.showStatus(shift.status, shift.shopName, shift.startTime, shift.endTime, null, null, null, shift.linkCancelledFlag);
            }
        }
    }

    @Override
    protected void setupListeners() {
        loadConfirmedDayOff(getShift().shiftId);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void loadData() {
        // Fills the top view of whichever layout bindViews made visible.
        if ("1".equals(getShift().linkCancelledFlag)) {
            cancelledDetailTopView.showStatus(getShift().status, getShift().shopName, getShift().startTime, getShift().endTime, null, null, null, getShift().linkCancelledFlag);
        } else {
            detailTopView.showStatus(getShift().status, getShift().shopName, getShift().startTime, getShift().endTime, null, null, null, getShift().linkCancelledFlag);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFragmentScreen(ShiftApplyingFragment2.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shift_delete_button) {
            showDeleteConfirm();
        }
    }

    @Override
    protected void showDeleteConfirm() {
        // The shared confirmDialog field prevents a second delete dialog while one is showing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(), getString(R.string.msg_shift_edit_delete_shift_cofirm_title), getString(R.string.msg_shift_edit_delete_shift_cofirm), getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK triggers requestDelete; the cancel button has no listener.
                requestDelete();
            }
        }, getString(R.string.dialog_button_cancel), null, false);
    }

}
