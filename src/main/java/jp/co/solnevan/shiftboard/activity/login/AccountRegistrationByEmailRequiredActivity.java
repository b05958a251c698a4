/*
 * Collects an email address and a new password, then registers them against an account, creating
 * that account first when none is stored. The next button is enabled only while both trimmed
 * fields are non-empty. Pressing it calls next(), which either sends the account-modify request
 * directly when a stored user id and access token both exist, or resets preferences and requests a
 * new id and token. saveSftAccount stores the new id and token and then chains into the modify
 * request. A successful modify sets sync and tutorial flags, opens the shift synchronisation and
 * shift top screens, and finishes. A tap on the eye icon switches the password field between
 * hidden and visible input types, tracked by passwordImageLevel.
 */
package jp.co.solnevan.shiftboard.activity.login;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.analytics.AdjustTracker;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.view.BarrageGuardButton;
import jp.co.solnevan.shiftboard.view.ErrorMessageView;

public class AccountRegistrationByEmailRequiredActivity extends
		BaseFragmentActivity implements android.view.View.OnClickListener,
		TextWatcher {

	private EditText mailAddrEdit;
	private EditText newPasswordEdit;
	private BarrageGuardButton nextButton;
	private ErrorMessageView error;

	/**
	 * Input type of the password field as set by the layout; both the show and hide toggles OR a
	 * variation onto this base value.
	 */
	private int defaultInputType;
	private ImageView passwordDispImage;
	private View passwordBtn;

	/**
	 * True while the password is hidden. It is kept when the field is emptied so that typing again
	 * brings back the last chosen visibility.
	 */
	private boolean isPasswordChecked = true;
	/**
	 * Icon state: 1 means the field is empty, 2 means hidden, 3 means shown. onClick acts only on
	 * 2 and 3.
	 */
	private int passwordImageLevel;

	/**
	 * Reused buffer for the registration error text; requestModifyForm clears it before each
	 * request so messages from earlier attempts do not pile up.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_registration_by_email_required);

		error = (ErrorMessageView) findViewById(R.id.account_regis_error);
		error.setColorType(false);

		mailAddrEdit = (EditText) findViewById(R.id.account_regis_email);
		newPasswordEdit = (EditText) findViewById(R.id.account_regis_pass_new);

		// Read once, before any toggle changes the field, so that repeated show/hide cycles always
		// start from the original type.
		defaultInputType = newPasswordEdit.getInputType();

		//新しいPASSWORDのアイコンを初期化する
		passwordDispImage = (ImageView) findViewById(R.id.account_regis_pass_icon);
		// The password field starts empty, so the icon starts at the inactive level 1.
		passwordImageLevel = 1;
		passwordDispImage.setImageLevel(passwordImageLevel);
		passwordBtn = findViewById(R.id.account_regis_pass_icon_button);
		passwordBtn.setOnClickListener(this);

		nextButton = (BarrageGuardButton) findViewById(R.id.account_regis_next);

		mailAddrEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {

				// Emptying the field always drops back to level 1. The first character typed after
				// that picks 2 or 3 from isPasswordChecked, while further edits keep the current
				// level. Example: with the password shown (level 3), clearing it gives 1, and
				// typing "a" gives 3 again.
				if (TextUtils.isEmpty(s)) {
					passwordImageLevel = 1;
				} else if (passwordImageLevel == 1) {
					if (isPasswordChecked) {
						passwordImageLevel = 2;
					} else {
						passwordImageLevel = 3;
					}
				}

				passwordDispImage.setImageLevel(passwordImageLevel);

				// The email field has its own watcher (this activity), so both fields recheck the
				// same condition on every edit.
				nextButton.setEnabled(isFilled());
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after) {
			}
		});

		newPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// The Done key acts like a press of next only when both fields hold raw, untrimmed
				// text.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!TextUtils.isEmpty(mailAddrEdit.getText()) && !TextUtils.isEmpty(newPasswordEdit.getText())) {
						nextButton.callOnClick();
					}
					// Done is always consumed, even when nothing was sent, so the default IME
					// action does not run.
					return true;
				}
				return false;
			}
		});

		ViewHelper.setPasswordFilter(newPasswordEdit);

		nextButton.setOnClickListener(this);

		final TextView privacytext = (TextView) findViewById(R.id.account_regis_privacy_policy);
		final TextView termstext = (TextView) findViewById(R.id.account_regis_terms_of_service);
		privacytext.setOnClickListener(this);
		termstext.setOnClickListener(this);

		privacytext.setPaintFlags(privacytext.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		termstext.setPaintFlags(termstext.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	protected void onResume() {
		// Re-evaluated on every resume because the field text may have been restored without a
		// change event reaching the watchers.
		nextButton.setEnabled(isFilled());
		super.onResume();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// When a child started with request code 14 returns OK, its data is passed on to this
		// activity's own caller and the screen closes.
		if (resultCode == RESULT_OK && requestCode == 14) {
			setResult(RESULT_OK, data);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.account_regis_next:
			next();
			break;
		case R.id.account_regis_pass_icon_button:
			// Level 1 has no case here, so a tap on the icon does nothing while the password is
			// empty.
			switch (passwordImageLevel) {
			case 2: // 非表示中
				showNewPassword();
				break;
			case 3: // 表示中
				hideNewPassword();
				break;
			}
			break;
		case R.id.account_regis_privacy_policy:
			PolicyLinks.openPrivacyPolicy(this);
			break;
		case R.id.account_regis_terms_of_service:
			PolicyLinks.openTerms(this);
			break;
		default:
			break;
		}
	}

	private boolean isFilled() {
		// Whitespace-only input counts as empty because both values are trimmed first.
		return !TextUtils.isEmpty(ViewHelper.getTrimmedText(mailAddrEdit))
				&& !TextUtils.isEmpty(ViewHelper.getTrimmedText(newPasswordEdit));
	}

	/** 次へボタンを押下 */
	private void next() {
		hideKeyboard();
		error.setVisibility(View.GONE);

		// Both the user id and the access token must be stored to skip account creation; if either
		// is missing, a new account is created.
		if (PreferenceHelper.getStringPreference(getApplicationContext(),
				"SFT_USER_ID") != null
				&& PreferenceHelper.getStringPreference(getApplicationContext(),
						"SFT_ACCESS_TOKEN") != null) {
			requestModifyForm();
		} else {
			// アプリ情報のクリア
			PreferenceHelper.resetPreferencesAndRefreshWidget(getApplicationContext());

			// Preferences have just been reset, so the create request and the values saved
			// afterwards start from a cleared state.
			requestCreate();
		}

	}

	/**
	 * A create error with a body shows a default error dialog, and one without a body shows a
	 * system error dialog with the status code. Success stores the credentials and continues to
	 * the modify request.
	 */
	private final FragmentApiTask.ResultListener<AccountCreateDto> accountCreateResultListener = new FragmentApiTask.ResultListener<AccountCreateDto>() {
		@Override
		public void onError(final int statuscd, final AccountCreateDto result) {
			handleAccountCreateResponse(statuscd, result);
		}

		@Override
		public void onSuccess(final AccountCreateDto result) {
			saveSftAccount(result);
		}

		@Override
		public void onCancelled() {
		}
	};

	/** ユーザーIDとアクセストークンを作成 */
	private void requestCreate() {

		// The create request sends the install id as deviceId, together with a fixed osKind value.
		final List params = Pairs.newBuilder()
				.add("deviceId", PreferenceHelper.getInstallId(getApplicationContext()))
				.add("osKind", "2")
				.build();

		ApiRequests.requestCreateSftId(this, accountCreateResultListener, true, params);
	}

	/** ユーザーIDとアクセストークンを保存 */
	private void saveSftAccount(final AccountCreateDto result) {
		// The user id is stored as received, while the access token is first passed through
		// DialogHelper.encodeStoredValue.
		PreferenceHelper.putStringPreference(getApplicationContext(),
				"SFT_USER_ID", result.sftUserId);

		PreferenceHelper.putStringPreference(getApplicationContext(),
				"SFT_ACCESS_TOKEN",
				DialogHelper.encodeStoredValue(result.sftAccessToken));

		// Running create and then modify in sequence means one press of next both creates the
		// account and registers the email and password.
		requestModifyForm();
	}

	/** メールアドレスとパスワードの保存 */
	private void requestModifyForm() {
		stringBuilder.setLength(0);

		// Both the email and the password are sent trimmed, which matches the trimmed check in
		// isFilled.
		final List params = Pairs.newBuilder()
				.add("prcessKind", "1")
				.add("mailAddr", mailAddrEdit.getText().toString().trim())
				.add("newPassword", ViewHelper.getTrimmedText(newPasswordEdit))
				.build();

		ApiRequests.requestAccountModify(this, new FragmentApiTask.ResultListener<ResponseDto>() {
			@Override
			public void onError(final int statuscd, final jp.co.solnevan.shiftboard.dto.ws.ResponseDto result) {
				handleRegistrationResponse(statuscd, result);
			}

			@Override
			public void onSuccess(final ResponseDto result) {
				// On success the synchronisation screen is started first, then the shift top
				// screen, and the result is set before finish so the caller receives RESULT_OK.
				AdjustTracker.trackEvent(
						"ld0db1",
						PreferenceHelper.getStringPreference(getApplicationContext(),
								"SFT_USER_ID"));

				// The sync flag is set before SynchronizeShiftActivity starts, so it is already
				// stored when that screen opens.
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"KEY_NEED_SYNC_FLAG", true);

				final Intent intent = new Intent(
						AccountRegistrationByEmailRequiredActivity.this,
						SynchronizeShiftActivity.class);

				startActivity(intent);
				ActivityUtil.startShiftTopFinishAll(AccountRegistrationByEmailRequiredActivity.this);

				setResult(RESULT_OK, getIntent());

				// メールでログインが完了した時点でチュートリアルは表示しない
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"KEY_TUTORIAL1", true);
				// チュートリアル3は表示しない
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"KEY_TUTORIAL3", true);
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"MIGHT_SHOW_DIALOG", true);
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"ADJUST_LOG_CREATE_FIRST_SHIFT", true);
				// The tutorial and dialog flags are all written before this screen finishes.
				finish();
			}

			@Override
			public void onCancelled() {
			}

		}, params);
	}

	/** 入力したパスワードを表示する */
	private void showNewPassword() {
		passwordImageLevel = 3;
		passwordDispImage.setImageLevel(3);
		// The caret position is read before the input type changes and set again afterwards. A
		// position of 0 is not restored.
		final int selection = newPasswordEdit.getSelectionEnd();
		newPasswordEdit.setInputType(defaultInputType
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		if (0 < selection) {
			newPasswordEdit.setSelection(selection);
		}
		// The visible state is remembered so that a cleared and retyped password comes back as
		// shown (level 3).
		isPasswordChecked = false;
	}

	/** 入力したパスワードを非表示にする */
	private void hideNewPassword() {
		passwordImageLevel = 2;
		passwordDispImage.setImageLevel(2);
		final int selection = newPasswordEdit.getSelectionEnd();
		newPasswordEdit.setInputType(defaultInputType |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (0 < selection) {
			newPasswordEdit.setSelection(selection);
		}
		isPasswordChecked = true;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
		// Registered only on the email field; the password field uses its own watcher, which also
		// updates the icon.
		nextButton.setEnabled(isFilled());
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	/** レスポンスがエラーだった時の処理 */
	private void handleRegistrationResponse(final int statuscd, final ResponseDto result) {
		// Status "101" shows the joined field errors; any other status shows the response message.
		// The panel appears only if that produced some text.
		if (result != null) {
			if ("101".equals(result.statusCd)) {
				AppUtils.appendTextWithPrefix(getApplicationContext(),
						stringBuilder, DialogHelper.joinErrorMessages(result.errors), 0);
			} else {
				AppUtils.appendTextWithPrefix(this, stringBuilder, result.msg, 0);
			}
			if (0 < stringBuilder.length()) {
				showError(stringBuilder);
			}
		} else {
			// A null body means there is no server message to show, so a system error dialog is
			// built from the status code alone.
			DialogHelper.showSystemErrorDialog(this, statuscd);
		}
	}

	private void showError(final StringBuilder text) {
		error.setErrorText(text);
	}

	/** アカウント作成がエラーの時の処理
	 */
	private void handleAccountCreateResponse(final int statuscd, final AccountCreateDto result) {
		// Same split as the registration handler: a response body gives a default error dialog,
		// and a missing one gives a system error dialog.
		if (result != null) {
			DialogHelper.showDefaultErrorDialog(this, result);
		} else {
			DialogHelper.showSystemErrorDialog(this, statuscd);
		}
	}
}
