/*
 * Lets the user switch shift reminders on or off and pick one of two alarm types: a daily alarm at
 * a fixed clock time (type 0) or an alarm a chosen interval before the first shift (type 1).
 * onCreate reads the stored flag, time, offset and type from preferences, writes defaults for any
 * that are missing, and fills the views. After that, the switch panel, row clicks and the two
 * picker dialogs update alarmType and agoIndex, save the change, and reschedule or cancel the
 * alarm through ShiftAlarmHelper. Type changes, picks and the switch also send analytics events.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.request.SwitchPanelController;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.PreferenceKey;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.ShiftAlarmHelper;
import jp.co.solnevan.shiftboard.util.ToggleState;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.picker.SBTextPickerDialog;
import jp.co.solnevan.shiftboard.view.picker.TimePickerDialog;

public class NotificationSettingActivity extends BaseTabFragmentActivity implements View.OnClickListener,
	SwitchPanelController.OnSwitchCheckedListener, SBTextPickerDialog.SBTextPickerListener,
	TimePickerDialog.TimePickerListener {

	private TextView todayText;
	private TextView todayRadioText;
	private TextView agoText;
	private TextView agoRadioText;
	private TextView timeText;
	private TextView timeAgoText;
	private TextView selectSoundText;
	/**
	 * Used only to read the title of the selected notification sound for selectSoundText.
	 */
	private AlarmSoundPlayer soundTitleProvider;
	// 0: 指定時刻に通知, 1: シフト開始前に通知
	private int alarmType;

	/**
	 * Shared index into AGO_LABELS, AGO_MILLIS and AGO_CODES. onCreate sets it from the stored
	 * millis and onTextPicked sets it from the user's pick. It also preselects the row when the
	 * offset picker opens.
	 */
	private int agoIndex;

	/**
	 * The three arrays are parallel and must keep the same length (15) and order. Entry i gives
	 * the label shown, the offset stored and the code logged.
	 */
	private static final String[] AGO_LABELS = {"開始時間", "5分前", "10分前", "15分前", "30分前", "45分前", "1時間前", "1時間30分前", "2時間前", "3時間前",
		"4時間前", "6時間前", "12時間前", "18時間前", "24時間前",};
	/**
	 * Each product is computed as an int before it is widened to long. The largest, 1440 * 60 *
	 * 1000 = 86,400,000, still fits in an int.
	 */
	private static final long[] AGO_MILLIS = {0, 5 * 60 * 1000, 10 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000,
		45 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000, 120 * 60 * 1000, 180 * 60 * 1000, 240 * 60 * 1000,
		360 * 60 * 1000, 720 * 60 * 1000, 1080 * 60 * 1000, 1440 * 60 * 1000,};
	/**
	 * Sent as the analytics value for a picked offset. For example, index 7 gives "01h30m", which
	 * matches the 90-minute entry in AGO_MILLIS.
	 */
	private static final String[] AGO_CODES = {
		"00h00m",
		"00h05m",
		"00h10m",
		"00h15m",
		"00h30m",
		"00h45m",
		"01h00m",
		"01h30m",
		"02h00m",
		"03h00m",
		"04h00m",
		"06h00m",
		"12h00m",
		"18h00m",
		"24h00m",
	};
	/**
	 * Linear search that returns the first index whose millis match, for example 5,400,000 gives
	 * 7. A stored value not in the table, such as 20 minutes, falls back to index 0, the
	 * start-time entry.
	 */
	private int indexOfAgoMillis(long millis) {
		int idx = 0;
		for (int i = 0; i < AGO_MILLIS.length; i++) {
			if (AGO_MILLIS[i] == millis) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Wraps one custom dimension (key to params) in a map and sends it as a touch event under
	 * screen SB_SET_026.
	 */
	private void logSettingEvent(int key, String params, String action, String label) {

		Map<Integer, String> dimes = new HashMap<Integer, String>();
		dimes.put(key, params);
		AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_026.getLabel(), action, NotificationEvent.TOUCH.getValue(), label, dimes);
	}
	/**
	 * Any non-zero alarmType is shown as before-shift. Only the active option's text is enabled
	 * and its radio selected, and the time row shows timeText or timeAgoText, never both.
	 */
	private void updateTypeSelection() {
		if (alarmType == 0) {
			todayText.setEnabled(true);
			todayRadioText.setSelected(true);
			timeText.setVisibility(View.VISIBLE);

			agoText.setEnabled(false);
			agoRadioText.setSelected(false);
			timeAgoText.setVisibility(View.GONE);

		} else {
			todayText.setEnabled(false);
			todayRadioText.setSelected(false);
			timeText.setVisibility(View.GONE);

			agoText.setEnabled(true);
			agoRadioText.setSelected(true);
			timeAgoText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The tag lookup stops a second dialog from stacking on a double tap. The picker opens at the
	 * time currently shown in timeText, not the stored preference. If parsing fails, the exception
	 * goes to Crashlytics and no picker appears.
	 */
	private void showTimePicker(int dialog) {
		final Fragment prev = getSupportFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName());
		if (prev == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
			Date date;
			try {
				date = sdf.parse(timeText.getText().toString());
				Calendar c = Calendar.getInstance(Locale.JAPAN);
				c.setTime(date);
				// The dialog id is passed through and comes back as the id argument of onTimeSet.
				TimePickerDialog.newInstance(dialog, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).show(getSupportFragmentManager(),
					androidx.fragment.app.DialogFragment.class.getCanonicalName());
			} catch (ParseException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Uses the same fragment tag as the time picker, so at most one of the two pickers is open at
	 * a time. It is given AGO_LABELS, so the index it returns lines up with the parallel arrays.
	 */
	private void showAgoPicker(int dialog) {

		final Fragment prev = getSupportFragmentManager().findFragmentByTag(androidx.fragment.app.DialogFragment.class.getCanonicalName());
		if (prev == null) {
			SBTextPickerDialog.newInstance(dialog, AGO_LABELS, R.string.label_noti_dialog_set_button, null,
				agoIndex, null).show(getSupportFragmentManager(), androidx.fragment.app.DialogFragment.class.getCanonicalName());
		}
	}

	/**
	 * Sets the on flag first, then schedules the alarm for the current type. It runs both when
	 * notifications are already allowed and from the OK button before the user leaves for system
	 * settings.
	 */
	private void enableNotificationAlarm() {
		PreferenceHelper.putBooleanPreference(this, "SFT_ALARM_FLAG", true);
		if (alarmType == 0) {
			ShiftAlarmHelper.scheduleDailyAlarm(this);
		} else {
			ShiftDataDao dao = new ShiftDataDao(this);
			ShiftAlarmHelper.scheduleShiftAlarm(this, dao.findFirstShift());
		}
	}

	@Override
	public void onTextPicked(int which, int dialogId) {
		// which is a position in AGO_LABELS, so it selects the matching millis and code from the
		// other arrays.
		agoIndex = which;
		String label = AGO_LABELS[agoIndex];
		agoText.setText(Html.fromHtml(getString(R.string.button_notification_setting_ago, label)));
		timeAgoText.setText(label);
		PreferenceHelper.putLongPreference(this, "SFT_ALARM_AGO_TIME", AGO_MILLIS[agoIndex]);
		// Reschedules the before-shift alarm right away against the first shift from ShiftDataDao.
		ShiftAlarmHelper.scheduleShiftAlarm(this, new ShiftDataDao(this).findFirstShift());

		String s = AGO_CODES[agoIndex];
		logSettingEvent(PreferenceKey.SETTING_SFT_NOTICE_TIME.getId(), s, TrackingEvent.INPUT_NOTICE_WORKTIME.getValue(), s);
	}

	/**
	 * Turning the switch on first checks whether the OS allows notifications. Turning it off
	 * clears the flag and cancels the alarm.
	 */
	@Override
	public void onSwitchChanged(final CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (!ShiftAlarmHelper.isNotificationAllowed(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_notification_os_setting_off_title));
				builder.setMessage(R.string.dialog_notification_os_setting_off_message);
				// OK enables the alarm before opening this app's system details page, so the
				// setting is already on when the user grants permission there.
				builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						enableNotificationAlarm();
						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:" + getPackageName());
						intent.setData(uri);
						startActivity(intent);
					}
				});
				// Shared by the Cancel button and by back-press cancellation, so both put the
				// switch back off.
				DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonView.setChecked(false);
					}
				};
				builder.setNegativeButton(R.string.dialog_button_cancel, negative);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
				AlertDialog dialog = builder.create();
				// Touches outside the dialog do not dismiss it, so only the buttons or back close
				// it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				enableNotificationAlarm();
			}
		} else {
			PreferenceHelper.putBooleanPreference(this, "SFT_ALARM_FLAG", false);
			ShiftAlarmHelper.cancelAlarm(this);
		}

		// Sent with the tapped position even while the permission dialog is still open.
		AnalyticsTracker2.sendSwitchEvent(isChecked,PreferenceKey.SETTING_SFT_NOTICE.getId(), ScreenCode.SB_SET_026.getLabel(),  TrackingEvent.TOGGLE_NOTICE_WORKTIME.getValue());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.activity_notification_setting_item_today_layout:
				// The event is logged before the early return, so tapping the option that is
				// already selected still sends it but changes nothing else.
				logSettingEvent(PreferenceKey.SETTING_SFT_NOTICE_TYPE.getId(), ToggleState.AT_TIME.getValue(), TrackingEvent.SELECT_NOTICE_TYPE.getValue(), TrackingEvent2.AT_TIME.getValue());
				if (alarmType == 0) {
					return;
				}
				alarmType = 0;
				PreferenceHelper.putIntPreference(this, "SFT_ALARM_TYPE", alarmType);
				updateTypeSelection();
				// Schedules the daily alarm for the newly chosen type.
				ShiftAlarmHelper.scheduleDailyAlarm(this);
				break;
			case R.id.activity_notification_setting_item_ago_layout:
				logSettingEvent(PreferenceKey.SETTING_SFT_NOTICE_TYPE.getId(), ToggleState.BEFORE_TIME.getValue(), TrackingEvent.SELECT_NOTICE_TYPE.getValue(), TrackingEvent2.BEFORE_TIME.getValue());
				if (alarmType == 1) {
					return;
				}
				alarmType = 1;
				PreferenceHelper.putIntPreference(this, "SFT_ALARM_TYPE", alarmType);
				updateTypeSelection();
				ShiftDataDao dao = new ShiftDataDao(this);
				ShiftAlarmHelper.scheduleShiftAlarm(this, dao.findFirstShift());
				break;
			case R.id.activity_notification_setting_item_time_layout:
				// The clicked view's id is reused as the dialog id. The picker shown depends on
				// the current type.
				if (alarmType == 0) {
					showTimePicker(v.getId());
				} else {
					showAgoPicker(v.getId());
				}
				break;
			case R.id.activity_notification_setting_item_select_sound_layout:
				// The new sound title is picked up by onResume when this screen comes back.
				ActivityUtil.startActivityOfClass(this, NotificationSettingSelectSoundActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_setting);

		// The panel's expanded state mirrors the stored SFT_ALARM_FLAG below.
		SwitchPanelController switchPanelController = new SwitchPanelController(this,
			R.id.activity_notification_setting_scroll, R.id.activity_common_content_layout,
			R.id.activity_notification_setting_item_open_layout, R.id.activity_notification_setting_item_open_toggle,
			R.id.activity_notification_setting_item_close_layout, R.id.activity_notification_setting_item_close_toggle);
		switchPanelController.setOnSwitchCheckedListener(this);

		todayText = (TextView) findViewById(R.id.activity_notification_setting_item_today_text);
		todayRadioText = (TextView) findViewById(R.id.activity_notification_setting_item_today_radio_text);
		agoText = (TextView) findViewById(R.id.activity_notification_setting_item_ago_text);
		agoRadioText = (TextView) findViewById(R.id.activity_notification_setting_item_ago_radio_text);
		timeText = (TextView) findViewById(R.id.activity_notification_setting_item_time_text);
		timeAgoText = (TextView) findViewById(R.id.activity_notification_setting_item_time_ago_text);
		selectSoundText = (TextView) findViewById(R.id.activity_notification_setting_item_select_sound_text);

		ViewHelper.setOnClickById(this, R.id.activity_notification_setting_item_today_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_notification_setting_item_ago_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_notification_setting_item_select_sound_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_notification_setting_item_time_layout, this);

		soundTitleProvider = new AlarmSoundPlayer(this, RingtoneManager.TYPE_NOTIFICATION);

		if (!PreferenceHelper.getBooleanPreference(this, "SFT_ALARM_FLAG")) {
			switchPanelController.setExpanded(false);
		} else {
			switchPanelController.setExpanded(true);
		}

		// 起動時に設定値の設定
		String today = PreferenceHelper.getStringPreference(this, "SFT_ALARM_TIME");
		// With no stored time, the resource default is written back so later reads and the daily
		// alarm find a value.
		if (TextUtils.isEmpty(today)) {
			today = getString(R.string.label_notification_setting_time_defauft);
			PreferenceHelper.putStringPreference(this, "SFT_ALARM_TIME", today);
		}
		todayText.setText(Html.fromHtml(getString(R.string.button_notification_setting_today, today)));

		// -1 means no offset has been stored yet. The default is index 6, that is 60 * 60 * 1000 =
		// 3,600,000 ms, and it is saved at once.
		long agoTime = PreferenceHelper.getLongWithDefault(this, "SFT_ALARM_AGO_TIME", -1);
		String ago;
		if (agoTime == -1) {
			agoIndex = 6;
			ago = AGO_LABELS[agoIndex];
			PreferenceHelper.putLongPreference(this, "SFT_ALARM_AGO_TIME", AGO_MILLIS[agoIndex]);
		} else {
			agoIndex = indexOfAgoMillis(agoTime);
			ago = AGO_LABELS[agoIndex];
		}
		agoText.setText(Html.fromHtml(getString(R.string.button_notification_setting_ago, ago)));

		timeText.setText(today);
		timeAgoText.setText(ago);

		// The type is read after every text is set, so updateTypeSelection only toggles which row
		// is active.
		alarmType = PreferenceHelper.getIntPreference(this, "SFT_ALARM_TYPE");
		updateTypeSelection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so a sound chosen in NotificationSettingSelectSoundActivity
		// shows on return.
		selectSoundText.setText(soundTitleProvider.getSelectedSoundTitle());
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute, int id) {
		// "%1s" leaves the hour unpadded, so 9 and 5 give "9:05". That string is both shown and
		// stored, while the analytics value uses "%02d" and gives "09:05".
		String text = String.format(Locale.getDefault(), "%1s:%02d", hourOfDay, minute);
		timeText.setText(text);
		todayText.setText(Html.fromHtml(getString(R.string.button_notification_setting_today, text)));
		PreferenceHelper.putStringPreference(this, "SFT_ALARM_TIME", text);
		ShiftAlarmHelper.scheduleDailyAlarm(this);

		String s = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
		logSettingEvent(PreferenceKey.SETTING_SFT_NOTICE_TIME.getId(), s, TrackingEvent.INPUT_NOTICE_WORKTIME.getValue(), s);

	}
}
