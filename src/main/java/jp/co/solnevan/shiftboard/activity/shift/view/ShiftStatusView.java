/*
 * Maps a shift status code onto one row of an icon, a status label and an action button label.
 * bindStatus is the only entry point. It first decides from the old-shift flag whether the action
 * button shows. It then picks the icon and both texts from the status code, and hides the whole
 * row for a code it does not handle.
 */
package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * Status view used in shift component.
 */
public final class ShiftStatusView extends LinearLayout {
    private final ImageView statusIcon;
    private final TextView statusNameView;
    private final TextView actionView;

    public ShiftStatusView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftStatusView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_shift_status, this);

        statusIcon = (ImageView) findViewById(R.id.shift_status_icon);
        statusNameView = (TextView) findViewById(R.id.shift_status_name);
        actionView = (TextView) findViewById(R.id.shift_action);
    }

    /**
     * Bind status value and show actions.
     *
     * @param status   Shift status.
     * @param oldShift "1" hides the action button.
     */
    public void bindStatus(final String status, final String oldShift) {
        // This visibility is set before the status branches so that the confirmed-day-off branch
        // below can still hide the button whatever oldShift says.
        if ("1".equals(oldShift)) {
            actionView.setVisibility(GONE);
        } else {
            actionView.setVisibility(VISIBLE);
        }
        // The three before-application codes share one result: the application icon, the unapplied
        // label and a delete action.
        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(status)
                || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(status)
                || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(status)) {
            // 未申請状態
            statusIcon.setImageResource(R.drawable.icon_application);
            statusNameView.setText(getContext().getString(R.string.shift_status_unapplied));
            actionView.setText(getContext().getString(R.string.button_delete));
        } else if (ShiftType.HOPE_AFTER_TIME.getCode().equals(status)
                || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(status)
                || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(status)) {
            // 申請状態
            statusIcon.setImageResource(R.drawable.icon_application);
            // The three after-application codes share the submitted label and a withdraw-hope
            // action, with the same application icon as the unapplied case.
            statusNameView.setText(getContext().getString(R.string.shift_status_submitted));
            actionView.setText(getContext().getString(R.string.button_withdraw_hope));
        } else if (ShiftType.TIME_CHANGE_REQUEST.getCode().equals(status)) {
            // Time change requests and work requests both use the request icon and an answer
            // action; only the status label differs between them.
            statusIcon.setImageResource(R.drawable.icon_request);
            statusNameView.setText(getContext().getString(R.string.shift_status_time_change_request));
            actionView.setText(getContext().getString(R.string.button_answer));
        } else if (ShiftType.WORK_REQUEST.getCode().equals(status)) {
            statusIcon.setImageResource(R.drawable.icon_request);
            statusNameView.setText(getContext().getString(R.string.shift_status_work_request));
            actionView.setText(getContext().getString(R.string.button_answer));
        } else if (ShiftType.TIME_CHANGE.getCode().equals(status)) {
            // Time, staff and absence adjustments all use the request icon and the same
            // withdraw-change action, each with its own label.
            statusIcon.setImageResource(R.drawable.icon_request);
            statusNameView.setText(getContext().getString(R.string.shift_status_time_adjustment));
            actionView.setText(getContext().getString(R.string.button_withdraw_change));
        } else if (ShiftType.STAFF_CHANGE.getCode().equals(status)) {
            statusIcon.setImageResource(R.drawable.icon_request);
            statusNameView.setText(getContext().getString(R.string.shift_status_staff_adjustment));
            actionView.setText(getContext().getString(R.string.button_withdraw_change));
        } else if (ShiftType.ABSENCE.getCode().equals(status)) {
            statusIcon.setImageResource(R.drawable.icon_request);
            statusNameView.setText(getContext().getString(R.string.shift_status_absence_adjustment));
            actionView.setText(getContext().getString(R.string.button_withdraw_change));
        } else if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(status)) {
            // A confirmed day off shows only the label: the icon and the action button are both
            // hidden, overriding the oldShift result set above.
            statusIcon.setVisibility(GONE);
            statusNameView.setText(getContext().getString(R.string.shift_status_confirm));
            actionView.setVisibility(GONE);
        } else {
            // Any other code, null included, matches none of the comparisons and hides this whole
            // view.
            setVisibility(GONE);
        }
    }
}
