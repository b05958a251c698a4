/*
 * Shows the start screen for users who are not logged in: a looping background video, a register
 * button and a login button. onCreate may jump to email registration when the QR startup flag is
 * set, or to email login when the intent asks for it. It also clears the calendar-related
 * preferences if calendar read permission is missing. After an OK login result (request code 15),
 * a QR store number, if present, is checked with the group-link API and the resulting screen type
 * is saved. Every outcome except cancellation ends in proceedToNextScreen. onStart runs a version
 * check only when the intent enabled it.
 */
package jp.co.solnevan.shiftboard.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.view.BarrageGuardButton;
import jp.co.solnevan.shiftboard.view.CustomVideoView;
import app.key.VersionChecker;

/** ログイン前のトップ画面 */
public class BeforeLoginTopActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Read from the intent extras in onCreate and checked in onStart to decide whether to run
	 * VersionChecker.
	 */
	private boolean sdsEnabled;
	private AlertDialog dialog;
	private CustomVideoView videoView;
	/**
	 * Posts the delayed restart that removes the video's placeholder background.
	 */
	private Handler handler = new Handler();

	/**
	 * A click on the error dialog and a cancel of it both continue to the shift top screen, so a
	 * failed group check does not block the user.
	 */
	private final DialogInterface.OnClickListener dialogClickListener
			= new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			proceedToNextScreen();
		}
	};

	private final DialogInterface.OnCancelListener dialogCancelListener
			= new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(final DialogInterface dialog) {
			proceedToNextScreen();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_login_top);
		refreshOnResume = true;

		Bundle bundle = getIntent().getExtras();
		// With no extras, sdsEnabled keeps its default of false, and no version check runs.
		if (null != bundle) {
			sdsEnabled = bundle.getBoolean(
					"shiftboard.KEY_ENABLE_SDS", false);
		}
		//QRコードのQR起動フラグをチェックする。
		if (PreferenceHelper.getBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG")) {
			//QR起動フラグによって遷移する
			Intent i = new Intent(BeforeLoginTopActivity.this, AccountRegistrationByEmailActivity.class);
			// This start does not wait for a result, so the top screen's own onActivityResult is
			// never called for it.
			i.putExtra("screenName", ScreenCode.SB_SFT_039.getLabel());
			startActivity(i);
		}

		BarrageGuardButton registerButton = (BarrageGuardButton) findViewById(R.id.btn_to_account_registration);
		TextView loginButton = (TextView) findViewById(R.id.btn_to_login);

		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// Without calendar read permission, the sync, read and display calendar flags are all
		// turned off so later screens do not try to use the calendar.
		if (!DialogHelper.hasPermission(this, android.Manifest.permission.READ_CALENDAR)) {
			PreferenceHelper.putBooleanPreference(this,
					"KEY_ENABLE_SYNIC", false);
			PreferenceHelper.putBooleanPreference(this,
					"KEY_READ_CALENDAR", false);
			PreferenceHelper.putBooleanPreference(this,
					"KEY_DISP_CALENDAR", false);
		}

		checkMailLoginRequest();
	}

	@Override
	public void onDestroy() {

		if (dialog != null && dialog.isShowing()) {
			dialog = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The video is set up again on every resume, so it restarts with the placeholder image
		// each time the screen returns.
		setupVideo();
		playVideoLoop();

		AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SFT_039.getLabel(), null);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK login result is acted on; the registration request code 14 is not handled
		// here.
		if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				checkStartupQrCode();
			}
		}
	}

	/** QR起動の処理 */
	private void checkStartupQrCode() {

		final String storeNo = PreferenceHelper.getStringPreference(getApplicationContext(),
				"KEY_STARTUP_QRCODE_STORE_NO");
		// A missing flag counts as false, so the group check runs only when the flag is true and a
		// store number is stored.
		final boolean startupStoreNo = PreferenceHelper.getBooleanWithDefault(getApplicationContext(),
				"KEY_STARTUP_QRCODE_FLG", false);

		//storeNoのチェック
		if (TextUtils.isEmpty(storeNo) || !startupStoreNo) {
			proceedToNextScreen();
		} else {
			requestGroupLink(storeNo);
		}
	}

	/**
	 * QRコードの店舗No.からグループ紐付きかチェックする
	 * @param storeNo 店舗No
	 */
	private void requestGroupLink(final String storeNo) {

		final List params = Pairs.newBuilder()
				.add("airStoreNo", storeNo)
				.build();

		ApiRequests.requestLinkedGroupCheck(this,
				new FragmentApiTask.ResultListener<GroupLinkDto>() {

					@Override
					public void onError(final int statuscd, final GroupLinkDto result) {
						handleGroupLinkResponse(statuscd, result);
					}

					@Override
					public void onSuccess(final GroupLinkDto result) {
						saveStartupScreenType(result);
					}

					@Override
					public void onCancelled() {
						// A cancelled check closes this screen instead of moving on.
						finish();
					}
				}, params);
	}

	/**
	 * QR起動時の画面種別を保存する
	 * @param response response
	 */
	private void saveStartupScreenType(final GroupLinkDto response) {
		// The screen type is saved only for status "000": linkFg "1" gives SHOP_LIST and any other
		// value gives SHOP_ID. Other statuses move on without saving.
		if ("000".equals(response.statusCd)) {
			final String screenType = "1".equals(response.linkFg)
					? "SHOP_LIST"
					: "SHOP_ID";

			PreferenceHelper.putStringPreference(getApplicationContext(),
					"KEY_STARTUP_QRCODE_SCREEN_TYPE", screenType);
		}

		proceedToNextScreen();
	}

	/**
	 * グループの紐づけチェック時のエラー処理
	 * @param statuscd ステータスコード
	 * @param response response
	 */
	private void handleGroupLinkResponse(final int statuscd, final GroupLinkDto response) {
		//QR起動のエラーレスポンス処理
		if (response != null) {
			// A response body gets a response dialog; a missing body gets a maintenance dialog
			// with the status code. Both use the listeners that move on to the next screen.
			DialogHelper.showResponseDialog(this, response,
					dialogClickListener, dialogCancelListener);
		} else {
			DialogHelper.showSystemMaintenanceDialog(this, statuscd,
					dialogClickListener, null, dialogCancelListener);
		}
	}

	/** メールログインの要求があればメールログイン画面へ遷移する */
	private void checkMailLoginRequest() {

		if (getIntent() == null) {
			return;
		}

		// The login screen is started for result with code 15, so a successful login there goes
		// through the same QR check as a tap on the login button.
		final boolean loginRequest = getIntent().getBooleanExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", false);
		if (loginRequest) {
			startActivityForResult(new Intent(this, LoginByEmailActivity.class), 15);
		}
	}

	/** 動画をループ再生する */
	private void playVideoLoop() {
		videoView.start();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {
				// Once the video is prepared, playback is paused and rewound. After a 300 ms delay
				// the background is made transparent and playback starts from the beginning, so
				// the placeholder image stays visible until the first frame can show.
				videoView.pause();
				videoView.seekTo(0);
				// 少し待ってから背景を透明にして再生を始める
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						videoView.setBackgroundColor(Color.TRANSPARENT);
						videoView.start();
					}
				}, 300L);

			}
		});

	}

	private void setupVideo() {
		videoView = (CustomVideoView) findViewById(R.id.top_animation);
		//再生開始までは背景画像を表示する
		videoView.setBackgroundResource(R.drawable.top_animation);
		//動画の再生

		final String uri = "android.resource://" + getPackageName() + "/2131689480";
		videoView.setVideoURI(Uri.parse(uri));

		final int wideth = getScreenSize(BeforeLoginTopActivity.this).x;
		// The video area is 1.25 times the screen width; for example, a width of 1080 px gives a
		// height of 1350 px.
		final int height = (int) (wideth * 1.25);

		videoView.setVideoSize(wideth, height);
		videoView.setDrawingCacheEnabled(true);

		//LinearLayout のレイアウト Heightをセットする。
		final LinearLayout layout = (LinearLayout) findViewById(R.id.activity_before_login_button_layout);
		final int windowHeight = getScreenSize(BeforeLoginTopActivity.this).y;
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// The buttons get the height left under the video, but never less than 175 dp. Example:
		// 1920 − 1350 = 570 px, which is kept if 175 dp converts to fewer pixels.
		final int buttonLayoutHeight = windowHeight - height;
		//ボタンエリアの高さをセットする
		params.height = buttonLayoutHeight < DisplayUtil.dpToPx(BeforeLoginTopActivity.this, 175) ?
				DisplayUtil.dpToPx(BeforeLoginTopActivity.this, 175) : buttonLayoutHeight;
		layout.setLayoutParams(params);

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_to_account_registration:
			Intent i = new Intent(this, AccountRegistrationByEmailActivity.class);
			ScreenCode scode = ScreenCode.SB_SFT_039;
			i.putExtra("screenName", scode.getLabel());
			// Only the login request code has handling in onActivityResult, so code 14 only
			// identifies the request.
			startActivityForResult(i, 14);
			AnalyticsTracker2.sendEventWithMap(scode.getLabel(),
					TrackingEvent.GO_TO_REGISTRATION.getValue(),
					NotificationEvent.TOUCH.getValue(), null, null);

			break;
		case R.id.btn_to_login:
			Intent i2 = new Intent(this, LoginByEmailActivity.class);
			i2.putExtra("screenName", ScreenCode.SB_SFT_004.getLabel());
			startActivityForResult(i2, 15);
			AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_039.getLabel(),
					TrackingEvent.GO_TO_LOGIN.getValue(),
					NotificationEvent.TOUCH.getValue(), null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 画面遷移する
	 */
	private void proceedToNextScreen() {
		ActivityUtil.startShiftTopFinishAll(BeforeLoginTopActivity.this);
	}

	/**
	 * スクリーンサイズを取得する
	 * @param activity Activity
	 * @return 画面サイズ
	 */
	private Point getScreenSize(final Activity activity) {
		final Display disp = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		disp.getSize(point);
		// Returns the default display's size in pixels as reported by Display.getSize; x is used
		// as the width and y as the height.
		return point;
	}

	@Override protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, as long as the intent enabled it.
		if (sdsEnabled) {
			VersionChecker.checkVersion(this);
		}
	}
}
