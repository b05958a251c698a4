/*
 * Detail screen for requesting absence on a linked shift. It fills in the base fragment's hooks:
 * it inflates its own layout, sets action type "70", and binds a header view and a save button.
 * The button opens the base confirmation dialog, and confirming it sends the update using that
 * action type. The header shows the shop name and the shift's original start and end times, with
 * no status.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;

/**
 * 欠席変更Fragment
 * <p>
 * <b>API上では時間・欠席同じものなので同一ロジックでの処理が起きる</b>
 * </p>
 */
public final class ShiftAbsenceChangeFragment extends ShiftDetailBaseFragment {

    /** 変更後内容を表示するためのビュー */
    private ShiftDetailTopView detailTopView;

    /**
     * New instance shift absence change fragment.
     *
     * @param shiftData the shift data
     * @return the shift absence change fragment
     */
    public static ShiftAbsenceChangeFragment newInstance(final ShiftData shiftData) {
        // The shift is passed through the "shiftData" argument key, which the base
        // getShiftDataFromArgs reads back.
        final ShiftAbsenceChangeFragment fragment = new ShiftAbsenceChangeFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("shiftData", shiftData);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void updateTopView() {
        // The status and the three middle fields are passed as null, so the header shows only the
        // shop, the times and the link-cancelled flag.
        detailTopView.showStatus(null, getShiftData().shopName, getShiftData().startTime,
                getShiftData().endTime, null, null, null, getShiftData().linkCancelledFlag);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shift_absence_change, container, false);
    }

    @Override
    protected void applyActionType() {
        // The base success handler turns "70" into the ABSENCE status and the absence tracking
        // event.
        setActionType("70");
    }

    @Override
    protected void bindViews(final View baseView) {
        detailTopView = (ShiftDetailTopView) baseView.findViewById(
                R.id.shift_absence_detail_top_view);
        // 欠席ボタン
        final Button saveBtn = (Button) baseView.findViewById(R.id.shift_save_button);
        // The layout's shared save button is relabelled as the absence-change action.
        saveBtn.setText(R.string.button_change_absence);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The confirmation only opens the dialog; the request is sent from that dialog's
                // OK button.
                showConfirmDialog(getString(R.string.shift_confirm_absence_dialog_message));
            }
        });
    }
}
