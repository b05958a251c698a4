/*
 * Tracks lifecycle state for a host activity and passes each lifecycle event on to the registered
 * ActivityListener instances. The host forwards its own callbacks to onCreate, onStart, onResume,
 * onPause, onStop, onSaveState and onDestroy. onCreate registers a local receiver for the
 * app-finish broadcast and onDestroy unregisters it, so both must be called. The restoring flag is
 * first read from the saved Bundle or the launch intent, then toggled by pause, resume and start.
 * A back-button handler presses back, then sends an analytics event named after the screenName
 * intent extra.
 */
package jp.co.solnevan.shiftboard.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.key.VersionChecker;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.NoticeHandler;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.dto.analytics.AdobeAnalyticsGetParameterDto;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.listener.ActivityListener;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class ActivityController {

	private final Activity activity;

	@Nullable private String screenName;
	/**
	 * Set only in onDestroy and never cleared; with finishRequested it decides isFinishing.
	 */
	private boolean destroyed;

	@Nullable private ViewPager viewPager;
	private boolean restoring;
	/**
	 * Set by onPause and consumed by the next onStart, which then marks the controller as
	 * restoring.
	 */
	private boolean pendingShow;

	private boolean resumed;
	private boolean finishRequested;

	/**
	 * Created lazily by attachHeader and reused by later calls.
	 */
	private NoticeHandler headerHelper;

	/**
	 * Listeners are called in the order they were added, so a listener must be added before
	 * onCreate to receive that event.
	 */
	private final List<ActivityListener> listeners = new ArrayList<>();

	ActivityController(final Activity activity) {
		this.activity = activity;
	}

	void addListener(final ActivityListener listener) {
		listeners.add(listener);
	}

	public void markFinished() {
		finishRequested = true;
	}

	/**
	 * Becomes true after markFinished or onDestroy, and neither flag is reset afterwards.
	 */
	public boolean isFinishing() {
		return finishRequested || destroyed;
	}

	boolean isRestoring() {
		return restoring;
	}

	boolean isResumed() {
		return resumed;
	}

	void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		for (final ActivityListener listener : listeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	void onCreate(final @Nullable Bundle savedInstanceState) {
		final Intent intent = activity.getIntent();
		// With no saved state the restart flag comes from the launch intent extra. A saved Bundle
		// always holds true, because onSaveState writes it unconditionally.
		if (savedInstanceState == null) {
			restoring = intent.getBooleanExtra(RestartFlagHolder.restartFlagKey, false);
		} else {
			// Bundle が null の場合は再起動時以外
			restoring = savedInstanceState.getBoolean(RestartFlagHolder.restartFlagKey, false);
		}

		// Null when the extra is absent; the back handler then skips its analytics event.
		screenName = intent.getStringExtra("screenName");

		for (final ActivityListener listener : listeners) listener.onCreate(savedInstanceState);

		final IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.solnevan.shiftboard.SB_ACTION_APP_FINISH");
		// Registered on the application-context LocalBroadcastManager, so one broadcast of this
		// action reaches every controller still registered in the process.
		localBroadcastManager().registerReceiver(finishReceiver, filter);
	}

	void onDestroy() {
		localBroadcastManager().unregisterReceiver(finishReceiver);

		if (viewPager != null) {
			// Detaches the pager's adapter when the activity is destroyed.
			viewPager.setAdapter(null);
		}

		resumed = false;
		destroyed = true;

		for (final ActivityListener listener : listeners) listener.onDestroy();
	}

	void onPause() {
		// Pausing clears both flags; onStart and onResume set them again.
		restoring = false;
		resumed = false;
		pendingShow = true;
	}

	void onResume() {
		// Only restoring is set here; resumed is set in onStart.
		restoring = true;
	}

	void onStart(final boolean isTaskReset) {
		resumed = true;

		if (pendingShow) {
			pendingShow = false;
			restoring = true;
		}

		// Screen tracking is skipped when the host reports a task reset.
		if (!isTaskReset) AnalyticsTracker.trackActivityScreen(activity);
	}

	void onSaveState(final Bundle outState) {
		// Written as true so the recreated activity starts with restoring true in onCreate.
		outState.putBoolean(RestartFlagHolder.restartFlagKey, true);

		// インテントに入ってくる不要情報を削除
		outState.remove(AdobeAnalyticsGetParameterDto.class.getCanonicalName());
		outState.remove("SB_KEY_FINISH_SRC");
		outState.remove("SB_KEY_ACCOUNT_REGISTRATION");
	}

	void attachHeader() {
		// The version check and notice handler are skipped for the three NoSdsNotification base
		// types, but listeners are told about the header in every case.
		if(!(activity instanceof NoSdsNotificationBaseActivity)
				&& !(activity instanceof NoSdsNotificationBaseFragmentActivity)
				&& !(activity instanceof NoSdsNotificationBaseTabFragmentActivity)){

			if(headerHelper == null){
				headerHelper = new NoticeHandler(activity);
			}

			VersionChecker.checkVersionWithListener( activity, headerHelper);

		}

		for (final ActivityListener listener : listeners) listener.onAttachHeader();
	}

	void onStop() {
		for (final ActivityListener listener : listeners) listener.onStop();
	}

	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			activity.onBackPressed();

			if (TextUtils.isEmpty(screenName)) return;

			// 通常が "戻る"
			String action;
			// Back is pressed first, then the event is sent: SB_SFT_007 reports a modal close, and
			// every other screen code reports a plain back.
			switch (ScreenCode.findByLabel(screenName)) {
				case SB_SFT_007:
					action = TrackingEvent.CLOSE_MODAL.getValue();
					break;
				default:
					action = TrackingEvent.BACKTO.getValue();
			}
			AnalyticsTracker2.sendEventWithMap(screenName, action, NotificationEvent.TOUCH.getValue(), null, null);
		}
	};

	public void setupBackButton(final int viewId) {
		// Binds backClickListener to the common header back button.
		ViewHelper.setOnClickById(activity, R.id.activity_common_header_back_button, backClickListener);
	}

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Class<?> activityClass = activity.getClass();
			TabDto activityTabDto = activity.getIntent().getParcelableExtra(TabDto.class.getCanonicalName());

			// The sender class and tab come from the broadcast, and the checks below apply in
			// order.
			Class<?> finish = (Class<?>) intent.getSerializableExtra("SB_KEY_FINISH_SRC");
			TabDto broadcastTabDto = intent.getParcelableExtra(TabDto.class.getCanonicalName());

			// 送信元のActivityと受信側のActivityが同じである場合は閉じない
			if (activityClass.equals(finish)) return;

			// TOPのActivityは閉じない
			if (activityClass.equals(MyShiftTopActivity.class)) return;

			// 送信元TabDtoと受信側のActivityのTabIDが同じである場合は閉じない（シフトタブを除く）
			if (activityTabDto != null && broadcastTabDto != null
					&& activityTabDto.buttonId != R.id.btn_tab_shift
					&& activityTabDto.buttonId == broadcastTabDto.buttonId) {
				// Example: a receiver opened under a non-shift tab, getting a broadcast carrying
				// that same tab's buttonId, stays open. Under the shift tab it would close.
				return;
			}

			// Every receiver that passed none of the checks above closes itself.
			activity.finish();
		}
	};

	private LocalBroadcastManager localBroadcastManager() {
		return LocalBroadcastManager.getInstance(activity.getApplicationContext());
	}

	private static class RestartFlagHolder {
		/**
		 * Used both as an intent extra key and as a saved-state Bundle key.
		 */
		private static String restartFlagKey = "SBActivityController.EXTRA_RESTART_FLAG";
	}
}
