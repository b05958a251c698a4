/*
 * Shows three on/off toggles for kinds of push notification and keeps them in step with a server
 * list of kinds the user does not want notified. On each resume, a logged-in user's toggles are
 * set from stored booleans (default on) and then corrected from that server list; a logged-out
 * user gets disabled toggles. Flipping any toggle sends the full set of switched-off kinds to the
 * server. Only a successful reply updates the stored booleans, and a failure puts the toggles back
 * to them.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.util.Pair;
import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeNonNotificationListWsDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftAlarmHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

public class NotificationSettingNewActivity extends BaseTabFragmentActivity implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {

	private SBSlideButton storeMessageToggle;
	private SBSlideButton separateMessageToggle;
	private SBSlideButton shiftLogToggle;

	/**
	 * Handles the result of loadNoticeList. A toggle should be on exactly when its kind code is
	 * absent from the returned list.
	 */
	FragmentApiTask.ResultListener<NoticeNonNotificationListWsDto> noticeListCallback = new FragmentApiTask.ResultListener<NoticeNonNotificationListWsDto>() {

		@Override
		public void onError(int statusCode, NoticeNonNotificationListWsDto errorResponse) {
			if (errorResponse != null) {
				DialogHelper.showDefaultErrorDialog(NotificationSettingNewActivity.this, errorResponse);
			} else {
				DialogHelper.showSystemErrorDialog(NotificationSettingNewActivity.this, statusCode);
			}

			// After a failed load the rows and toggles stay disabled until a later resume loads
			// successfully.
			setOptionsEnabled(false);
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onSuccess(NoticeNonNotificationListWsDto response) {

			setOptionsEnabled(true);

			ArrayList<String> list = new ArrayList<String>();
			// A null list counts as empty, which means every kind is notified.
			if (response.cassetteKindList != null) {
				for (NoticeNonNotificationListWsDto.CassetteKindListDto dto : response.cassetteKindList) {
					list.add(dto.cassetteKind);
				}
			}

			// When checked equals contains, the toggle and the server disagree, so both the
			// preference and the toggle are flipped. For example, a checked toggle with "05_001"
			// in the list becomes unchecked and stored as false.
			if (storeMessageToggle.isChecked() == list.contains("05_001")) {
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_STORE_MESSAGE", !storeMessageToggle.isChecked());
				// Flipping without a change event keeps onCheckedChanged from firing and sending
				// the corrected state back to the server.
				storeMessageToggle.setCheckedWithNoChangeEvent(!storeMessageToggle.isChecked());
			}

			if (separateMessageToggle.isChecked() == list
				.contains("05_002")) {
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_SEPARATE_MESSAGE", !separateMessageToggle.isChecked());
				separateMessageToggle.setCheckedWithNoChangeEvent(!separateMessageToggle.isChecked());
			}

			// Shift log counts as off only when both of its codes are present. One code alone
			// leaves it on.
			if (shiftLogToggle.isChecked() == (list.contains("04_001") &&
				list.contains("04_003"))) {
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_SHIFT_LOG", !shiftLogToggle.isChecked());
				shiftLogToggle.setCheckedWithNoChangeEvent(!shiftLogToggle.isChecked());
			}
		}
	};

	/**
	 * Builds the request from all three toggles, not only the one that changed, so the server
	 * always receives the complete set of switched-off codes.
	 */
	private void sendNotificationSettings() {

		List params = Pairs.newBuilder().build();
		ArrayList<String> list = new ArrayList<String>();

		if (!storeMessageToggle.isChecked()) {
			list.add("05_001");
		}

		if (!separateMessageToggle.isChecked()) {
			list.add("05_002");
		}

		if (!shiftLogToggle.isChecked()) {
			list.add("04_001");
			list.add("04_003");
		}

		// Each code becomes its own "cassetteKind" pair under a repeated name. An empty list sends
		// no pairs, meaning every kind is on.
		if (!list.isEmpty()) {
			for (String item : list) {
				params.add(new Pair("cassetteKind", item));
			}
		}

		// Captured by the callback so onSuccess stores exactly the codes that were sent.
		final ArrayList<String> finalList = list;
		FragmentApiTask.ResultListener<BaseWebServiceResponse> callback = new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {

			@Override
			public void onError(int statusCode, BaseWebServiceResponse errorResponse) {
				if (errorResponse != null) {
					DialogHelper.showDefaultErrorDialog(NotificationSettingNewActivity.this, errorResponse);
				} else {
					DialogHelper.showSystemErrorDialog(NotificationSettingNewActivity.this, statusCode);
				}

				// On failure each toggle goes back to its last saved value without firing a change
				// event.
				storeMessageToggle.setCheckedWithNoChangeEvent(PreferenceHelper
					.getBooleanWithDefault(NotificationSettingNewActivity.this,
						"KEY_NOTIFICATION_STORE_MESSAGE", true));
				separateMessageToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanWithDefault(
					NotificationSettingNewActivity.this, "KEY_NOTIFICATION_SEPARATE_MESSAGE", true));
				shiftLogToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanWithDefault(
					NotificationSettingNewActivity.this, "KEY_NOTIFICATION_SHIFT_LOG", true));
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onSuccess(BaseWebServiceResponse response) {
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_STORE_MESSAGE", !finalList
						.contains("05_001"));
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_SEPARATE_MESSAGE", !finalList
						.contains("05_002"));
				// Shift log is stored from "04_001" alone, which is always added together with
				// "04_003".
				PreferenceHelper.putBooleanPreference(NotificationSettingNewActivity.this,
					"KEY_NOTIFICATION_SHIFT_LOG", !finalList
						.contains("04_001"));
			}
		};

		ApiRequests.requestNoticeNonNotification(this, callback, params);
	}

	private void loadNoticeList() {
		List params = Pairs.newBuilder().build();
		ApiRequests.requestNoticeNonNotificationList(this, noticeListCallback, params);
	}

	/**
	 * Changes both the clickable rows and the toggles inside them.
	 */
	private void setOptionsEnabled(boolean enabled) {
		findViewById(R.id.activity_notification_setting_new_shop_message_layout).setEnabled(enabled);
		findViewById(R.id.activity_notification_setting_new_separate_message_layout).setEnabled(enabled);
		findViewById(R.id.activity_notification_setting_new_shift_log_layout).setEnabled(enabled);

		storeMessageToggle.setEnabled(enabled);
		separateMessageToggle.setEnabled(enabled);
		shiftLogToggle.setEnabled(enabled);
	}

	private void saveNotificationSettings() {
		sendNotificationSettings();
	}

	/**
	 * Shared by all three toggles. Turning one off sends the settings at once, while turning one
	 * on first checks OS notification permission.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			if (!ShiftAlarmHelper.isNotificationAllowed(getApplicationContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_notification_os_setting_off_title));
				builder.setMessage(R.string.dialog_notification_os_setting_off_message);
				builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The settings are sent before opening this app's system details page, as
						// with the direct path.
						saveNotificationSettings();
						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:" + getPackageName());
						intent.setData(uri);
						startActivity(intent);
					}
				});
				// Used for both Cancel and back-press cancellation, so either one unchecks the
				// toggle that was turned on.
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
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				saveNotificationSettings();
			}
		} else {
			saveNotificationSettings();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.activity_notification_setting_new_shift_time_layout:
				ActivityUtil.startActivityOfClass(this, NotificationSettingActivity.class);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_setting_new);

		storeMessageToggle = (SBSlideButton) findViewById(R.id.activity_notification_setting_store_message_toggle);
		separateMessageToggle = (SBSlideButton) findViewById(R.id.activity_notification_setting_separate_message_toggle);
		shiftLogToggle = (SBSlideButton) findViewById(R.id.activity_notification_setting_new_shift_log_toggle);

		ViewHelper.setOnClickById(this, R.id.activity_notification_setting_new_shift_time_layout, this);

		storeMessageToggle.setOnCheckedChangeListener(this);
		separateMessageToggle.setOnCheckedChangeListener(this);
		shiftLogToggle.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These two rows are hidden on every resume, but their toggles still take part in loading
		// and sending.
		findViewById(R.id.activity_notification_setting_new_shop_message_layout).setVisibility(View.GONE);
		findViewById(R.id.activity_notification_setting_new_separate_message_layout).setVisibility(View.GONE);

		if (DialogHelper.isLoggedIn(this)) {
			// Stored values are shown first without change events, then corrected once the server
			// list arrives.
			storeMessageToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanWithDefault(this,
				"KEY_NOTIFICATION_STORE_MESSAGE", true));
			separateMessageToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanWithDefault(this,
				"KEY_NOTIFICATION_SEPARATE_MESSAGE", true));
			shiftLogToggle.setCheckedWithNoChangeEvent(PreferenceHelper.getBooleanWithDefault(this,
				"KEY_NOTIFICATION_SHIFT_LOG", true));

			// 受け取り設定リスト取得 (APIを呼び出す)
			loadNoticeList();
		} else {
			setOptionsEnabled(false);
		}
	}
}
