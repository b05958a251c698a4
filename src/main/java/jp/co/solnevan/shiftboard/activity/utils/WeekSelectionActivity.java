/*
 * Lets the user toggle eight day entries, Sunday through Saturday plus holidays, and returns the
 * chosen ones as a WeekSelectionDto. onCreate needs both a WeekSelectionDto and a GroupDto in the
 * Intent, wires the eight clickable layouts to onClick and marks the days whose indices the DTO
 * already lists. Selection lives only in each image view's selected flag, which onClick flips.
 * onBackPressed rebuilds the DTO's weeks from the flags and returns it with RESULT_OK, or shows a
 * dialog and stays open when nothing is selected.
 */
package jp.co.solnevan.shiftboard.activity.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.dto.utils.WeekSelectionDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper2;

/**
 * 曜日選択画面を構成するアクティビティ
 *
 */
public class WeekSelectionActivity extends BaseTabFragmentActivity implements OnClickListener {

	/**
	 * Parallel to IMAGE_IDS: position i in both arrays is the same day, and i is also the string
	 * value stored in weeks, from 0 for Sunday up to 7 for holidays.
	 */
	private static final int[] CLICKABLE_IDS = new int[] {
		R.id.adapter_week_selection_sunday_clickable_layout,
		R.id.adapter_week_selection_monday_clickable_layout,
		R.id.adapter_week_selection_tuesday_clickable_layout,
		R.id.adapter_week_selection_wednesday_clickable_layout,
		R.id.adapter_week_selection_thursday_clickable_layout,
		R.id.adapter_week_selection_friday_clickable_layout,
		R.id.adapter_week_selection_saturday_clickable_layout,
		R.id.adapter_week_selection_holiday_clickable_layout };

	/** 各曜日チェックボックスの配列 */
	private static final int[] IMAGE_IDS = new int[] { 
		R.id.adapter_week_selection_sunday_image,
		R.id.adapter_week_selection_monday_image,
		R.id.adapter_week_selection_tuesday_image,
		R.id.adapter_week_selection_wednesday_image,
		R.id.adapter_week_selection_thursday_image,
		R.id.adapter_week_selection_friday_image,
		R.id.adapter_week_selection_saturday_image,
		R.id.adapter_week_selection_holiday_image };

	/** 曜日選択DTO */
	private WeekSelectionDto weekSelection;

	/** 各曜日ビュー */
	private final View[] dayViews = new View[IMAGE_IDS.length];

	/**
	 * コンストラクタ
	 */
	public WeekSelectionActivity() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// With no day selected, nothing is written and the screen stays open behind the dialog.
		boolean hasSelected = false;
		for (View selection : dayViews) {
			if (selection != null && selection.isSelected()) {
				hasSelected = true;
				break;
			}
		}
		if (hasSelected) {
			// 画面選択されたデータにより DTOデータを リフレッシュ
			weekSelection.weeks.clear();
			for (int i = 0; i < dayViews.length; i++) {
				if (dayViews[i] != null && dayViews[i].isSelected()) {
					weekSelection.weeks.add(String.valueOf(i));
				}
			}
			// 結果をレスポンスします。
			final Intent intent = new Intent();
			// The DTO is returned under its canonical class name, the same key onCreate reads it
			// from.
			intent.putExtra(WeekSelectionDto.class.getCanonicalName(), weekSelection);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		} else {
			// 何も選択されていない場合、ダイアログを表示
			DialogHelper2.showDialogWithMessageId(this, 0, R.string.dialog_week_selection_no_selected_msg);
		}
	}

	/**
	 * 各曜日のクリックイベント
	 */
	@Override
	public void onClick(final View v) {
		View dayView = null;
		// Each event reports the state after the tap: a day that is selected now sends FALSE,
		// because it is about to be cleared, and an unselected one sends TRUE.
		switch (v.getId()) {
		// 日曜日
		case R.id.adapter_week_selection_sunday_clickable_layout:
			dayView = dayViews[0];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_SUNDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 月曜日
		case R.id.adapter_week_selection_monday_clickable_layout:
			dayView = dayViews[1];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_MONDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 火曜日
		case R.id.adapter_week_selection_tuesday_clickable_layout:
			dayView = dayViews[2];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_TUESDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 水曜日
		case R.id.adapter_week_selection_wednesday_clickable_layout:
			dayView = dayViews[3];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_WEDNESDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 木曜日
		case R.id.adapter_week_selection_thursday_clickable_layout:
			dayView = dayViews[4];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_THURSDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 金曜日
		case R.id.adapter_week_selection_friday_clickable_layout:
			dayView = dayViews[5];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_FRIDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 土曜日
		case R.id.adapter_week_selection_saturday_clickable_layout:
			dayView = dayViews[6];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_SATURDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		// 祝日
		case R.id.adapter_week_selection_holiday_clickable_layout:
			dayView = dayViews[7];
			AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_038.getLabel(), TrackingEvent.TOGGLE_HOLIDAY.getValue(), NotificationEvent.TOUCH.getValue(), dayView.isSelected() ? TrackingEvent2.FALSE.getValue() : TrackingEvent2.TRUE.getValue());
			break;
		default:
			break;
		}
		// Only a view id outside the eight layouts reaches here; it is logged to Crashlytics and
		// ignored.
		if (dayView == null) {
			FirebaseCrashlytics.getInstance().log("checkBox is null");
			return;
		}

		dayView.setSelected(!dayView.isSelected());
	}

	/**
	 * {@inheritDoc}
	 * @see jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_selection);

		// Intentで渡されたDTOデータを取得します。
		Intent intent = getIntent();
		weekSelection = (WeekSelectionDto) intent.getParcelableExtra(WeekSelectionDto.class.getCanonicalName());
		GroupDto group = (GroupDto) intent.getParcelableExtra(GroupDto.class.getCanonicalName());
		// Either extra missing closes the screen at once; the group is checked but not otherwise
		// used here.
		if (weekSelection != null) {
			if (group == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		// 各曜日のクリックイベントを設定
		for (int id : CLICKABLE_IDS) {
			// A zero id gets no listener.
			if (id != 0) {
				ViewHelper.setOnClickById(this, id, this);
			}
		}

		// 各曜日ビューのオブジェクトを取得する
		int index = -1;
		for (int id : IMAGE_IDS) {
			index++;
			// A zero id leaves its slot in dayViews null, which onBackPressed skips.
			if (id != 0) {
				dayViews[index] = findViewById(id);
			}
		}

		// 既に選択なっている曜日を、選択状態になる
		for (String week : weekSelection.weeks) {
			// Each stored value must be an integer from 0 to 7; anything else makes parseInt or
			// the array access throw.
			dayViews[Integer.parseInt(week)].setSelected(true);
		}
	}

}
