/*
 * Checks that adding a mail and password to an account made from a session keeps the same user
 * rather than creating a new one. The test seeds SERVER with that account and stores its id and
 * encoded token as the app would. It then walks from AccountRegistrationInstructActivity to the
 * form through a start for result. Finally, it checks both the form's own result and what the
 * prompt does with that result.
 */
package jp.co.solnevan.shiftboard.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import java.util.List;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import testsupport.Accounts;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** An account used without email gets an email and a password, from the shift tab's prompt. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationByEmailRequiredActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void addsMailAndPasswordToTheSameUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account is created from a session with no mail address given. Its id and token
        // become the app's logged-in pair.
        JSONObject anonymous = Accounts.add(SERVER, "session", "1");
        String userId = anonymous.getString("sftUserId");
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", userId);
        // The token goes through encodeStoredValue, matching how the sign-up test finds tokens
        // stored.
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(anonymous.getString("sftAccessToken")));

        Intent fromShiftTab = new Intent(app, AccountRegistrationInstructActivity.class).putExtra("SB_KEY_ACCOUNT_REGISTRATION", true);
        AccountRegistrationInstructActivity instruct = Robolectric.buildActivity(AccountRegistrationInstructActivity.class, fromShiftTab).setup().get();
        Ui.click(instruct, R.id.account_regis_instruct_auth_email);
        ShadowActivity.IntentForResult toForm = shadowOf(instruct).getNextStartedActivityForResult();
        // The prompt uses the same request code 14 that the top screen uses for the sign-up form.
        assertEquals(14, toForm.requestCode);
        // Drops the started list so the later check sees only screens the form starts.
        Ui.started();
        AccountRegistrationByEmailRequiredActivity form =
                Robolectric.buildActivity(AccountRegistrationByEmailRequiredActivity.class, toForm.intent).setup().get();
        Ui.type(form, R.id.account_regis_email, "keep-me@example.com");
        Ui.type(form, R.id.account_regis_pass_new, "keep1234");
        Ui.click(form, R.id.account_regis_next);
        Ui.until("the form finishes", form::isFinishing);

        // The lookup uses the original user id, so finding the mail there proves the same account
        // was updated. The app's stored id must also be unchanged.
        JSONObject kept = Accounts.find(SERVER, "sftUserId", userId);
        assertEquals("keep-me@example.com", kept.getString("mailAddr"));
        assertTrue(kept.getBoolean("hasPassword"));
        assertEquals(userId, PreferenceHelper.getStringPreference(app, "SFT_USER_ID"));
        assertEquals(List.of("SynchronizeShiftActivity", "MyShiftTopActivity"), Ui.startedScreens());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // the prompt hands the result on: sync, then the shift tab
        shadowOf(instruct).receiveResult(toForm.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(List.of("SynchronizeShiftActivity", "MyShiftTopActivity"), Ui.startedScreens());
        assertTrue(PreferenceHelper.getBooleanPreference(app, "KEY_NEED_SYNC_FLAG"));
    }
}
