/*
 * Displays a shift's start, end and break time in three cells and opens the pickers that edit
 * them. The start and end pickers are fragment dialogs added to the host fragment's child manager,
 * created with the cell's view id. This view does not receive their results. The break picker is a
 * plain dialog: this view writes its result into the break label and then passes it to the host
 * through OnBreakTimeSelectedListener. The host fills the labels through bindTimes or the setters
 * and takes the cell layouts to attach its click handlers.
 */
package jp.co.solnevan.shiftboard.activity.shift.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.view.DialogBreakTimePicker;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

/**
 * Time edit view with start/end/break cells.
 */
public final class ShiftTimeView extends LinearLayout {
    private final LinearLayout startTimeLayout;
    private final TextView startTimeView;
    private final LinearLayout endTimeLayout;
    private final TextView endTimeView;
    private final LinearLayout breakTimeLayout;
    private final TextView breakTimeView;
    /**
     * Replaced from the fragment argument on every showBreakTimePicker call, so the latest caller
     * receives the selection.
     */
    private OnBreakTimeSelectedListener breakTimeListener;

    /**
     * Only this two-argument constructor is provided, which is the one used when the view is
     * inflated from a layout.
     */
    public ShiftTimeView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(context, R.layout.view_shift_time, this);

        startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        endTimeView = (TextView) findViewById(R.id.end_time);
        breakTimeLayout = (LinearLayout) findViewById(R.id.break_time_layout);
        breakTimeView = (TextView) findViewById(R.id.break_time);
    }

    /**
     * Show dialog picker for break length
     *
     * @param fragment must be implementing OnBreakTimeSelectedListener
     * @param breakTime default break length
     */
    public void showBreakTimePicker(final Fragment fragment,
                                    final int breakTime) {
        // The cast throws ClassCastException when the fragment does not implement
        // OnBreakTimeSelectedListener, before any dialog is built.
        breakTimeListener = (OnBreakTimeSelectedListener) fragment;

        DialogBreakTimePicker dialog = new DialogBreakTimePicker(fragment.getActivity(), new DialogBreakTimePicker.IBreakTimeListener() {
            @Override
            public void onSet(final Dialog dialog, final int breakTime) {
                // The label is updated first, so the cell already shows the new value when the
                // host callback runs.
                breakTimeView.setText(DateUtils.formatBreakTime(fragment.getActivity(), breakTime, false));
                if (breakTimeListener != null) {
                    breakTimeListener.onBreakTimeSelected(breakTime);
                }
            }

            // Cancelling leaves both the label and the host untouched.
            @Override
            public void onCancel() {
                // no-op
            }
        });

        // The initial value is set before show so the dialog opens on the current break length.
        dialog.setBreakTime(breakTime);
        dialog.show();
    }

    /**
     * Show time picker dialog for end time
     *
     * @param fragment host fragment
     * @param time default time
     */
    public void showEndTimePicker(final Fragment fragment, final Date time) {
        // The start and end pickers share this tag, so while either is showing, a tap on either
        // cell opens nothing; the id passed to newInstance is what tells the two apart.
        if (fragment.getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName()) == null) {
            TimeChangePickerDialog.newInstance(R.id.end_time, time, false, false)
                    .show(fragment.getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
    }

    /**
     * Show time picker dialog for start time
     *
     * @param fragment host fragment
     * @param time default time
     */
    public void showStartTimePicker(final Fragment fragment, final Date time) {
        if (fragment.getChildFragmentManager().findFragmentByTag(TimeChangePickerDialog.class.getCanonicalName()) == null) {
            // Same guard and tag as the end picker; only the id passed in differs.
            TimeChangePickerDialog.newInstance(R.id.start_time, time, false, false)
                    .show(fragment.getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
    }

    /**
     * Bind start/end/break time at once.
     *
     * @param startTime      start time
     * @param endTime        end time
     * @param length break length string
     */
    public void bindTimes(final Date startTime, final Date endTime, final String length) {
        setStartAndEndTimes(startTime, endTime);
        setBreakTime(length);
    }

    public void setBreakTime(final String length) {
        // A null or empty string hides the whole break row instead of showing a blank value; any
        // other string is shown as given, so the caller must format it.
        if (!TextUtils.isEmpty(length)) {
            breakTimeLayout.setVisibility(View.VISIBLE);
            breakTimeView.setText(length);
        } else {
            breakTimeLayout.setVisibility(View.GONE);
        }
    }

    public LinearLayout getBreakTimeLayout() {
        return breakTimeLayout;
    }

    public LinearLayout getEndTimelayout() {
        return endTimeLayout;
    }

    public LinearLayout getStartTimelayout() {
        return startTimeLayout;
    }

    /**
     * Set start and end time labels.
     *
     * @param startTime start time
     * @param endTime end time
     */
    public void setStartAndEndTimes(final Date startTime, final Date endTime) {
        // Both labels use the same date, weekday and time format, so an end on a later day shows
        // its own date.
        startTimeView.setText(DateUtils.formatDateWeekdayTime(startTime));
        endTimeView.setText(DateUtils.formatDateWeekdayTime(endTime));
    }

    public interface OnBreakTimeSelectedListener {
        /**
         * Callback when break time is chosen.
         */
        void onBreakTimeSelected(int breakTime);
    }
}
