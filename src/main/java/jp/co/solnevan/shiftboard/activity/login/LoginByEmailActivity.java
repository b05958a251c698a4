/*
 * Runs a sign-in screen where the user enters an email or ID and a password. The login button
 * stays disabled until both trimmed fields are non-empty. Tapping it first requests a new ID for
 * this install, stores the returned user ID and encoded token, then sends the login request with
 * the typed credentials. A successful login with user state "2" launches the synchronize screen.
 * Its result leads to the group-link check or straight to the shift top screen. The password eye
 * icon follows a small three-level state machine kept in passwordMode, shared by the click handler
 * and the password text watcher.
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

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.dto.ws.login.SendLoginDto;
import jp.co.solnevan.shiftboard.ParamKey;
import jp.co.solnevan.shiftboard.RangeBound;
import jp.co.solnevan.shiftboard.TabKey;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.view.ErrorMessageView;

public class LoginByEmailActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private ErrorMessageView errorMessageView;
    private TextView lostPasswordView;
    private AlertDialog alertDialog;
    /**
     * Icon level for the password field: 1 while the field is blank, 2 once text is entered and
     * hidden, 3 once text is entered and shown; also read by onClick and the password watcher.
     */
    private int passwordMode;
    private ImageView passwordIconView;
    /**
     * Input type the password field had after setup, used as the base each time the visibility
     * variation is toggled.
     */
    private int defaultInputType;
    /**
     * Kept so onDestroy can cancel an ID-creation request still in flight.
     */
    private FragmentApiTask<AccountCreateDto> accountCreateRequest;

    /**
     * Set to true when the icon switches to mode 2 and false when it switches to mode 3. The
     * watcher reads it to choose 2 or 3 when text reappears after the field was cleared.
     */
    private boolean passwordVisible = true;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_login_by_email_account);
        refreshOnResume = true;

        emailField = (EditText) findViewById(R.id.login_by_email_email);
        // The email field shares the activity's own TextWatcher, which only re-evaluates the login
        // button; the password field gets a separate watcher that also drives the icon.
        emailField.addTextChangedListener(this);
        emailField.setOnFocusChangeListener(this);
        passwordField = (EditText) findViewById(R.id.login_by_email_pass);
        passwordField.setOnFocusChangeListener(this);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for any other action lets the
                // default handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    View view = getCurrentFocus();

                    if (view != null) {
                        // キーボードを非表示
                        hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        ViewHelper.setPasswordFilter(passwordField);
        passwordIconView = (ImageView) findViewById(R.id.account_regis_pass_icon);
        // Starts in the "before input" level; the password watcher moves it to 2 or 3 as soon as
        // text is typed.
        passwordMode = 1;
        passwordIconView.setImageLevel(passwordMode);        // 入力前パスワードアイコン
        findViewById(R.id.activity_login_by_email_privacy_policy_textView).setOnClickListener(this);
        findViewById(R.id.activity_login_by_email_terms_textView).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_by_email_login);
        loginButton.setOnClickListener(this);
        lostPasswordView = (TextView) findViewById(R.id.login_by_email_lost_password);
        lostPasswordView.setOnClickListener(this);
        errorMessageView = (ErrorMessageView) findViewById(R.id.login_by_email_error_message);
        errorMessageView.setColorType(false);
        TextView otherTextView = (TextView) findViewById(R.id.button_go_to_deletion_facebook_login);
        otherTextView.setOnClickListener(this);

        findViewById(R.id.account_regis_pass_icon_button).setOnClickListener(this);

        lostPasswordView.setPaintFlags(lostPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        otherTextView.setPaintFlags(otherTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Captured after the password filter is installed, so later toggles OR the visibility
        // variation onto this value rather than onto whatever type is current.
        defaultInputType = passwordField.getInputType();
    }

    @Override
    protected void onResume() {
        // A restored activity may already hold text, so the button state is recomputed before
        // resuming.
        loginButton.setEnabled(isInputValid());
        super.onResume();
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_SFT_004.getLabel(), null);
    }

    @Override
    protected void onDestroy() {
        if (accountCreateRequest != null) {
            accountCreateRequest.cancel();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Issues the ID-creation request from its constructor and, on success, chains into login with
     * the email and password it captured, so each login tap builds one instance.
     */
    private class AccountCreateCallback implements FragmentApiTask.ResultListener<AccountCreateDto> {

        private String email;
        private String password;
        private LoginByEmailActivity activity;

        AccountCreateCallback(LoginByEmailActivity activity, String email, String password) {
            this.email = email;
            this.password = password;
            this.activity = activity;
            // The returned task is stored on the activity so it can be cancelled when the activity
            // is destroyed.
            activity.accountCreateRequest = ApiRequests.requestCreateSftId(activity,
                this,
                true,
                Pairs.<String, String>newBuilder()
                    .add("deviceId", PreferenceHelper.getInstallId(activity))
                    .add("osKind", "2")
                    .build());
        }

        @Override
        public void onError(int statusCode, AccountCreateDto responseData) {
            // The button was disabled when the tap started, so every failure or cancel path
            // re-enables it from the current field contents.
            loginButton.setEnabled(isInputValid());
            // A parsed response body gets the server's error dialog; a null body means no usable
            // response, so only the status code is shown.
            if (responseData != null) {
                DialogHelper.showDefaultErrorDialog(activity, responseData);
            } else {
                DialogHelper.showSystemErrorDialog(LoginByEmailActivity.this, statusCode);
            }
        }

        @Override
        public void onSuccess(AccountCreateDto responseData) {
            // The user ID and encoded token are stored before login is called with the same email
            // and password.
            PreferenceHelper.putStringPreference(LoginByEmailActivity.this, "SFT_USER_ID", responseData.sftUserId);
            PreferenceHelper.putStringPreference(LoginByEmailActivity.this, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(responseData.sftAccessToken));
            login(LoginByEmailActivity.this, email, password);
        }

        @Override
        public void onCancelled() {
            loginButton.setEnabled(isInputValid());
            // Only a dialog that is still showing is dismissed, so a null or already closed dialog
            // is skipped.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Both this listener and cancelListener send the user to the shift top screen, so dismissing a
     * group-link error dialog either way ends on the same screen.
     */
    private final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startShiftTop();
        }
    };
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            startShiftTop();
        }
    };

    /**
     * Clears two tutorial preferences before opening the shift tab, then finishes so back does not
     * return to login.
     */
    private void startShiftTop() {
        Intent intent = ActivityUtil.shiftTabIntent(this);
        intent.putExtra("SSPSB-1895_INFO", "LoginByEmailActivity : startShiftTopFromSync");
        PreferenceHelper.putIntPreference(this.getApplicationContext(), "JQ_TAB_TUTORIAL", 0);
        PreferenceHelper.putBooleanPreference(this.getApplicationContext(), "SHIFT_SHARE_NEW_FEATURE_TUTORIAL_V2", false);
        startActivity(intent);
        finish();
    }

    /**
     * Flags that a sync is needed and forwards any extras this screen was started with; the result
     * returns through onActivityResult with request code 10.
     */
    private void startSynchronize() {
        PreferenceHelper.putBooleanPreference(this, "KEY_NEED_SYNC_FLAG", true);

        Intent intent = new Intent(this, SynchronizeShiftActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra(SynchronizeShiftActivity.KEY_SKIP_CANCEL_IF_COMPLETED, true);
        startActivityForResult(intent, 10);
    }

    /**
     * Records which QR start screen to use only for status "000": link flag "1" gives SHOP_LIST,
     * any other value gives SHOP_ID. The shift top opens whatever the status.
     */
    private void saveQrCodeAndStart(GroupLinkDto responseData) {
        // 正常終了の場合のみ、取得した値を設定する。
        if ("000".equals(responseData.statusCd)) {
            PreferenceHelper.putStringPreference(getApplicationContext(), "KEY_STARTUP_QRCODE_SCREEN_TYPE", "1".equals(responseData.linkFg) ? "SHOP_LIST" : "SHOP_ID");
        }
        startShiftTop();
    }

    private boolean isInputValid() {
        // Both values are trimmed first, so a field holding only spaces counts as empty and keeps
        // the button disabled.
        return !TextUtils.isEmpty(emailField.getText().toString().trim())
            && !TextUtils.isEmpty(passwordField.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returned result, whatever the request or result code, so returning from
        // synchronize always moves on.
        checkQrCodeStartup();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QRコードから起動した場合はグループ連携を確認し、それ以外はシフトトップを表示する
     */
    private void checkQrCodeStartup() {
        String storeNo = PreferenceHelper.getStringPreference(getApplicationContext(), "KEY_STARTUP_QRCODE_STORE_NO");
        // Takes the group-link path only when a store number is stored and the QR flag is
        // explicitly true; a missing flag defaults to false.
        if (!TextUtils.isEmpty(storeNo) && PreferenceHelper.getBooleanWithDefault(getApplicationContext(), "KEY_STARTUP_QRCODE_FLG", false)) {
            requestGroupLink(storeNo);
        } else {
            startShiftTop();
        }
    }

    private void requestGroupLink(String airStoreNo) {
        List paramList = Pairs.newBuilder()
                .add("airStoreNo", airStoreNo).build();

        ApiRequests.requestLinkedGroupCheck(this, new FragmentApiTask.ResultListener<GroupLinkDto>() {
            @Override
            public void onError(int statusCode, GroupLinkDto responseData) {
                handleGroupLinkResult(statusCode, responseData);
            }

            @Override
            public void onSuccess(GroupLinkDto responseData) {
                saveQrCodeAndStart(responseData);
            }

            @Override
            public void onCancelled() {
                // A cancelled group-link check finishes this screen without opening the shift top.
                finish();
            }
        }, paramList);
    }

    /**
     * 通信失敗時のダイアログ表示処理
     *
     * @param statusCode   レスポンスコード
     * @param responseData レスポンス
     */
    private void handleGroupLinkResult(int statusCode, GroupLinkDto responseData) {
        // A response body yields the server's own message dialog; without one, a maintenance
        // dialog is built from the status code. Both route OK and cancel through startShiftTop.
        if (responseData != null) {
            DialogHelper.showResponseDialog(this, responseData, positiveClickListener, cancelListener);
        } else {
            DialogHelper.showSystemMaintenanceDialog(this, statusCode, positiveClickListener, null, cancelListener);
        }
    }

    private void login(final LoginByEmailActivity activity, String email, String password) {

        // Login kind "4" is sent when the entered value contains "@", otherwise "1"; for example,
        // an input with no "@" in it is sent with loginKind "1".
        String loginKind = "4";

        if (!email.contains("@")) {
            loginKind = "1";
        }

        List paramList = Pairs.newBuilder()
            .add("loginKind", loginKind)
            .add("loginId", email)
            .add(ParamKey.PASSWORD.getKey(), password)
            .add("deviceId", PreferenceHelper.getInstallId(activity))
            .add("osKind", "2")
            .add("cipherF", "0")
            .build();

        ApiRequests.requestLogin(this, new FragmentApiTask.ResultListener<SendLoginDto>() {

            @Override
            public void onError(int statusCode, SendLoginDto responseData) {
                // Status "101" carries a list of field errors shown in the error view and tracked;
                // any other status shows the single message text.
                loginButton.setEnabled(isInputValid());
                if (responseData != null) {
                    if ("101".equals(responseData.statusCd)) {
                        errorMessageView.setErrors(DialogHelper.extractMessages(responseData.errors));
                        AnalyticsTracker2.sendErrorEvents(responseData.errors, ScreenCode.SB_SFT_004.getLabel(), NotificationEvent.DISPLAYED.getValue(), TrackingEvent2.LOGIN.getValue(), null);
                    } else {
                        errorMessageView.setError(responseData.msg);
                    }
                } else {
                    DialogHelper.showSystemErrorDialog(LoginByEmailActivity.this, statusCode);
                }
            }

            @Override
            public void onSuccess(SendLoginDto responseData) {
                // Only user state "2" stores the returned ID and token, each only when non-null,
                // and starts synchronization; any other state just records the analytics event and
                // stays on this screen.
                if (responseData.userState.equals("2")) {
                    if (responseData.sftUserId != null) {
                        PreferenceHelper.putStringPreference(LoginByEmailActivity.this.getApplicationContext(),
                                "SFT_USER_ID", responseData.sftUserId);
                    }
                    if (responseData.sftAccessToken != null) {
                        PreferenceHelper.putStringPreference(LoginByEmailActivity.this.getApplicationContext(),
                            "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(responseData.sftAccessToken));
                    }

                    startSynchronize();
                }
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.ACCOUNT_LOGIN.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.EMAIL.getValue(), null);
            }

            @Override
            public void onCancelled() {
                loginButton.setEnabled(isInputValid());
            }
        }, paramList);

        // The ID and token stored by the account-creation step are removed here, once the login
        // request has been issued; the login success handler writes replacements only when the
        // response carries them.
        PreferenceHelper.removePreferences(this, "SFT_USER_ID", "SFT_ACCESS_TOKEN");
    }

    @Override
    public void onClick(View view) {
        // Focus is moved to the lost-password link before any action. onFocusChange ignores views
        // losing focus, so this move sends no input event for the fields.
        lostPasswordView.requestFocus();

        switch (view.getId()) {
            case R.id.login_by_email_login:
                // 作成
                loginButton.setEnabled(false);
                errorMessageView.setVisibility(View.GONE);
                hideKeyboard();
                // The trimmed values are what get sent, so leading or trailing spaces in a
                // password are dropped.
                new AccountCreateCallback(this, emailField.getText().toString().trim(), passwordField.getText().toString().trim());
                break;
            case R.id.button_go_to_deletion_facebook_login:
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.GO_TO_INFO_FOR_FACEBOOK_LOGIN_USER.getValue(), NotificationEvent.TOUCH.getValue(), null, null);
                DialogHelper.startWebViewActivity(this, 1036, null);
                break;
            case R.id.login_by_email_lost_password:
                // Builds the password-reset URL from the service domain plus a "from" parameter
                // set to the mail-login tab key.
                DialogHelper.openUrl(this, "https://" + DialogHelper.getSftDomain(this) + "/sft/pswdreset/?" + RangeBound.FROM.getKey() + "=" + TabKey.MAIL_LOGIN.getKey());
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.GOTO_FORGET_PASSWORD.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.LOGIN.getValue(), null);
                break;
            case R.id.account_regis_pass_icon_button:
                // The toggle only acts in modes 2 and 3. In mode 1 the field is blank and the tap
                // does nothing.
                switch (passwordMode) {
                    // 入力後：表示 -> 非表示
                    case 3:
                        passwordMode = 2;
                        passwordIconView.setImageLevel(passwordMode);    // パスワードアイコン
                        // Changing the input type can move the cursor, so the selection end is
                        // read first and reapplied afterwards; a position of 0 needs no restore.
                        int selectionEnd = passwordField.getSelectionEnd();
                        passwordField.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);   // パスワード非表示
                        if (selectionEnd > 0) {
                            passwordField.setSelection(selectionEnd);            // カーソル位置を戻す
                        }
                        passwordVisible = true;
                        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.HIDDEN_PASSWORD.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.LOGIN.getValue(), null);
                        break;
                    // 入力後：非表示 -> 表示
                    case 2:
                        // Example: typing "a" in a fresh field gives mode 2 because
                        // passwordVisible starts true. Tapping here gives mode 3 with a visible
                        // password and sets passwordVisible to false. Clearing and retyping then
                        // returns straight to mode 3.
                        passwordMode = 3;
                        passwordIconView.setImageLevel(passwordMode);    // パスワードアイコン
                        selectionEnd = passwordField.getSelectionEnd();
                        passwordField.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   // パスワード表示
                        if (selectionEnd > 0) {
                            passwordField.setSelection(selectionEnd);            // カーソル位置を戻す
                        }
                        passwordVisible = false;
                        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.DISPLAY_PASSWORD.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.LOGIN.getValue(), null);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.activity_login_by_email_terms_textView:
                PolicyLinks.openTerms(LoginByEmailActivity.this);
                break;
            case R.id.activity_login_by_email_privacy_policy_textView:
                PolicyLinks.openPrivacyPolicy(LoginByEmailActivity.this);
                break;
        }
    }

    /**
     * {@link EditText} にフォーカスをあるときにイベントを発行します。
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the gain of focus is tracked; losing focus returns before any work.
        if (!hasFocus) return;

        ScreenCode screenCode = ScreenCode.SB_SFT_004;

        String eventValue = null;
        switch (view.getId()) {
            case R.id.login_by_email_email:
                eventValue = TrackingEvent.INPUT_EMAIL.getValue();
                break;
            case R.id.login_by_email_pass:
                eventValue = TrackingEvent.INPUT_PASSWORD.getValue();
                break;
            default:
                // Views other than the two input fields return without sending an event.
                return;
        }

        if (TextUtils.isEmpty(eventValue)) return;
        AnalyticsTracker2.sendEventWithMap(
                screenCode.getLabel(),
                eventValue,
                NotificationEvent.TOUCH.getValue(),
                TrackingEvent2.LOGIN.getValue(),
                null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes this screen directly and records the back event, and returns true so the
            // key is not handled again by the superclass.
            finish();
            AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SFT_004.getLabel(), TrackingEvent.BACKTO.getValue(), NotificationEvent.TOUCH.getValue(), null, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // A blank field always resets to mode 1. From mode 1, any text moves to 2 or 3
            // according to passwordVisible. Modes 2 and 3 are left unchanged while text remains,
            // so typing does not undo a toggle.
            if (StringUtils.isBlank(charSequence)) {
                passwordMode = 1;   // 入力前

            } else if (passwordMode == 1) {
                if (passwordVisible) {
                    passwordMode = 2;   // 入力後：非表示

                } else {
                    passwordMode = 3;   // 入力後：表示
                }
            }
            passwordIconView.setImageLevel(passwordMode);
            // The password field is not attached to the activity's own watcher, so this watcher
            // must also refresh the login button.
            loginButton.setEnabled(isInputValid());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Called for the email field only; it re-checks both fields so the button reflects the
        // current pair.
        loginButton.setEnabled(isInputValid());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
