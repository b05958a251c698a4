/*
 * Splash screen that records push-launch analytics and resets startup preferences. It then routes
 * to the shift tab, the pre-login tutorial, or a QR group-link check. onCreate builds
 * launchIntent, the forced shift-tab intent, and copies notification routing extras into it.
 * onResume posts this Runnable after a 1 or 2 second delay and onPause cancels it, so routing
 * happens only while the screen stays resumed. The KEY_SCHEME_PROCESSING preference holds "1"
 * while a QR check owned by this instance runs and is reset to "0" in onDestroy. A non-root splash
 * that sees "1" finishes at once.
 */
package jp.co.solnevan.shiftboard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import app.abtest.AbtestManager;
import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.dto.system.SystemLaunchDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftAlarmHelper;
import jp.co.solnevan.shiftboard.view.TabHost;
import jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget;

public class SplashActivity extends NoSdsNotificationBaseActivity implements Runnable {
	/**
	 * Created on resume and cancelled and cleared on pause, so at most one delayed run is pending.
	 */
	private Handler handler;
	/**
	 * Built in onCreate and filled by applyNotificationExtras; run, startTutorial and the alert
	 * path all start or tag it.
	 */
	private Intent launchIntent;

	/**
	 * Null when the extra is missing or was removed for a launch from history.
	 */
	@Nullable private String shopNumber;

	/**
	 * The error dialog's button and the maintenance dialog's cancel both leave the splash through
	 * finishSplash.
	 */
	private final DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finishSplash();
		}
	};

	private final DialogInterface.OnCancelListener finishCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finishSplash();
		}
	};
	/**
	 * True only in the instance that set KEY_SCHEME_PROCESSING to "1". It is kept across
	 * recreation so that only the owner resets the preference in onDestroy.
	 */
	private boolean schemeSelfProcessing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());

		// プッシュ通知からの起動を計測する
		Intent intent = getIntent();
		// Push-launch events are sent only when the launch DTO reports advanced mode.
		SystemLaunchDto systemLaunchDto = intent.getParcelableExtra(SystemLaunchDto.class.getCanonicalName());
		if (systemLaunchDto != null && systemLaunchDto.isAdvancedMode()) {
			// A missing or empty notice kind is tracked as "-1".
			String pushKind = (TextUtils.isEmpty(intent.getStringExtra("shiftboard.KEY_NOTICE_KIND"))) ? "-1" : intent.getStringExtra("shiftboard.KEY_NOTICE_KIND");
			AnalyticsTracker.trackEventFormat("delegate", AnalyticsTracker.TrackingEvents.PUSH_BOOT, pushKind);
			// When the splash is the task root the BOOT events are sent; otherwise the REBOOT
			// events, split by the notice kind's range.
			if (AppUtils.isTaskRoot(SplashActivity.this)) {
				if (DialogHelper.isStatus2000Range(Integer.parseInt(pushKind))) {
					AnalyticsTracker.trackEvent("delegate", AnalyticsTracker.TrackingEvents.LEFT_USERS_PUSH_BOOT_MY_SHIFT);
				} else if (DialogHelper.isStatus3000Range(Integer.parseInt(pushKind))) {
					AnalyticsTracker.trackEvent("delegate", AnalyticsTracker.TrackingEvents.LEFT_USERS_PUSH_BOOT_GROUP_CREATE);
				}
			} else {
				if (DialogHelper.isStatus2000Range(Integer.parseInt(pushKind))) {
					AnalyticsTracker.trackEvent("delegate", AnalyticsTracker.TrackingEvents.LEFT_USERS_PUSH_REBOOT_MY_SHIFT);
				} else if (DialogHelper.isStatus3000Range(Integer.parseInt(pushKind))) {
					AnalyticsTracker.trackEvent("delegate", AnalyticsTracker.TrackingEvents.LEFT_USERS_PUSH_REBOOT_GROUP_CREATE);
				}
			}
		}

		if (savedInstanceState != null) {
			// Restores the ownership flag so onDestroy still resets the preference after
			// recreation.
			schemeSelfProcessing = savedInstanceState.getBoolean("shiftboard.KEY_SCHEME_SELF_PROCESSING", false);
		}

		// タスクのルートでなく、スキーム処理中であれば終了する
		if (!isTaskRoot() && isSchemeProcessing()) {
			finish();
			return;
		}

		// 履歴から起動された場合はショップ番号を使わない
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// Removing the extra also makes isLaunchedFromScheme ignore it later, because that
			// check uses hasExtra.
			getIntent().removeExtra("shiftboard.KEY_SHOP_NUMBER");
		}
		shopNumber = getIntent().getStringExtra("shiftboard.KEY_SHOP_NUMBER");

		// ネットワークがつながっていて、ショップ番号がない場合は QR起動フラグ他を初期化する
		if (AppUtils.isNetworkReady(this) && TextUtils.isEmpty(shopNumber)) {
			// Saved QR startup state is cleared only when online with no store number, so an
			// offline launch keeps it.
			PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_FLG");
			PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_STORE_NO");
			PreferenceHelper.removePreference(this, "KEY_STARTUP_QRCODE_SCREEN_TYPE");
		}

		// スキーム経由起動の場合、スキーム経由に関するパラメータの取得を行う
		String action = getIntent().getAction();
		// The notifId query parameter of the launch URI; it is later used as the notice kind for
		// routing.
		String transferCode = (getIntent().getData() != null) ? getIntent().getData().getQueryParameter("notifId") : null;
		launchIntent = ActivityUtil.shiftTabIntentForced(SplashActivity.this);
		// A VIEW launch without notifId runs the routing at once and finishes. It skips the
		// preference resets, notification routing and widget and alarm updates below.
		if (Intent.ACTION_VIEW.equals(action) && TextUtils.isEmpty(transferCode)) {
			FirebaseCrashlytics.getInstance().log("SplashActivity で FOX 用の\u3000ACTION_VIEW ブロック通った。");
			run();
			finish();
			return;
		}

		AbtestManager.init(this);

		new HolidayDao(getApplicationContext()).countAll();

		//タブキャッシュリセット
		TabHost.resetLocalData();

		PreferenceHelper.putBooleanPreference(this, "KEY_RESTART_TASK_CANCEL", true);

		PreferenceHelper.removePreference(this, "SALARY_BACKUP_TAB_MODE");
		PreferenceHelper.removePreference(this, "SALARY_BACKUP_CURRENT_TIME_MILLS");
		PreferenceHelper.removePreference(this, "SALARY_BACKUP_BACKUP_TIME_MILLS");
		PreferenceHelper.putIntPreference(this, "CALENDAR_TYPE", 0);
		PreferenceHelper.putBooleanPreference(this, "KEY_NEED_CHECK_CHANGE_SHIFT_STATUS_FLAG", true);

		// notifId is passed as the notice kind, so a URI launch can select a routing branch by its
		// number.
		applyNotificationExtras(intent, transferCode);

		// アラート経由の場合はすぐにメイン画面を起動する
		if (isLoadFromAlert()) {
			// Once the extra is removed, isLoadFromAlert returns false, including in onResume.
			intent.removeExtra("shiftboard.KEY_LOAD_FROM_ALERT");
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra("SSPSB-1895_INFO", "SplashActivity : onCreate");
			startActivity(launchIntent);
		}

		PreferenceHelper.putBooleanPreference(this, "KEY_SEND_PRIVATE", false);

		// The default is written only once, so a stored value is kept.
		if (!PreferenceHelper.hasStoredKey(this, "KEY_SHOW_PAYDAY")){
			PreferenceHelper.putBooleanPreference(this, "KEY_SHOW_PAYDAY", true);
		}

		// ウィジェットのアップデート
		ShiftboardWidget.sendUpdateBroadcast(getApplicationContext());
		// アラームのリセット
		ShiftAlarmHelper.rescheduleAlarm(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only the instance that claimed the scheme flag releases it.
		if (schemeSelfProcessing) {
			schemeSelfProcessing = false;
			PreferenceHelper.putStringPreference(this, "KEY_SCHEME_PROCESSING", "0");
		}
	}

	/**
	 * Copies routing extras from the launch intent into launchIntent. A branch is chosen either by
	 * an explicit move flag or by the range of the parsed notice kind, and only the first match
	 * applies. Branches are tried in order: web view, my shift, create group, message detail, then
	 * tab settings, which only the flag can select. Launches from history are ignored.
	 */
	private void applyNotificationExtras(final Intent intent, @Nullable String showTypeNum) {

		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return;
		}

		// Null maps to -1, and "2001" becomes 2001. A non-numeric value also maps to -1.
		int noticeKindNum;
		try {
			noticeKindNum = showTypeNum == null ? -1 : Integer.parseInt(showTypeNum);
		} catch (NumberFormatException e) {
			noticeKindNum = -1;
		}

		// WebViewに遷移するパターンなら、TransFerFlagとnoticeKindNumを渡す
		if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", false)
				|| DialogHelper.isStatus1000Range(noticeKindNum)) {
			intent.removeExtra("shiftboard.KEY_MOVE_TO_WEBVIEW");
			launchIntent.putExtra("shiftboard.KEY_MOVE_TO_WEBVIEW", true);
			// Falls back to the intent's notice kind extra when no notifId was given.
			launchIntent.putExtra("shiftboard.KEY_SHOW_TO_WEBVIEW_PAGE",
					(showTypeNum == null) ? intent.getStringExtra("shiftboard.KEY_NOTICE_KIND") : showTypeNum);
		} else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", false)
				||DialogHelper.isStatus2000Range(noticeKindNum)){

			intent.removeExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT");
			// The boot pattern defaults to 0 when absent.
			int bootParternNum = intent.getIntExtra("shiftboard.KEY_BOOT_PATTERN", 0);
			launchIntent.putExtra("shiftboard.KEY_MOVE_TO_MY_SHIFT", true);
			launchIntent.putExtra("shiftboard.KEY_SHOW_TO_MY_SHIFT", showTypeNum);
			launchIntent.putExtra("shiftboard.KEY_BOOT_PATTERN", bootParternNum);
		} else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP", false)
				|| DialogHelper.isStatus3000Range(noticeKindNum)){

			intent.removeExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP");
			int bootParternNum = intent.getIntExtra("shiftboard.KEY_BOOT_PATTERN", 0);
			launchIntent.putExtra("shiftboard.KEY_MOVE_TO_CREATE_GROUP", true);
			launchIntent.putExtra("shiftboard.KEY_SHOW_TO_CREATE_GROUP", showTypeNum);
			launchIntent.putExtra("shiftboard.KEY_BOOT_PATTERN", bootParternNum);

		} else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL", false)
				|| DialogHelper.isStatus4000Range(noticeKindNum)){
			intent.removeExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL");
			String roomId = intent.getStringExtra("keyRoomId");
			String typeFlag = intent.getStringExtra("keyTypeFlag");
			String roomName = intent.getStringExtra("keyRoomName");
			String storeName = intent.getStringExtra("keyStoreName");
			int bootParternNum = intent.getIntExtra("shiftboard.KEY_BOOT_PATTERN", 0);
			launchIntent.putExtra("shiftboard.KEY_MOVE_TO_MESSAGE_DETAIL", true);
			launchIntent.putExtra("shiftboard.KEY_BOOT_PATTERN", bootParternNum);
			launchIntent.putExtra("keyRoomId", roomId);
			launchIntent.putExtra("keyTypeFlag", typeFlag);
			launchIntent.putExtra("keyRoomName", roomName);
			launchIntent.putExtra("keyStoreName", storeName);

		} else if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_TAB_SETTING", false)){
				launchIntent.putExtra("shiftboard.KEY_MOVE_TO_TAB_SETTING", true);
				Parcelable jumpDto = intent.getParcelableExtra("shiftboard.KEY_TRANSITION");
				launchIntent.putExtra("shiftboard.KEY_TRANSITION", jumpDto);
		}
	}

	private boolean isSchemeProcessing() {
		// True only when the stored string is exactly "1".
		return PreferenceHelper.isPreferenceEqual(this, "KEY_SCHEME_PROCESSING", "1");
	}

	private boolean isLoadFromAlert() {
		return getIntent().getBooleanExtra("shiftboard.KEY_LOAD_FROM_ALERT", false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// アラート経由でなければ遅延実行する
		if (!isLoadFromAlert()) {
			if (handler == null) {
				handler = new Handler();
			}
			// The delay is 1000 ms for a QR startup and 2000 ms otherwise.
			handler.postDelayed(this, getSplashDelay());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (handler != null) {
			// Cancels the pending run; the next onResume posts it again with the full delay.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saved so a recreated instance still knows it owns the scheme flag.
		outState.putBoolean("shiftboard.KEY_SCHEME_SELF_PROCESSING", schemeSelfProcessing);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void run() {

		// When this returns true, routing stops here and no first-launch or navigation step runs.
		if (isHelperReady()) {
			return;
		}

		AppPreferences prefs = new AppPreferences(this);
		
		//データがない状態では初回起動したことにする
		if (prefs.firstLaunchFlag || prefs.firstLaunchTime == 0) {
			prefs.firstLaunchFlag = false;
			prefs.setFirstLaunchTimeNow();
			prefs.saveAll();
		}
		
		hideKeyboard();

		// A true result means a group-link request is in flight, and its callbacks finish the
		// splash.
		if (handleSchemeLink()) {
			return;
		}

		// A user who has finished the start guide goes to the main screen; anyone else gets the
		// tutorial.
		if (AppUtils.isStartGuideDone(this)) {
			launchIntent.putExtra("SSPSB-1895_INFO", "SplashActivity : run");
			startActivity(launchIntent);
		} else {
			startTutorial();
		}
	}

	/**
	 * True when a link handler (a deep link or the QR reader) started the splash: it passes the
	 * store number as an extra or the link as data.
	 */
	private boolean isLaunchedFromScheme() {
		return getIntent().hasExtra("shiftboard.KEY_SHOP_NUMBER") || getIntent().getData() != null;
	}

	private boolean isQrStartup() {
		// Requires both a network connection and a non-empty store number.
		return AppUtils.isNetworkReady(SplashActivity.this) && !TextUtils.isEmpty(shopNumber);
	}

	private boolean handleSchemeLink() {
		if (isLaunchedFromScheme()) {
			if (isQrStartup()) {
				// QR起動の場合はグループ連携を確認する
				schemeSelfProcessing = true;
				// The preference is written only when it does not already hold "1".
				if (!PreferenceHelper.isPreferenceEqual(this, "KEY_SCHEME_PROCESSING", "1")) {
					PreferenceHelper.putStringPreference(this, "KEY_SCHEME_PROCESSING", "1");
				}

				requestGroupLink(shopNumber);
				return true;
			}
		}

		return false;
	}

	private void requestGroupLink(final String shopNo) {
		// Sends the store number as the airStoreNo request parameter.
		final List params = Pairs.newBuilder()
				.add("airStoreNo", shopNo)
				.build();

		ApiRequests.requestLinkedGroupCheck(this, new FragmentApiTask.ResultListener<GroupLinkDto>() {
			@Override
			public void onSuccess(GroupLinkDto response) {
				// On success the result is saved when valid, then the splash finishes.
				saveQrStartup(response, shopNo);
			}

			@Override
			public void onError(int iResultCode, GroupLinkDto response) {
				handleGroupLinkResult(iResultCode, response);
			}

			@Override
			public void onCancelled() {
				// A cancelled request finishes the splash without saving anything.
				finishSplash();
			}
		}, params);
	}

	private void handleGroupLinkResult(final int iResultCode, final GroupLinkDto response) {
		// A response body means a server error dialog; a null body is treated as maintenance, and
		// that dialog's cancel also finishes.
		if (response != null) {
			DialogHelper.showErrorDialogWithListener(this, response, finishClickListener);
		} else { // メンテナンス
			DialogHelper.showSystemMaintenanceDialog(SplashActivity.this, iResultCode, finishClickListener, null, finishCancelListener);
		}
	}

	private void finishSplash() {
		// Opens the shift tab and closes the splash.
		ActivityUtil.startShiftTabWithInfo(this);
		finish();
	}

	private void startTutorial() {

		PreferenceHelper.putBooleanPreference(this, "KEY_ENABLE_SYNIC", true);

		Intent intent = new Intent(SplashActivity.this, BeforeLoginTopActivity.class);
		// The tutorial is started directly, not through launchIntent.
		intent.putExtra("shiftboard.KEY_ENABLE_SDS", true);
		
		// 遷移タイプ情報を継続する。
		if (getIntent().getBooleanExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", false)) {
			intent.putExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", true);
		}

		launchIntent.putExtra("SSPSB-1895_INFO", "SplashActivity : startTutorial");
		startActivity(intent);

		// QR判断のために保存
		if (!TextUtils.isEmpty(shopNumber)) {
			// The store number is saved for use after login without a group-link check.
			PreferenceHelper.putBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG", true);
			PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_STORE_NO", shopNumber);
		}

		finish();
	}

	private void saveQrStartup(GroupLinkDto response, String shopNo) {
		// State is saved only for status "000". linkFg "1" maps to SHOP_LIST and any other value
		// to SHOP_ID. Any other status saves nothing but still finishes.
		if ("000".equals(response.statusCd)) {
			PreferenceHelper.putBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG", true);
			PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_STORE_NO", shopNo);
			PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_SCREEN_TYPE",
					"1".equals(response.linkFg) ? "SHOP_LIST" : "SHOP_ID");
		}

		finishSplash();
	}

	private long getSplashDelay() {
		// The QR path waits 1 second and every other launch waits 2.
		return isQrStartup() ? 1000L : 2000L;
	}
}
