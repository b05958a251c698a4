/*
 * Runs the personal settings tab: entries that open other settings screens, the signed-in account
 * panel, and the password-check, logout and data-deletion flows. On resume it shows the account
 * cached on the application if it is still there, then refreshes it through loadAccount, whose
 * callback updates both the view and the cache. Editing the account goes password dialog,
 * onButtonClick, verifyPasswordThenEdit, openEditAccount. Logout goes logout dialog, logout,
 * logoutCallback, reloadAccount, responseCallback2, showDeleteDataDialog. The flags
 * needsLogoutDialog, returnedFromEdit and skipNextReload carry state across these callbacks and
 * the lifecycle, and onPause dismisses open dialogs.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pairs;
import lib.common.util.PlayStoreUtil;
import app.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.List;

import jp.co.solnevan.shiftboard.ParamKey;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.RangeBound;
import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.TabKey;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.notice.NoticeNotificationListActivity;
import jp.co.solnevan.shiftboard.dto.common.CommonDataDto;
import jp.co.solnevan.shiftboard.dto.setting.EditAccountSettingDto;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.dialog.ConfirmDialog;
import jp.co.solnevan.shiftboard.dialog.OnDialogButtonListener;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker.TrackingEvents;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.DialogHelper2.DialogButtonListener;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;
import jp.co.solnevan.shiftboard.utilx.TutorialHelper;
import jp.co.solnevan.shiftboard.view.SBWebImageView;
import jp.co.solnevan.shiftboard.view.TabHost.OnUpdateNumNotificationListener;

/**
 * The activity itself is the listener for view clicks, tab notification-count updates,
 * logout-dialog buttons, the custom password dialogs, and the ConfirmDialog used for data
 * deletion.
 */
public class PrivateSettingActivity extends BaseTabFragmentActivity implements OnClickListener,
		OnUpdateNumNotificationListener, DialogInterface.OnClickListener, DialogButtonListener, OnDialogButtonListener {

	/**
	 * The tutorial banner. It is set up in onCreate and its margin is adjusted again from onResume
	 * and from preference changes.
	 */
	private View tutorialMessageView;

	/** spの値が変更があった場合の処理を行う */
	private OnSharedPreferenceChangeListener prefChangeListener;

	/**
	 * Created in onCreate; the preference listener posts its margin adjustment through this
	 * handler's queue.
	 */
	private Handler uiHandler;

	private View accountLayout;

	/**
	 * The last account loaded, from the application cache or the server. It is read by
	 * showPasswordDialog and passed to group settings.
	 */
	private AccountDto accountDto;

	/**
	 * Set when the delete-data dialog is requested and cleared only in onDialogButton. Until then,
	 * every onResume shows the dialog again, even after onPause dismissed it.
	 */
	private boolean needsLogoutDialog = false;
	
	/**
	 * When false, the next bodiless account-load failure shows no system error. onSuccess and a
	 * bodiless error set it back to true; a cancelled return from group settings sets it false.
	 */
	private boolean skipNextReload = true;
	
	/**
	 * Set by onActivityResult after an edit, which has already called loadAccount. The next
	 * onResume then skips the cache display and the second load, and clears the flag.
	 */
	private boolean returnedFromEdit = false;
	
	/**
	 * Kept so onPause can dismiss it, and so showDeleteDataDialog does not open a second one while
	 * this is non-null.
	 */
	private ConfirmDialog deleteDataDialogFragment = null;
	private AlertDialog logoutDialog = null;
	
	/**
	 * Items of the list shown on a 404 password error. The same string ids appear as cases in
	 * onButtonClick.
	 */
	private final Integer[] passwordDialogItems = {
			R.string.dialog_security_password_item_retry,
			R.string.dialog_security_password_item_unknown,
			R.string.dialog_button_cancel
	};

	/**
	 * パスワード認証後、アカウント設定画面へ遷移する<br>
	 * 404の場合は再入力・パスワード再設定の選択ダイアログを表示する<br>
	 */
	private void verifyPasswordThenEdit(String password) {
		// The typed password is the only request parameter.
		List pairList = Pairs.newBuilder()
				.add(ParamKey.PASSWORD.getKey(), password)
				.build();

		ApiRequests.requestPasswordAuth(this, new ResultListener<ResponseDto>() {

			@Override
			public void onSuccess(ResponseDto resultDto) {
				// 編集画面を開く
				openEditAccount(password);
			}

			@Override
			public void onError(int httpStatusCode, ResponseDto resultDto) {
				if (resultDto != null) {
					// Status code 404 in the body opens the retry/reset/cancel list; any other
					// body code gets the generic error dialog, and a missing body gets a system
					// error with the HTTP status.
					if ("404".equals(resultDto.statusCd)) {
						DialogHelper2.showListDialogWithLayoutId(PrivateSettingActivity.this,
								R.string.dialog_security_password_error_title, passwordDialogItems, PrivateSettingActivity.this, null);
					} else {
						DialogHelper.showDefaultErrorDialog(PrivateSettingActivity.this, resultDto);
					}
				} else {
					DialogHelper.showSystemErrorDialog(PrivateSettingActivity.this, httpStatusCode);
				}
			}

			@Override
			public void onCancelled() {
			}
		}, pairList);
	}

	/**
	 * アプリログアウトリクエストコールバック<br>
	 * 成功するとreloadAccountを呼び出す<br>
	 */
	private final ResultListener<BaseWebServiceResponse> logoutCallback = new ResultListener<BaseWebServiceResponse>() {

		@Override
		public void onSuccess(BaseWebServiceResponse resultDto) {
			// The flag is cleared before reloading; reloadAccount's callback then decides whether
			// the delete-data dialog is shown.
			PreferenceHelper.putBooleanPreference(PrivateSettingActivity.this, "INPUT_VALUE_EDIT_FLG", false);
			reloadAccount();
		}

		@Override
		public void onError(int httpStatusCode, BaseWebServiceResponse resultDto) {
			if (resultDto != null) {
				// These status codes lead to the same delete-data dialog as a successful path, so
				// the local logout flow still goes on when the server rejects the call.
				switch (resultDto.statusCd) {
				case "021":
				case "022":
				case "023":
				case "024":
				case "202":
					showDeleteDataDialog();
					break;
				default:
					DialogHelper.showDefaultErrorDialog(PrivateSettingActivity.this, resultDto);
					break;
				}
			} else {
				DialogHelper.showSystemErrorDialog(PrivateSettingActivity.this, httpStatusCode);
			}
		}

		@Override
		public void onCancelled() {
		}
	};

	/**
	 * reloadAccountのコールバック<br>
	 * 正常終了または特定のエラーの場合はデータ削除ダイアログを表示する<br>
	 */
	private final ResultListener<ResponseDto> responseCallback2 = new ResultListener<ResponseDto>() {

		@Override
		public void onSuccess(ResponseDto resultDto) {
			// Only status 000 opens the dialog; any other success code leaves the screen
			// unchanged.
			if ("000".equals(resultDto.statusCd)) {
				showDeleteDataDialog();
			}
		}

		@Override
		public void onError(int httpStatusCode, ResponseDto resultDto) {
			if (resultDto != null) {
				// Routes status codes the same way as logoutCallback.
				switch (resultDto.statusCd) {
				case "021":
				case "022":
				case "023":
				case "024":
				case "202":
					showDeleteDataDialog();
					break;
				default:
					DialogHelper.showDefaultErrorDialog(PrivateSettingActivity.this, resultDto);
					break;
				}
			} else {
				DialogHelper.showSystemErrorDialog(PrivateSettingActivity.this, httpStatusCode);
			}
		}

		@Override
		public void onCancelled() {
		}
	};


	/**
	 * Sends no parameters. Unlike loadAccount, its result goes to responseCallback2, which only
	 * decides on the delete-data dialog and does not update the display.
	 */
	private void reloadAccount() {
		List pairList = Pairs.newBuilder().build();
		getFragmentHelper().requestAccountInfo(responseCallback2, pairList, this);
	}

	/**
	 * アカウント情報リクエストのコールバック<br>
	 */
	private final ResultListener<AccountReferenceDto> accountCallback = new ResultListener<AccountReferenceDto>() {

		@Override
		public void onSuccess(AccountReferenceDto resultDto) {
			// A success with any code other than 000 leaves the view and the cache as they were.
			if ("000".equals(resultDto.statusCd)) {
				// 異常ない場合

				// アカウント情報を保持
				accountDto = resultDto.account;
				// アカウント情報を表示
				showAccountInfo(accountDto);
				// アカウント情報のレイアウトを表示
				accountLayout.setVisibility(View.VISIBLE);

				// アカウント情報をアプリケーション内にキャッシュ
				((ShiftboardApplication)getApplication()).cachedAccount = new SoftReference<AccountDto>(accountDto);
			}
			// Reset on every success, so the next bodiless failure is reported again.
			skipNextReload = true;
		}

		@Override
		public void onError(int httpStatusCode, AccountReferenceDto resultDto) {
			if (resultDto != null) {
				DialogHelper.showDefaultErrorDialog(PrivateSettingActivity.this, resultDto);
			} else {
				// A false flag, left by a cancelled return from group settings, suppresses this
				// one system-error dialog.
				if (skipNextReload) {
					DialogHelper.showSystemErrorDialog(PrivateSettingActivity.this, httpStatusCode);
				}
				skipNextReload = true;
			}
		}

		@Override
		public void onCancelled() {
		}
	};

	/**
	 * Fetches the account for display; the result arrives in accountCallback.
	 */
	private void loadAccount() {
		// アカウント読み込み
		List pairList;
		pairList = Pairs.newBuilder().build();

		// 最新のアカウント情報を取得
		ApiRequests.requestAccountRefDefault(this,accountCallback, pairList);
	}

	private void showPasswordDialog() {
		// No dialog is shown when the user is not logged in or the account id is blank, because
		// the message embeds the id.
		if (!DialogHelper.isLoggedIn(this)) {
			return;
		}

		if (StringUtils.isBlank(accountDto.accountId)) {
			return;
		}

		String message = getString(R.string.dialog_security_password_msg, accountDto.accountId);
		// The input type masks the text as a password. The last argument is the tag handed back to
		// onButtonClick, whose matching case passes the typed text to verifyPasswordThenEdit.
		DialogHelper2.showEditableDialog(this, R.string.dialog_security_password_title, message, 
				R.string.dialog_security_password_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				PrivateSettingActivity.this, R.string.dialog_security_password_msg);
	}

	private void hideAccountInfo() {
		accountLayout.setVisibility(View.GONE);
	}

	private void showAccountInfo(AccountDto account) {
		// An nmUpdtStatus of "0" hides the name line; any other value shows the last name, a
		// space, then the first name.
		if ("0".equals(account.nmUpdtStatus)) {
			findViewById(R.id.activity_private_setting_username_text).setVisibility(View.GONE);
		} else {
			findViewById(R.id.activity_private_setting_username_text).setVisibility(View.VISIBLE);
			ViewHelper.setTextById(this, R.id.activity_private_setting_username_text, account.lastNm + " " + account.firstNm);
		}
		ViewHelper.setTextById(this, R.id.activity_private_setting_email_address, account.mailAddr);
		SBWebImageView.loadImage((SBWebImageView)findViewById(R.id.activity_private_setting_username_webimage), account.snsAccountImg, R.drawable.account_image, true);
	}

	private void showDeleteDataDialog() {
		// Data clearing and the linked-shop flag reset are skipped when the activity is finishing,
		// but the flag and the dialog below still follow.
		if (!isFinishing()) {
			PreferenceHelper.putBooleanPreference(this, "KEY_EXIST_LINKED_SHOP", false);
			DialogHelper.clearAllData(this);
		}
		// Set before showing, so a dialog dismissed in onPause is shown again in onResume.
		needsLogoutDialog = true;
		if (deleteDataDialogFragment == null) {
			deleteDataDialogFragment = ConfirmDialog.newInstance(R.string.dialog_logout_delete_data_title, 
					R.string.dialog_logout_delete_data_message, 
					R.string.dialog_button_ok, R.string.dialog_button_cancel, false);
			// onDialogButton recognises this dialog by this tag.
			deleteDataDialogFragment.show(getSupportFragmentManager(), "CalendarDeleteDialog");
		}
	}

	/**
	 * アカウント設定画面を開く<br>
	 * パスワードがある場合は画面に引き渡す<br>
	 */
	private void openEditAccount(String password) {
		Intent intent = new Intent(this, EditAccountSettingActivity.class);
		// A null or empty password starts the edit screen without the DTO extra.
		if (StringUtils.isNotEmpty(password)) {
			intent.putExtra(EditAccountSettingDto.class.getCanonicalName(), new EditAccountSettingDto(password));
		}
		// onActivityResult handles request code 10 by reloading the account.
		ActivityUtil.startActivityForResultTop(this, intent, 10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_private_setting);

		ShiftboardApplication app = (ShiftboardApplication)getApplication();
		// A pending intent left on the application is started once, then cleared so it is not
		// replayed on a later creation.
		Intent pendingIntent = app.pendingIntent;
		if (pendingIntent != null) {
			startActivity(pendingIntent);
			app.pendingIntent = null;
		}

		// Registers this activity so onNotificationNumUpdated is called when the unread count
		// changes.
		getTabHost().setUpdateListener(this);

		accountLayout = findViewById(R.id.activity_private_setting_account_layout);

		// The logout row is not wired here; onResume attaches its listener only when the user is
		// logged in.
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_deduction_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_account_edit, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_check_invitation_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_group_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_contact_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_license_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_shift_notification_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_tutorial_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_googleplay_layout, this);
		ViewHelper.setOnClickById(this, R.id.activity_private_setting_calendar_layout, this);

		tutorialMessageView = findViewById(R.id.tutorial_message2);
		TutorialHelper.setupTutorial(tutorialMessageView);

		uiHandler = new Handler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fields are nulled after dismissing, so onResume and showDeleteDataDialog can create
		// fresh dialogs.
		if (deleteDataDialogFragment != null) {
			deleteDataDialogFragment.dismiss();
			deleteDataDialogFragment = null;
		}
		
		if (logoutDialog != null) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		
		// Unregisters the listener that onResume registered. An IllegalArgumentException from this
		// call is recorded to Crashlytics instead of propagating.
		if (prefChangeListener != null) {
			SharedPreferences pref = getSharedPreferences("shiftboard_preference", MODE_PRIVATE);
			try {
			    pref.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
			} catch(IllegalArgumentException ex) {
			    FirebaseCrashlytics.getInstance().recordException(ex);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_private_setting_account_edit:
			final View target = view;
			// The edit button is disabled for 500 ms so rapid taps cannot open several password
			// dialogs.
			view.setEnabled(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 連打を抑止
					target.setEnabled(true);
				}
			}, 500);
			showPasswordDialog();
			break;
		case R.id.activity_private_setting_check_invitation_layout:
			Intent intent = new Intent(this, NoticeNotificationListActivity.class);
			// 画面遷移
			intent.putExtra(CommonDataDto.class.getCanonicalName(), new CommonDataDto());
			startActivityForResult(intent, 1100);
			break;
		case R.id.activity_private_setting_deduction_layout:
			ActivityUtil.startActivityOfClass(this, DeductionSettingActivity.class);
			break;
		case R.id.activity_private_setting_group_layout:
			Bundle bundle = new Bundle();
			bundle.putParcelable(AccountDto.class.getCanonicalName(), accountDto);
			// Request code 13 lets onActivityResult detect a cancelled return from group settings.
			ActivityUtil.startActivityWithBundle(this, bundle, GroupListSettingActivity.class, 13);
			break;
		case R.id.activity_private_setting_contact_layout:
			DialogHelper.startWebViewActivity(this, 3, null);
			break;
		case R.id.activity_private_setting_license_layout:
			ActivityUtil.startActivityOfClass(this, AboutAppActivity.class);
			break;
		case R.id.activity_private_setting_logout_layout:
			// The row is disabled for 1000 ms against double taps. This activity is passed as the
			// listener, so the dialog's buttons arrive in onClick(DialogInterface, int).
			DialogHelper.disableViewTemporarily(view, 1000);
			// アラート表示
			logoutDialog = DialogHelper2.createCustomDialog(
					this, 
					getString(R.string.dialog_logout_title),
					getString(R.string.dialog_logout_message),
					getString(R.string.dialog_logout_button_positive),
					getString(R.string.dialog_logout_button_negative),
					this,
					0,
					false);
			break;
		case R.id.activity_private_setting_shift_notification_layout:
			ActivityUtil.startActivityOfClass(this, NotificationSettingNewActivity.class);
			break;
		case R.id.activity_private_setting_tutorial_layout:
			DialogHelper.startWebViewActivity(this, 0, null);
			break;
		case R.id.activity_private_setting_googleplay_layout:
			AnalyticsTracker.trackActivityEvent(this, TrackingEvents.reviewOtherTouch);
			PlayStoreUtil.openStorePage(this);
			break;
		case R.id.activity_private_setting_calendar_layout:
			ActivityUtil.startActivityForResultTop(this, new Intent(this, CalendarSettingActivity.class), 12);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 10:
			// Reloads only while still logged in. returnedFromEdit tells the onResume that follows
			// not to repeat the cache display and load.
			if (DialogHelper.isLoggedIn(this)) {
				returnedFromEdit = true;
				loadAccount();
			}
			break;
		case 13:
			// グループ設定からキャンセルで戻ってきた場合、次回の通信エラー表示を抑止する
			if (resultCode == Activity.RESULT_CANCELED) {
				skipNextReload = false;
			}
			break;
		}
	}

	@Override
	public void onNotificationNumUpdated() {
		// お知らせ数
		if (getTabHost() != null) {
			// The unread count is stored only when something is unread. With nothing unread the
			// badge is hidden and the stored count is left unchanged.
			if (getTabHost().hasUnreadNotification()) {
				ViewHelper.setVisibilityById(this, R.id.activity_private_setting_notification_notice_num, View.VISIBLE);
				PreferenceHelper.putIntPreference(this, "KEY_UNREAD_NOTIFICATION_COUNT", getTabHost().getUnreadNumber());
			} else {
				ViewHelper.setVisibilityById(this, R.id.activity_private_setting_notification_notice_num, View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A pending delete-data dialog takes precedence, so everything after this is skipped,
		// including listener registration and the tutorial.
		if (needsLogoutDialog) {
			showDeleteDataDialog();
			return;
		}

		if (DialogHelper.isLoggedIn(this)) {
			// ログイン時のみの処理

			if (!returnedFromEdit) {
				// 編集から帰ってきたケースではアカウント情報の表示を保つ
				if (((ShiftboardApplication)getApplication()).cachedAccount != null && 
						((ShiftboardApplication)getApplication()).cachedAccount.get() != null) {
					accountDto = ((ShiftboardApplication)getApplication()).cachedAccount.get();
					showAccountInfo(accountDto);
					accountLayout.setVisibility(View.VISIBLE);
				} else {
					// キャッシュにデータがない場合は単にアカウント領域を隠す
					hideAccountInfo();
				}
	
				loadAccount();
			}
			
			((View)findViewById(R.id.activity_private_setting_logout_layout).getParent()).setVisibility(View.VISIBLE);
			ViewHelper.setOnClickById(this, R.id.activity_private_setting_logout_layout, this);
		} else {
			hideAccountInfo();

			((View)findViewById(R.id.activity_private_setting_logout_layout).getParent()).setVisibility(View.GONE);
		}
		
		// Cleared here, so only the one resume right after an edit skips the reload.
		returnedFromEdit = false;

		/* 連携解除・連携成功のを即通知 */
		prefChangeListener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {

				if ("KEY_EXIST_LINKED_SHOP".equals(key) || 
						"EXIST_LINK_CANCELLED_SHOP".equals(key)) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							TutorialHelper.adjustTutorialMargin(PrivateSettingActivity.this, tutorialMessageView);
						}
					});
				}
			}
		};
		SharedPreferences pm = getSharedPreferences("shiftboard_preference", MODE_PRIVATE);
		pm.registerOnSharedPreferenceChangeListener(prefChangeListener);

		// The tutorial is shown only while this preference is true.
		if (PreferenceHelper.getBooleanPreference(getApplicationContext(), "KEY_TUTORIAL2_2")) {
			TutorialHelper.adjustTutorialMargin(this, tutorialMessageView);
			TutorialHelper.showTutorial(tutorialMessageView);
		}
	}

	
	@Override
	public void onDialogButton(String tag, DialogInterface dialog, int which) {
		// Only the delete-data dialog's tag is handled.
		if ("CalendarDeleteDialog".equals(tag)) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// A false return deletes data and logs out at once. Otherwise the flow continues
				// in onRequestPermissionsResult under request code 3, with needsLogoutDialog still
				// set.
				if (!DialogHelper.requestPermissions(this, 3, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)) {
					needsLogoutDialog = false;
					DialogHelper.deleteDataAndLogout(this);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				needsLogoutDialog = false;
				// The negative button logs out without deleting data and clears the pending-dialog
				// flag.
				DialogHelper.logoutWithoutDelete(this);
				break;
			}
		}
	}

    /**
     * アプリのログアウトリクエストを送信する<br>
     * 
     */
    private void logout() {
        // リクエストを送信
        List pairList = Pairs.newBuilder().build();

		// The result of this request is handled by logoutCallback.
		ApiRequests.requestRevenuePlanMod(this, logoutCallback, pairList, false);
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// An empty result array is treated as a single denial, so the check below sees a refusal.
		if (grantResults.length == 0) {
			grantResults = new int[] {PackageManager.PERMISSION_DENIED};
		}
		switch (requestCode) {
		case 3:
			boolean hasPermission = true;
			// Any single denial counts as no permission; for example, {GRANTED, DENIED} gives
			// false.
			for (int res : grantResults) {
				if (res == PackageManager.PERMISSION_DENIED) {
					hasPermission = false;
					break;
				}
			}
			if (hasPermission) {
				DialogHelper.deleteDataAndLogout(this);
			} else {
				// If the system would show no rationale for the first permission, the app logs out
				// without deleting. Otherwise, or when no permissions came back, the delete-data
				// dialog is shown again.
				if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
					DialogHelper.logoutWithoutDelete(this);
				} else {
					showDeleteDataDialog();
				}
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int tag, Object param) {
		switch (tag) {
		case R.string.dialog_security_password_msg:
			// The parameter is the text typed into the password dialog, which showPasswordDialog
			// opened with this tag.
			String password = (String) param;
			verifyPasswordThenEdit(password);
			break;
		case R.string.dialog_security_password_item_unknown:
			// Opens the password reset page on the domain from getSftDomain, with the other-tab
			// key as the query value.
			DialogHelper.openUrl(PrivateSettingActivity.this,
					"https://" + DialogHelper.getSftDomain(PrivateSettingActivity.this) + "/sft/pswdreset/?" + 
						RangeBound.FROM.getKey() + "=" + TabKey.TAB_OTHER.getKey());
			break;
		case R.string.dialog_security_password_item_retry:
			showPasswordDialog();
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ログアウトダイアログ
		logoutDialog = null;
		// The field is cleared for any button because the dialog is closing; only the positive
		// button sends the logout request.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			logout();
		}
	}

}
