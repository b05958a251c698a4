/*
 * Offers a choice between email registration (request code 14) and email login (request code 15).
 * Both are started with this screen's intent extras after analytics extras are removed. An OK
 * result with code 10 is passed straight back to the caller. Codes 14 and 15 set the sync flag,
 * open the synchronisation and shift top screens, and set the result.
 */
package jp.co.solnevan.shiftboard.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/** アカウント登録指示画面
 */
public class AccountRegistrationInstructActivity extends BaseFragmentActivity implements android.view.View.OnClickListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_relogin);

		findViewById(R.id.account_regis_instruct_auth_email).setOnClickListener(this);
		findViewById(R.id.account_regis_instruct_auth_login).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled or failed child result is ignored, and this screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 10:
			finishWithResult(data);
			break;
		case 14:
			onRegistrationResult(data);
			break;
		case 15:
			onLoginResult(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.account_regis_instruct_auth_email: {
			final Bundle bundle = getIntent().getExtras();
			// The caller's extras are passed on, except those removed by removeAnalyticsExtras, so
			// the child screen receives the same context.
			ActivityUtil.startActivityWithBundle(this, ActivityUtil.removeAnalyticsExtras(bundle),
					AccountRegistrationByEmailRequiredActivity.class,
					14);
		}
		break;
		case R.id.account_regis_instruct_auth_login: {
			final Bundle bundle = getIntent().getExtras();
			ActivityUtil.startActivityWithBundle(this, ActivityUtil.removeAnalyticsExtras(bundle),
					LoginByEmailActivity.class,
					15);
		}
		break;
		default:
			break;
		}
	}

	private void finishWithResult(final Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	private void onRegistrationResult(final Intent data) {
		// The sync flag is written before SynchronizeShiftActivity starts. This screen calls
		// setResult but not finish, so closing it is left to startShiftTopFinishAll.
		PreferenceHelper.putBooleanPreference(this, "KEY_NEED_SYNC_FLAG", true);
		startActivity(new Intent(AccountRegistrationInstructActivity.this, SynchronizeShiftActivity.class));
		ActivityUtil.startShiftTopFinishAll(this);
		setResult(RESULT_OK, data);
	}

	private void onLoginResult(final Intent data) {
		PreferenceHelper.putBooleanPreference(this, "KEY_NEED_SYNC_FLAG", true);
		startActivity(new Intent(AccountRegistrationInstructActivity.this, SynchronizeShiftActivity.class));
		ActivityUtil.startShiftTopFinishAll(this);
		setResult(RESULT_OK, data);
	}

}
