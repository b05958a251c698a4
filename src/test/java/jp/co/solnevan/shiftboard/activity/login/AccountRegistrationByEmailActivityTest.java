/*
 * Drives the email sign-up form under Robolectric against SERVER. Both tests reach the form
 * through BeforeLoginTopActivity built with the shiftboard.KEY_ENABLE_SDS extra. One test uses a
 * pending QR-code start, which makes the top open the form by itself. The other uses openFromTop,
 * which clicks the registration button. After typing into the form, the tests check three things:
 * the screens started next, the account SERVER holds, and the preferences the app kept.
 */
package jp.co.solnevan.shiftboard.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import start.AppStart;
import testsupport.Accounts;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** A new account with email and password, from the pre-login top to sync and the shift tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationByEmailActivityTest {

    /**
     * As a class rule, the server process starts once for the whole class rather than once per
     * test.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Opens the form the way a user does and asserts the top started it for a result with request
     * code 14. It then builds the form from that same intent, so the form receives the intent's
     * extras.
     */
    private AccountRegistrationByEmailActivity openFromTop(Application app) {
        AppStart.deviceMedia(app);
        Intent fromSplash = new Intent(app, BeforeLoginTopActivity.class).putExtra("shiftboard.KEY_ENABLE_SDS", true);
        BeforeLoginTopActivity top = Robolectric.buildActivity(BeforeLoginTopActivity.class, fromSplash).setup().get();
        Ui.click(top, R.id.btn_to_account_registration);
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(14, next.requestCode);
        // The started list is taken here and dropped, so the test's own checks see only screens
        // started after the form opened. The empty list asserted in refusesAnEmptyField... depends
        // on this.
        Ui.started();
        return Robolectric.buildActivity(AccountRegistrationByEmailActivity.class, next.intent).setup().get();
    }

    @Test
    public void registersFromAQrStartChecksTheStoreAndGoesToSyncThenTheShiftTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.deviceMedia(app);
        // SERVER learns the store whose number matches the pending QR code, so the store check
        // after sign-up can find it.
        SERVER.control("store", "airStoreNo", "1234567890123", "shopNm", "駅前店");
        // a start from a store's QR code is pending, as Splash keeps it
        PreferenceHelper.putBooleanPreference(app, "KEY_STARTUP_QRCODE_FLG", true);
        PreferenceHelper.putStringPreference(app, "KEY_STARTUP_QRCODE_STORE_NO", "1234567890123");
        Intent fromSplash = new Intent(app, BeforeLoginTopActivity.class).putExtra("shiftboard.KEY_ENABLE_SDS", true);
        Robolectric.buildActivity(BeforeLoginTopActivity.class, fromSplash).setup();
        List<Intent> opened = Ui.started();
        assertEquals(AccountRegistrationByEmailActivity.class.getName(), opened.get(0).getComponent().getClassName());
        AccountRegistrationByEmailActivity screen = Robolectric.buildActivity(AccountRegistrationByEmailActivity.class, opened.get(0)).setup().get();
        Ui.type(screen, R.id.account_regis_email, "new-user@example.com");
        Ui.type(screen, R.id.account_regis_pass_new, "shift2024");
        Ui.click(screen, R.id.account_pager4_regis_by_email);
        // Sign-up runs asynchronously, so the test polls until the form finishes itself before
        // reading any result.
        Ui.until("the screen finishes", screen::isFinishing);

        // The order matters: the sync screen first, then the shift tab.
        assertEquals(List.of("SynchronizeShiftActivity", "MyShiftTopActivity"), Ui.startedScreens());
        // the server keeps the user with the mail and a password; the app keeps its id and an enciphered token
        JSONObject kept = Accounts.find(SERVER, "mailAddr", "new-user@example.com");
        // The account is found by mail address. Its user id and device id must equal what the app
        // stored, tying the server account to this install.
        assertEquals(PreferenceHelper.getStringPreference(app, "SFT_USER_ID"), kept.getString("sftUserId"));
        assertEquals(PreferenceHelper.getInstallId(app), kept.getString("deviceId"));
        assertTrue(kept.getBoolean("hasPassword"));
        String stored = PreferenceHelper.getStringPreference(app, "SFT_ACCESS_TOKEN");
        // The token is kept only in encoded form. Decoding must give 32 lowercase hex digits, and
        // the raw token must not appear inside the stored string.
        String token = DialogHelper.decodeStoredValue(stored);
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertFalse(stored.contains(token));
        assertTrue(PreferenceHelper.getBooleanPreference(app, "KEY_NEED_SYNC_FLAG"));
        // the store of the QR code was checked: not linked yet, so the store-ID screen comes next
        assertEquals("SHOP_ID", PreferenceHelper.getStringPreference(app, "KEY_STARTUP_QRCODE_SCREEN_TYPE"));
    }

    @Test
    public void refusesAnEmptyFieldAShortPasswordAndATakenMail() throws Exception {
        // The taken address needs no particular password; only its mail address is checked here.
        Accounts.add(SERVER, "mailAddr", "taken@example.com", "password", "abc123");
        AccountRegistrationByEmailActivity screen = openFromTop(RuntimeEnvironment.getApplication());
        // A snapshot of all accounts, compared at the end to prove that a refused attempt changes
        // nothing on the server.
        String usersBefore = SERVER.control("accounts");
        Ui.type(screen, R.id.account_regis_email, "taken@example.com");
        // With the password still empty, the register button stays disabled, so an empty field
        // never reaches the server.
        assertFalse(screen.findViewById(R.id.account_pager4_regis_by_email).isEnabled());

        Ui.type(screen, R.id.account_regis_pass_new, "ab1");
        Ui.click(screen, R.id.account_pager4_regis_by_email);
        // The button is disabled while the request runs; once it is enabled again, the answer has
        // been handled.
        Ui.until("the answer shows", () -> screen.findViewById(R.id.account_pager4_regis_by_email).isEnabled());

        String errors = Ui.text(screen.findViewById(R.id.account_regis_error));
        // Both errors are shown together, each followed by a newline: first the taken mail, then
        // the three-character password being too short.
        assertEquals(screen.getString(R.string.msg_input_error_mail_overlapping) + "\n"
                + screen.getString(R.string.msg_input_error_pass_invalid_length) + "\n", errors);
        assertEquals(List.of(), Ui.started());
        assertEquals(usersBefore, SERVER.control("accounts"));
    }
}
