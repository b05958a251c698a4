/*
 * Lets the user propose new start and end times for a shift. applyActionType seeds the
 * after-change times with the current ones and keeps a copy of the shift as the baseline. The
 * times then change through the time picker, which answers in onTimeChanged, or by choosing a
 * pattern in onPatternClick. Each change refreshes the time view and enables saving only when
 * isShiftChanged finds a difference from the copy. Saving checks that the start lies before the
 * end and then asks for confirmation.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDetailTopView;
import jp.co.solnevan.shiftboard.database.SettingsStore;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;
import jp.co.solnevan.shiftboard.util.ShiftUtils;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeCustomView;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeView;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;

public final class ShiftTimeChangeFragment extends ShiftDetailBaseFragment implements
		TimeChangePickerDialog.TimeChangePickerListener, ShiftTitlePatternTimeCustomView.ShiftTimeClickListener {
	private ShiftDetailTopView detailTopView;
	private ShiftTitlePatternTimeView titlePatternView;
	private Button saveButton;
	
    /**
     * Fragmentを生成します.
     */
    public static ShiftTimeChangeFragment newInstance(ShiftData shift) {
		ShiftTimeChangeFragment fragment = new ShiftTimeChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("shiftData", shift);
        fragment.setArguments(args);
        return fragment;
    }

    private void showTimePicker(int id, Date time, boolean showOneDay) {
        // The tag lookup keeps a second picker from opening while one is already showing, for
        // example on a quick double tap. The child manager makes this fragment the picker's
        // listener (TimeChangePickerDialog.onAttach looks at its parent fragment).
        if (getChildFragmentManager().findFragmentByTag(
                TimeChangePickerDialog.class.getCanonicalName()) == null) {
        	TimeChangePickerDialog.newInstance(id, time, Boolean.FALSE, showOneDay)
        			.show(getChildFragmentManager(), TimeChangePickerDialog.class.getCanonicalName());
        }
	}
    
	@Override
	final public void onStartTimeClick() {
		// Pickers open at the after-change times, so a second edit starts from the last choice;
		// the view id tells onTimeChanged which time to set.
		showTimePicker(R.id.shift_cooperation_start_time, getShiftData().startTimeAfterChange, false);
	}
	
	@Override
	final public void onEndTimeClick() {
		showTimePicker(R.id.shift_cooperation_end_time, getShiftData().endTimeAfterChange, false);
	}

	/**
	 * Store and date cannot be changed on this screen; the store name is also hidden in bindViews.
	 */
	@Override
	public void onStoreNameClick() {}

	@Override
	public void onDateClick() {}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_shift_time_change, container, false);
	}

	@Override
	protected void applyActionType() {
		setActionType("60");
		// Seeding the after-change times before taking the copy makes both equal at first, so the
		// save button stays off until a time really differs.
		getShiftData().startTimeAfterChange = getShiftData().startTime;
		getShiftData().endTimeAfterChange = getShiftData().endTime;
		setPreviousShiftData(new ShiftData());
		getPreviousShiftData().copyIdentityFrom(getShiftData());
		
	}

	@Override
	protected void bindViews(View rootView) {
		this.detailTopView = (ShiftDetailTopView) rootView.findViewById(R.id.shift_time_change_detail_top_view);
		titlePatternView = (ShiftTitlePatternTimeView) rootView.findViewById(R.id.shift_title_pattern_view);
		titlePatternView.setShiftTimeClickListener(this);
		titlePatternView.hideStoreName();
		saveButton = (Button) rootView.findViewById(R.id.shift_save_button);
		saveButton.setText(R.string.button_change_time);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change is refused when the start is on or after the end, such as 18:00 to
				// 18:00 on one day; only a start strictly before the end reaches the confirm
				// dialog.
				if (ShiftEditHelper.isOnOrAfter(
						getShiftData().startTimeAfterChange,
						getShiftData().endTimeAfterChange)) {
					ShiftEditHelper.showInvalidInputTimeError(
							getActivity());
				} else {
					showConfirmDialog(getString(R.string.shift_confirm_time_change_dialog_message));
				}
			}
		});
		saveButton.setEnabled(false);
	}

	@Override
	protected void updateTopView() {
		// The header shows the original times, with no status and no after-change times.
		detailTopView.showStatus(
				null,
				getShiftData().shopName,
				getShiftData().startTime,
				getShiftData().endTime,
				null, null, null,
				getShiftData().linkCancelledFlag);
		
		ShiftData shiftData = getShiftData();
		titlePatternView.setStartTime(shiftData.startTime);
		titlePatternView.setEndTime(shiftData.endTime);
		// Pattern choices come from the stored settings for the shift's group, and the pattern
		// label is looked up for the original times.
		SettingsStore store = ShiftRepositoryImpl.getInstance();
		titlePatternView.setShitPatternList(
				store.getPatterns(getShiftData().groupId));
		String patternName = ShiftUtils.findPatternName(getShiftData().groupId, shiftData.startTime, shiftData.endTime);
		titlePatternView.setPatternName(patternName);
		titlePatternView.setPatternEnabled(true);
	}

	@Override
	public void onTimeChanged(Date time, int id) {
		// An unknown id changes no time, but the view and save button are still refreshed.
		if (id == R.id.shift_cooperation_start_time) {
			getShiftData().startTimeAfterChange = time;
		} else if (id == R.id.shift_cooperation_end_time) {
			getShiftData().endTimeAfterChange = time;
		}
		titlePatternView.setStartTime(getShiftData().startTimeAfterChange);
		titlePatternView.setEndTime(getShiftData().endTimeAfterChange);
		// The pattern name is looked up again so the label follows the new times.
		String patternName = ShiftUtils.findPatternName(getShiftData().groupId, getShiftData().startTimeAfterChange, getShiftData().endTimeAfterChange);
		titlePatternView.setPatternName(patternName);
		saveButton.setEnabled(isShiftChanged(getShiftData(), getPreviousShiftData()));
	}
	
	@Override
	public void onPatternClick(ShiftPattern pattern) {
		// getPatternTimes takes the current after-change start as its anchor and returns the new
		// start at index 0 and the new end at index 1.
		List<Date> dates = ShiftUtils.getPatternTimes(getShiftData().startTimeAfterChange, pattern);
		getShiftData().startTimeAfterChange = dates.get(0);
		getShiftData().endTimeAfterChange = dates.get(1);
		titlePatternView.setStartTime(getShiftData().startTimeAfterChange);
		titlePatternView.setEndTime(getShiftData().endTimeAfterChange);
		saveButton.setEnabled(isShiftChanged(getShiftData(), getPreviousShiftData()));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackFragmentScreen(this);
	}
}
