package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker.TrackingEvents;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * Screen for a work request shift. It shows one of two layouts, chosen by whether
 * linkCancelledFlag is "1", and it is the click listener for the delete button.
 */
public final class ShiftWorkRequestFragment extends ShiftEditFragment implements View.OnClickListener {

    private ShiftDetailTopView requestDetailView;
    private LinearLayout cancelLinkedLayout;
    private LinearLayout linkLayout;
    private ShiftDetailTopView cancelLinkedDetailView;
    private TextView actionText;

    /**
     * 勤務変更ダイアログを表示
     */
    private void showWorkChangeDialog() {
        // Returns early while a dialog is already showing, so repeated taps cannot stack a second
        // confirm dialog.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(getActivity(),
                getString(R.string.change_request_work_title),
                getString(R.string.change_request_work_message),
                getString(R.string.change_request_positive_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons store the choice with setApproved before calling
                        // updateLinkedShift(true). onLinkUpdated branches on isApproved, so this
                        // order must be kept.
                        setApproved(true);
                        updateLinkedShift(true);
                    }
                }, getString(R.string.change_request_negative_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setApproved(false);
                        updateLinkedShift(true);
                    }
                }, false);
    }

    /**
     * 指定のシフトでフラグメントを生成
     *
     * @param shift シフト
     * @return Fragment
     */
    public static ShiftWorkRequestFragment newInstance(ShiftData shift) {
        ShiftWorkRequestFragment f = new ShiftWorkRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable("shiftData", shift);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initState() {

    }

    private void onActionClick() {
        showWorkChangeDialog();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_shift_work_request, parent, false);
    }

    @Override
    protected void bindViews(@NonNull View view) {
        requestDetailView = view.findViewById(R.id.shift_work_request_detail_top_view);
        cancelLinkedDetailView = view.findViewById(R.id.shift_work_request_cancel_linked_detail_top_view);
        actionText = view.findViewById(R.id.shift_action);
        cancelLinkedLayout = view.findViewById(R.id.shift_work_request_cancel_linked);
        linkLayout = view.findViewById(R.id.shift_work_request_link);
        Button deleteButton = view.findViewById(R.id.shift_delete_button);
        deleteButton.setOnClickListener(this);

        // With flag "1" the link layout and action text are hidden and no action listener is
        // attached. Any other value, including null, shows the link layout instead.
        if ("1".equals(getShift().linkCancelledFlag)) {
            linkLayout.setVisibility(View.GONE);
            cancelLinkedLayout.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.GONE);
        } else {
            linkLayout.setVisibility(View.VISIBLE);
            cancelLinkedLayout.setVisibility(View.GONE);
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disables the tapped view for 500 ms, so a fast double tap cannot reach
                    // onActionClick twice. The handler posts to the current thread's looper.
                    v.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);
                    onActionClick();
                }
            });
        }
    }

    @Override
    protected void loadData() {
        ShiftData shiftData = getShift();
        // Uses the same flag test as bindViews, so the data goes into the detail view that is
        // visible. No changed times or staff name are passed, so no changed-time row is shown.
        if ("1".equals(shiftData.linkCancelledFlag)) {
            cancelLinkedDetailView.showStatus(
                    shiftData.status,
                    shiftData.shopName,
                    shiftData.startTime,
                    shiftData.endTime,
                    null,
                    null,
                    null,
                    shiftData.linkCancelledFlag);
        } else {
            requestDetailView.showStatus(
                    shiftData.status,
                    shiftData.shopName,
                    shiftData.startTime,
                    shiftData.endTime,
                    null,
                    null,
                    null,
                    shiftData.linkCancelledFlag);
        }
    }

    @Override
    protected void onShiftSaved() {
        ShiftData shiftData = getShift();
        // Switches layouts only once: the flag must now be "1" and the cancelled layout must still
        // be hidden. Later saves leave the layout alone.
        if ("1".equals(shiftData.linkCancelledFlag) && cancelLinkedLayout.getVisibility() == View.GONE) {
            linkLayout.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
            cancelLinkedLayout.setVisibility(View.VISIBLE);
            cancelLinkedDetailView.showStatus(
                    shiftData.status,
                    shiftData.shopName,
                    shiftData.startTime,
                    shiftData.endTime,
                    null,
                    null,
                    null,
                    shiftData.linkCancelledFlag);
        }
    }

    @Override
    public void onLinkUpdated() {
        if (isApproved()) {
            AnalyticsTracker.trackFragmentEvent(this, TrackingEvents.offerAcceptionAttendance);
            // The status is set to CONFIRMED before the calendar update and the listener call, so
            // both receive the confirmed shift.
            getShift().status = ShiftType.CONFIRMED.getCode();
            CalendarSyncHelper.updateShift(getActivity(), handler, getShift(), null, true);
            if (getListener() != null) {
                getListener().onShiftReplaced(getShift());
            }
        } else {
            AnalyticsTracker.trackFragmentEvent(this, TrackingEvents.offerRejectionAttendance);
            // On rejection the activity finishes only after the save callback. It returns
            // RESULT_OK with action code 2 under this extra key.
            CalendarSyncHelper.saveShift(getActivity(), getShift(), handler, new CalendarSyncHelper.Callback() {
                @Override
                public void onDone() {
                    Intent intent = new Intent();
                    intent.putExtra("shiftboard.KEY_SHIFT_EDIT_ACTION", 2);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected void setupListeners() {
        // The original shift is a new ShiftData that holds only what copyIdentityFrom takes from
        // the current shift.
        setOriginalShift(new ShiftData());
        getOriginalShift().copyIdentityFrom(getShift());

        // A shift that is not enabled loads its linked shift by id. An enabled one goes straight
        // to the post-save layout check.
        if (!getShift().enabled) {
            loadLinkedShift(getShift().shiftId);
        } else {
            onShiftSaved();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFragmentScreen(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Only the delete button is registered with this listener. Other ids do nothing.
            case R.id.shift_delete_button:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    protected void showDeleteConfirm() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(
                getActivity(),
                getString(R.string.msg_shift_edit_delete_shift_cofirm_title),
                getString(R.string.msg_shift_edit_delete_shift_cofirm),
                getString(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button has no listener. Only OK submits the absence, using
                        // this shift's id.
                        submitAbsence(getShift().shiftId);
                    }
                },
                getString(R.string.dialog_button_cancel),
                null,
                false);
    }
}
