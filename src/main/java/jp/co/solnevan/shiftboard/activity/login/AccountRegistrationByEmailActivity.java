/*
 * Runs the screen where a new user registers an account with an email address and password, and
 * also forwards to email login when the launching intent asks for it. Pressing the register button
 * starts a chain of server calls: an email duplicate check, then account creation, then password
 * registration, with each step started from the previous step's success callback. Any failure or
 * cancellation along the way turns the register button back on. After success, or after returning
 * from login, the screen picks a follow-up screen from a stored action code. When the app was
 * started from a QR code, it first checks the store link, and the result decides where the user
 * goes next.
 */
package jp.co.solnevan.shiftboard.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Pairs;
import app.util.StringUtils;

import java.util.List;

import jp.co.solnevan.shiftboard.ExtraKey;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCheckFirstLoginOverlapResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.view.ErrorMessageView;

/**
 * メールアドレスアカウント登録画面.
 */
public class AccountRegistrationByEmailActivity extends BaseFragmentActivity
		implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	/** アイコンの状態：パスワード未入力 */
	private static final int ICON_STATE_NO_PASS_APPEARANCE = 1;
	/** アイコンの状態：非表示 */
	private static final int ICON_STATE_SHOW_PASSWORD = 2;
	/** アイコンの状態：表示 */
	private static final int ICON_STATE_HIDE_PASSWORD = 3;
	/** ダイアログ */
	private AlertDialog confirmDialog;
	/** パスワード表示アイコン */
	private ImageView passwordIcon;
	/** パスワードアイコンの状態 */
	private int passwordIconState;
	/** パスワードの非表示状態 */
	private boolean passwordHidden = true;
	/** 有効なパスワードの状態 */
	private boolean passwordValid = false;
	/** メールアドレス入力欄 */
	private EditText emailInput;
	/** パスワード入力欄 */
	private EditText passwordInput;
	/** パスワード入力欄の初期入力種別 */
	private int defaultInputType;
	/** 登録後の遷移種別 */
	private int nextAction;
	/** 登録ボタン */
	private Button submitButton;
	/** エラー */
	private ErrorMessageView errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_registration_by_email);
		// The rest of setup assumes this layout, since every findViewById below looks up an id in
		// it.
		refreshOnResume = true;
		// パスワード入力アイコンの設定
		passwordIcon = (ImageView) findViewById(R.id.account_regis_pass_icon);
		// パスワード未入力アイコン
		passwordIconState = ICON_STATE_NO_PASS_APPEARANCE;
		// アイコン状態を変更
		passwordIcon.setImageLevel(ICON_STATE_NO_PASS_APPEARANCE);
		// アイコンがクリックされた場合
		findViewById(R.id.account_regis_pass_icon_button).setOnClickListener(this);
		// メールアドレス入力欄の設定
		emailInput = (EditText) findViewById(R.id.account_regis_email);
		// 入力内容の変化を検出
		emailInput.addTextChangedListener(this);
		// フォーカスが変わった場合
		emailInput.setOnFocusChangeListener(this);
		// パスワード入力欄の設定
		passwordInput = (EditText) findViewById(R.id.account_regis_pass_new);
		// パスワードの変化を検出
		passwordInput.addTextChangedListener(passwordWatcher);
		// フォーカスが変わった場合
		passwordInput.setOnFocusChangeListener(this);
		// 完了キー押下時にキーボードを非表示にする
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Only the Done action is handled here; returning true consumes it, so the keyboard is
			// hidden without any default action running.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// hideKeyboard is called only while some view holds focus.
					if (getCurrentFocus() != null) {
						hideKeyboard();
					}
					return true;
				}
				return false;
			}
		});

		// 入力種別を保存
		defaultInputType = passwordInput.getInputType();
		// パスワード入力欄の入力制限を設定
		ViewHelper.setPasswordRegistrationFilter(passwordInput);
		// 登録ボタンの設定
		submitButton = (Button) findViewById(R.id.account_pager4_regis_by_email);
		// 登録ボタンクリック時の処理を登録
		submitButton.setOnClickListener(this);
		// 利用規約/プライバシーポリシーリンクの設定
		TextView privacyText = (TextView) findViewById(R.id.account_regis_privacy_policy);
		// Both links are underlined and routed to onClick, which opens the matching policy page.
		TextView termsText = (TextView) findViewById(R.id.account_regis_terms_of_service);
		// 下線を表示
		privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// リンクがclickされた場合
		privacyText.setOnClickListener(this);
		termsText.setOnClickListener(this);

		// エラー
		errorView = (ErrorMessageView) findViewById(R.id.account_regis_error);
		// 要求があればメールログイン画面へ遷移
		openLoginByEmailIfRequested();
	}

	@Override
	protected void onResume() {
		// The button state is recomputed on each resume because the fields may have been filled or
		// cleared while the screen was away.
		submitButton.setEnabled(isInputFilled());
		super.onResume();

		AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SFT_040.getLabel(), null);
	}

	/**
	 * パスワードの表示内容変更のハンドラ
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The icon leaves the no-password state only when the first character arrives, and the
		// show/hide choice follows passwordHidden. For example, typing into an empty field while
		// the password is hidden gives ICON_STATE_SHOW_PASSWORD. Later edits keep whatever state
		// the user picked, and clearing the field returns the icon to
		// ICON_STATE_NO_PASS_APPEARANCE.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 空文字のチェック
			if (StringUtils.isBlank(s)) {
				passwordIconState = ICON_STATE_NO_PASS_APPEARANCE;
			} else {
				// 入力状態を保存
				if (passwordIconState == ICON_STATE_NO_PASS_APPEARANCE) {
					if (passwordHidden) {
						passwordIconState = ICON_STATE_SHOW_PASSWORD;
					} else {
						passwordIconState = ICON_STATE_HIDE_PASSWORD;
					}
				}
			}
			// アイコンの状態を更新
			passwordIcon.setImageLevel(passwordIconState);
			submitButton.setEnabled(isInputFilled());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 両方の入力欄が入力済みの場合はtrue
	 * @return 結果
	 */
	private boolean isInputFilled() {
		// Values are trimmed, so a field holding only spaces counts as empty. For example, "  "
		// becomes "" and the register button stays disabled.
		String email = emailInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
	}

	/**
	 * 登録後の遷移処理
	 */
	private void proceedToNextStep(int nextAction) {
		// nextAction is kept in a field because the QR store-link check finishes asynchronously,
		// and its dialog listeners and saveStoreLinkType read it afterwards.
		this.nextAction = nextAction;
		// QRコードから起動した場合はお店連携を確認する
		final String storeNo = PreferenceHelper.getStringPreference(getApplicationContext(),
				"KEY_STARTUP_QRCODE_STORE_NO");
		final boolean isQrcode = PreferenceHelper.getBooleanWithDefault(getApplicationContext(), "KEY_STARTUP_QRCODE_FLG", false);
		// The QR path runs only when a store number is saved and the QR start flag is true;
		// otherwise navigation happens at once.
		if (!TextUtils.isEmpty(storeNo) && isQrcode) {
			linkStoreFromQrCode(storeNo);
		} else {
			// 遷移処理を実行する
			navigateAfterAction(this.nextAction);
		}
	}

	/**
	 * QRコード関連の設定を保持したままプリファレンスをリセットする
	 */
	private void restoreQrCodeSettings() {
		// QRコード関連の設定をリセット前に保持
		final boolean qrFlag = PreferenceHelper.getBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG");
		// Both QR values are read before the reset, because the reset would clear them along with
		// every other preference.
		final String storeNo = PreferenceHelper.getStringWithDefault(this, "KEY_STARTUP_QRCODE_STORE_NO", null);
		PreferenceHelper.resetPreferencesAndRefreshWidget(this);
		// QRコードで起動の設定を戻す
		if (qrFlag) {
			// The values are written back only when the QR flag was set, so a non-QR start leaves
			// them cleared after the reset.
			PreferenceHelper.putBooleanPreference(this, "KEY_STARTUP_QRCODE_FLG", true);
			PreferenceHelper.putStringPreference(this, "KEY_STARTUP_QRCODE_STORE_NO", storeNo);
		}
	}

	/** メールアドレス重複チェックのリスナ */
	private final FragmentApiTask.ResultListener<AccountCheckFirstLoginOverlapResponseDto> overlapCallback =
			new FragmentApiTask.ResultListener<AccountCheckFirstLoginOverlapResponseDto>() {
				// A duplicate email and an invalid password are both checked, so both errors can
				// show in one pass. Account creation starts only when neither is found.
				@Override
				public void onSuccess(AccountCheckFirstLoginOverlapResponseDto responseDto) {
					// 重複チェックエラー有無
					boolean error = false;
					// チェック結果がNGの場合
					if ("NG".equals(responseDto.checkResult)) {
						error = true;
						// メールアドレスエラー
						errorView.showError(getString(R.string.msg_input_error_mail_overlapping));
					}
					// パスワードチェック
					passwordValid = validatePassword(passwordInput.getText().toString().trim());
					// エラーがない場合、データ登録へ行く
					if (!error && passwordValid) {
						// QRコード関連情報を保持してプリファレンスをリセット
						restoreQrCodeSettings();
						// データ登録 API Call
						createAccount();
					} else {
						// The button was disabled in onClick, so every path that stops the chain
						// turns it back on.
						submitButton.setEnabled(true);
					}
				}

				@Override
				public void onError(int errorCode, AccountCheckFirstLoginOverlapResponseDto responseDto) {
					// A response body carries field errors, which are shown and logged. The
					// password is also checked again so that its error appears next to the
					// server's errors.
					if (responseDto != null) {
						// メールアドレスエラー
						errorView.showErrors(DialogHelper.extractMessages(responseDto.errors));

						// ログ送信
						AnalyticsTracker2.sendErrorEvents(responseDto.errors, ScreenCode.SB_SFT_040.getLabel(), NotificationEvent.DISPLAYED.getValue(),
								TrackingEvent2.ACCOUNT_REGISTRATION.getValue(), null);

						// パスワードチェックを実行
						validatePassword(passwordInput.getText().toString().trim());

					} else {
						DialogHelper.showSystemErrorDialog(AccountRegistrationByEmailActivity.this, errorCode);
					}
					// 登録ボタンを押下できるようにする
					submitButton.setEnabled(true);
				}

				@Override
				public void onCancelled() {
					// 登録ボタンを押下できるようにする
					submitButton.setEnabled(true);
				}
			};

	/** データ登録のリスナ */
	private final FragmentApiTask.ResultListener<AccountCreateDto> createAccountCallback =
			new FragmentApiTask.ResultListener<AccountCreateDto>() {
				// The user id and the encoded access token are saved before password registration,
				// which is the next call in the chain.
				@Override
				public void onSuccess(AccountCreateDto responseDto) {
					// SFTID
					PreferenceHelper.putStringPreference(AccountRegistrationByEmailActivity.this,
							"SFT_USER_ID", responseDto.sftUserId);
					// アクセストークン
					PreferenceHelper.putStringPreference(AccountRegistrationByEmailActivity.this,
							"SFT_ACCESS_TOKEN",
							DialogHelper.encodeStoredValue(responseDto.sftAccessToken));
					// パスワード登録
					registerPassword();
				}

				@Override
				public void onError(int errorCode, AccountCreateDto responseDto) {
					// A non-null body means the server rejected the request, so its message dialog
					// is shown; a null body gets the generic system error dialog with the code.
					if (responseDto != null) {
						// SFTユーザ作成失敗
						DialogHelper.showDefaultErrorDialog(AccountRegistrationByEmailActivity.this, responseDto);
					} else {
						DialogHelper.showSystemErrorDialog(AccountRegistrationByEmailActivity.this, errorCode);
					}
					// ボタンを有効にする
					submitButton.setEnabled(true);
				}

				@Override
				public void onCancelled() {
					// ボタンを有効にする
					submitButton.setEnabled(true);
				}
			};

	/** パスワード登録のリスナ */
	private final FragmentApiTask.ResultListener<ResponseDto> registerCallback =
			new FragmentApiTask.ResultListener<ResponseDto>() {
				// Last success step of registration: it sends tracking, sets the sync flag,
				// navigates with action 0 (the sync screen, or the QR store check first), then
				// sets the tutorial and onboarding preference flags.
				@Override
				public void onSuccess(ResponseDto responseDto) {
					// Adjust用の計測ログを送信
					AdjustTracker.trackEvent(
							"ld0db1", PreferenceHelper.getStringPreference(getApplicationContext(),
							"SFT_USER_ID"));

					// イベント取得フラグ オン
					PreferenceHelper.putBooleanPreference(
							AccountRegistrationByEmailActivity.this, "KEY_NEED_SYNC_FLAG", true);
					// 遷移処理
					proceedToNextStep(0);
					// チュートリアル 表示フラグを ON
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL1", true);
					// チュートリアル 表示フラグを ON
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_1", true);
					// チュートリアル 表示フラグを ON
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL3", true);
					// グループ作成のチュートリアル表示ON
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL_GROUP_CREATION", true);
					// メール登録完了イベント送信
					AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_040.getLabel(), TrackingEvent.ACCOUNT_REGISTRATION.getValue(),
							NotificationEvent.TOUCH.getValue(), TrackingEvent2.EMAIL.getValue(), null);
					// This flag and the tab tutorial value are set together with the other
					// first-run preferences after registration succeeds.
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "MIGHT_SHOW_DIALOG", true);
					PreferenceHelper.putIntPreference(getApplicationContext(), "JQ_TAB_TUTORIAL", 1);
					// シフト共有新機能のチュートリアル
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2", false);
					// Adjust用のフラグ(シフト登録完了)
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "ADJUST_LOG_CREATE_FIRST_SHIFT", true);
				}

				@Override
				public void onError(int errorCode, ResponseDto responseDto) {
					// Status "101" brings per-field error messages; any other status shows the
					// response's single message.
					if (responseDto != null) {
						// 入力エラーの場合は項目ごとのエラーメッセージを表示
						if ("101".equals(responseDto.statusCd)) {
							errorView.showErrors(DialogHelper.extractMessages(responseDto.errors));

							// ログ送信
							AnalyticsTracker2.sendErrorEvents(responseDto.errors, ScreenCode.SB_SFT_040.getLabel(), NotificationEvent.DISPLAYED.getValue(),
									TrackingEvent2.ACCOUNT_REGISTRATION.getValue(), null);
						} else {
							errorView.showError(responseDto.msg);
						}
					} else {
						// レスポンスがnullの場合は呼び出しエラーと見なす
						DialogHelper.showSystemErrorDialog(AccountRegistrationByEmailActivity.this, errorCode);
					}
					// 登録ボタンを押下できるようにする
					submitButton.setEnabled(true);
				}

				@Override
				public void onCancelled() {
					// 登録ボタンを押下できるようにする
					submitButton.setEnabled(true);
				}
			};

	/**
	 * 登録ボタン押下
	 */
	private void submitRegistration() {
		// Clearing the error view first means only the errors from this attempt are displayed.
		hideKeyboard();
		// エラーを初期化
		errorView.setError("");
		// 重複チェック実行
		checkEmailOverlap();
	}

	/**
	 * メールアドレス重複チェック実行
	 */
	private void checkEmailOverlap() {
		// 引数を設定してAPIを呼び出し
		final List overlapParams = Pairs.newBuilder()
				.add(ExtraKey.ITEM_KIND.getKey(), "2")
				.add(ExtraKey.INPUT_VALUE.getKey(), emailInput.getText().toString().trim()).build();
		// The request sends item kind "2" and the trimmed email, and the result arrives in
		// overlapCallback.
		ApiRequests.requestFirstLoginOverlap(AccountRegistrationByEmailActivity.this, overlapParams, overlapCallback);
	}

	/**
	 * QRコードから起動した場合のお店連携確認
	 */
	private void linkStoreFromQrCode(final String storeNo) {
		// 引数を設定してAPIを呼び出し
		final List params = Pairs.newBuilder().add("airStoreNo", storeNo).build();
		// Success saves the link type and then navigates; an error shows a dialog whose OK or
		// cancel also navigates; cancellation closes the screen without navigating.
		ApiRequests.requestLinkedGroupCheck(AccountRegistrationByEmailActivity.this, new FragmentApiTask.ResultListener<GroupLinkDto>() {
			@Override
			public void onSuccess(GroupLinkDto entity) {
				saveStoreLinkType(entity);
			}

			@Override
			public void onError(int errorCode, GroupLinkDto dto) {
				handleStoreLinkResult(errorCode, dto);
			}

			@Override
			public void onCancelled() {
				// 画面を終了する
				finish();
			}
		}, params);
	}

	/**
	 * データ登録実行
	 */
	private void createAccount() {
		// 端末ID、OS区分
		List params = Pairs.newBuilder()
				.add("deviceId", PreferenceHelper.getInstallId(this))
				.add("osKind", "2").build();
		// データ登録
		ApiRequests.requestCreateSftId(this, createAccountCallback, true, params);
	}

	/**
	 * パスワード登録実行
	 */
	private void registerPassword() {
		// プロセス区分「1」
		List params = Pairs.newBuilder()
				.add("prcessKind", "1")
				.add("mailAddr", emailInput.getText().toString().trim())
				.add("newPassword", ViewHelper.getTrimmedText(passwordInput)).build();
		// パスワード登録 API Call
		ApiRequests.requestAccountModify(this, registerCallback, params);
	}

	/**
	 * お店連携情報の取得エラー時の処理
	 */
	private void handleStoreLinkResult(int errorCode, GroupLinkDto entity) {
		// With a response body the server's dialog is shown, otherwise a maintenance dialog. Both
		// go through okListener and cancelListener, so nextAction is carried out either way.
		if (entity != null) {
			DialogHelper.showResponseDialog(this, entity, okListener, cancelListener);
		} else {
			DialogHelper.showSystemMaintenanceDialog(AccountRegistrationByEmailActivity.this, errorCode,
					okListener, null, cancelListener);
		}
	}

	/**
	 * パスワードが有効かチェック
	 * @param password チェック対象のパスワード
	 */
	private boolean validatePassword(String password) {
		// An empty error list means the password passed. Otherwise each code is handled in turn
		// and the method returns false even if no message was shown, for example when the only
		// code is 102.
		List<Integer> errorCodes = AppUtils.validatePassword(password);
		if (errorCodes.isEmpty()) {
			return true;
		}
		for (Integer errorCode : errorCodes) {
			// 必須エラー、エラーメッセージを表示しない
			if (errorCode == 102) {
				// Code 102 is only logged, because the register button cannot be pressed while the
				// field is empty.
				DebugDump.logWarning(getClass(), "[checkPassword] ERROR_PASSWORD_EMPTY");
			}
			// 不正文字数
			if (errorCode == 104) {
				// Codes 104, 100 and 101 each show a message and send their own tracking event, so
				// a password can trigger more than one of them.
				errorView.showError(getString(R.string.msg_input_error_pass_invalid_length));
				AnalyticsTracker2.sendEventWithMap(
						ScreenCode.SB_SFT_040.getLabel(),
						TrackingEvent.PASSWORD_ERROR_FOR_LENGTH.getValue(),
						NotificationEvent.DISPLAYED.getValue(),
						TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
						null
				);
			}
			// 不正な文字
			if (errorCode == 100) {
				errorView.showError(getString(R.string.msg_input_error_pass_invalid));
				AnalyticsTracker2.sendEventWithMap(
						ScreenCode.SB_SFT_040.getLabel(),
						TrackingEvent.PASSWORD_ERROR_FOR_INVALID_CHAR_AND_CHAR_TYPES.getValue(),
						NotificationEvent.DISPLAYED.getValue(),
						TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
						null
				);
			}
			// 文字列フォーマット
			if (errorCode == 101) {
				errorView.showError(getString(R.string.msg_input_error_pass_ng_format));
				AnalyticsTracker2.sendEventWithMap(
						ScreenCode.SB_SFT_040.getLabel(),
						TrackingEvent.PASSWORD_ERROR_FOR_CHAR_TYPES.getValue(),
						NotificationEvent.DISPLAYED.getValue(),
						TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
						null
				);
			}
		}
		return false;
	}

	/**
	 * 要求があればメールログイン画面へ遷移
	 */
	private void openLoginByEmailIfRequested() {
		// インテントを取得
		Intent intent = getIntent();
		// Without an intent, nothing is forwarded and the registration form stays on screen.
		if (intent == null) return;

		// 渡された情報を取得
		if (intent.getBooleanExtra("shiftboard.KEY_MOVE_TO_MAIL_LOGIN", false)) {
			// メールログイン画面へ
			Intent activity = new Intent(this, LoginByEmailActivity.class);
			// Request code 15 is matched in onActivityResult, where a successful login leads to
			// the main screen through action 1.
			startActivityForResult(activity, 15);
		}
	}

	/** ImageView上でタッチ、Buttonなどを押下した時 */
	@Override
	public void onClick(View view) {
		// フォーカスを外す
		findViewById(R.id.account_layout).requestFocus();
		// Focus is moved to the root layout first, so neither input field keeps focus after a
		// click.
		switch (view.getId()) {
		// 登録ボタンが押された場合
		case R.id.account_pager4_regis_by_email:
			// The button is disabled before the chain starts, so repeated taps cannot send
			// duplicate requests; each failure callback turns it back on.
			submitButton.setEnabled(false);
			submitRegistration();
			break;
		// パスワード表示アイコンが押された場合
		case R.id.account_regis_pass_icon_button:
			// The icon toggles between the show and hide states; in the no-password state a tap
			// does nothing.
			switch (passwordIconState) {
			case ICON_STATE_SHOW_PASSWORD:
				passwordIconState = ICON_STATE_HIDE_PASSWORD;
				passwordIcon.setImageLevel(passwordIconState);
				// The cursor position is read before the input type changes and put back
				// afterwards, which keeps the cursor where the user left it.
				int selectionStart = passwordInput.getSelectionEnd();
				// The visibility variation is ORed onto the type saved in onCreate, so the other
				// flags of the original type stay in place.
				passwordInput.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				if (selectionStart > 0) {
					passwordInput.setSelection(selectionStart);
				}
				passwordHidden = false;
				AnalyticsTracker2.sendEventWithMap(
						ScreenCode.SB_SFT_040.getLabel(),
						TrackingEvent.DISPLAY_PASSWORD.getValue(),
						NotificationEvent.TOUCH.getValue(),
						TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
						null
				);
				break;
			// Mirrors the branch above: the text is masked again, passwordHidden becomes true, and
			// the hide event is sent.
			case ICON_STATE_HIDE_PASSWORD:
				passwordIconState = ICON_STATE_SHOW_PASSWORD;
				passwordIcon.setImageLevel(passwordIconState);
				int selectionEnd = passwordInput.getSelectionEnd();
				passwordInput.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if (selectionEnd > 0) {
					passwordInput.setSelection(selectionEnd);
				}
				passwordHidden = true;
				AnalyticsTracker2.sendEventWithMap(
						ScreenCode.SB_SFT_040.getLabel(),
						TrackingEvent.HIDDEN_PASSWORD.getValue(),
						NotificationEvent.TOUCH.getValue(),
						TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
						null
				);
				break;
			default:
				// アイコンが押されても何もしない
				break;
			}
			break;
		case R.id.account_regis_privacy_policy:
			// プライバシーポリシーへ遷移
			PolicyLinks.openPrivacyPolicy(this);
			break;
		case R.id.account_regis_terms_of_service:
			// 利用規約へ遷移
			PolicyLinks.openTerms(this);
			break;
		default:
			break;
		}
	}

	/**
	 * ダイアログのOK押下時処理
	 */
	private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Whether the dialog is confirmed or cancelled, the screen moves on using the
			// nextAction stored earlier.
			navigateAfterAction(nextAction);
		}
	};

	/**
	 * キャンセル時処理
	 */
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			navigateAfterAction(nextAction);
		}
	};

	/**
	 * 遷移種別に応じて画面遷移する
	 * @param actionId 遷移種別
	 */
	private void navigateAfterAction(int actionId) {
		// Action 0 opens the sync screen, 1 the main screen and 3 the start screen. Any other
		// value, such as 2, does nothing and the user stays here.
		switch (actionId) {
			case 0:
				openSynchronizeScreen();
				break;
			case 1:
				openMainScreen();
				break;
			case 3:
				openStartScreen();
				break;
			default:
				break;
		}
	}

	/**
	 * メイン画面を表示する
	 */
	private void openMainScreen() {
		// Named for the main screen, this opens the shift top through
		// ActivityUtil.startShiftTopFinishAll.
		ActivityUtil.startShiftTopFinishAll(this);
	}

	/**
	 * シフトタブ画面へ遷移
	 */
	private void openStartScreen() {
		// The shift tab screen is started and this screen is closed.
		Intent intent = ActivityUtil.shiftTabIntent(this);
		startActivity(intent);
		finish();
	}

	/**
	 * 同期画面を表示する
	 */
	private void openSynchronizeScreen() {
		// The sync screen and the shift top are both started, then RESULT_OK with the original
		// intent is returned to the caller before this screen closes.
		Intent intent = new Intent(this, SynchronizeShiftActivity.class);
		startActivity(intent);
		ActivityUtil.startShiftTopFinishAll(this);

		// 画面を終了する
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * QR読み取り時にお店連携情報を保存する処理
	 */
	private void saveStoreLinkType(GroupLinkDto response) {
		// ステータスフラグを判別
		if ("000".equals(response.statusCd)) {
			// QRコード起動時の表示画面種別を保存する
			PreferenceHelper.putStringPreference(getApplicationContext(), "KEY_STARTUP_QRCODE_SCREEN_TYPE",
					"1".equals(response.linkFg) ?
							"SHOP_LIST" : "SHOP_ID");
		}
		// 遷移処理を実行する
		navigateAfterAction(nextAction);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 15 continues to the main screen only when login succeeded. Code 14 with RESULT_OK
		// clears the sync flag, sets the group-creation tutorial flag and opens the top screen.
		// Code 10 goes on with action 3 whatever the result code was.
		switch (requestCode) {
			// メールログイン画面から復帰
			case 15:
				// ログイン成功時
				if (resultCode == RESULT_OK) {
					proceedToNextStep(1);
				}
				break;
			case 14:
				if (resultCode == RESULT_OK) {
					PreferenceHelper.putBooleanPreference(this, "KEY_NEED_SYNC_FLAG", false);
					PreferenceHelper.putBooleanPreference(getApplicationContext(), "KEY_TUTORIAL_GROUP_CREATION", true);
					// TOPに遷移させる
					ActivityUtil.startShiftTopFinishAll(this);
				}
				break;
			case 10:
				proceedToNextStep(3);
				break;
			default:
				break;
		}
	}

	/** フォーカス取得時の処理 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// フォーカスが外れたときは何もしない
		if (!hasFocus) return;

		// 入力欄
		String event = null;
		// Only focus gained on the email or password field sends a tracking event; any other view
		// leaves event null and nothing is sent.
		switch (v.getId()) {
			case R.id.account_regis_email:
				event = TrackingEvent.INPUT_EMAIL.getValue();
				break;
			case R.id.account_regis_pass_new:
				event = TrackingEvent.INPUT_PASSWORD.getValue();
				break;
			default:
				break;
		}
		// イベント指定ありの場合のみ送信
		if (!TextUtils.isEmpty(event)) {
			AnalyticsTracker2.sendEventWithMap(
					ScreenCode.SB_SFT_040.getLabel(),
					event,
					NotificationEvent.TOUCH.getValue(),
					TrackingEvent2.ACCOUNT_REGISTRATION.getValue(),
					null
			);
		}
	}

	@Override
	public void onDestroy() {
		// The field is cleared only while the dialog is showing, and it is not dismissed here.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Edits to the email field come here; edits to the password field are handled by
	 * passwordWatcher, which also refreshes the button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 変更のたびにボタンの状態を確認
		submitButton.setEnabled(isInputFilled());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * バックキー押下時処理
	 * 「戻る」を行ったことを送信
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen without running any follow-up navigation, sends the back event,
		// and returns true so no default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			AnalyticsTracker2.sendEventWithMap(
					ScreenCode.SB_SFT_040.getLabel(),
					TrackingEvent.BACKTO.getValue(),
					NotificationEvent.TOUCH.getValue(),
					null,
					null
			);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
