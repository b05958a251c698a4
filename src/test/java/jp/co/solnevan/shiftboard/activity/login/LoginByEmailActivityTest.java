/*
 * Tests email login, starting from the pre-login top screen. openFromTop clicks the login button,
 * asserts request code 15, and builds LoginByEmailActivity from that intent. On success, the login
 * screen starts SynchronizeShiftActivity for a result. The tests build that screen, wait for it to
 * finish, and feed its result back with receiveResult; only then does the login screen start
 * MyShiftTopActivity. A further test follows store staff into the shift tab and through a later
 * sync.
 */
package jp.co.solnevan.shiftboard.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftScreens;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import start.AppStart;
import testsupport.Accounts;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** Log in with email and password from the pre-login top; the shifts sync; the shift tab opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginByEmailActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Drops the top's started list before returning, so each test sees only screens started after
     * the login form opened.
     */
    private LoginByEmailActivity openFromTop(Application app) {
        AppStart.deviceMedia(app);
        Intent fromSplash = new Intent(app, BeforeLoginTopActivity.class).putExtra("shiftboard.KEY_ENABLE_SDS", true);
        BeforeLoginTopActivity top = Robolectric.buildActivity(BeforeLoginTopActivity.class, fromSplash).setup().get();
        Ui.click(top, R.id.btn_to_login);
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(15, next.requestCode);
        Ui.started();
        return Robolectric.buildActivity(LoginByEmailActivity.class, next.intent).setup().get();
    }

    @Test
    public void logsInSyncsAndOpensTheShiftTab() throws Exception {
        String userId = Accounts.add(SERVER, "mailAddr", "worker@example.com", "password", "pass1234").getString("sftUserId");
        Application app = RuntimeEnvironment.getApplication();
        LoginByEmailActivity login = openFromTop(app);
        Ui.type(login, R.id.login_by_email_email, "worker@example.com");
        Ui.type(login, R.id.login_by_email_pass, "pass1234");
        Ui.click(login, R.id.login_by_email_login);
        // Login waits on the server, so the test polls until a start for result appears. It peeks
        // rather than takes, so the intent is still there to read below.
        Ui.until("the sync screen starts", () -> shadowOf(login).peekNextStartedActivityForResult() != null);

        // the stored pair is the logged-in user's now, and the server holds its session
        assertEquals(userId, PreferenceHelper.getStringPreference(app, "SFT_USER_ID"));
        // One session for this user on the server after a single login.
        assertEquals(1, Accounts.find(SERVER, "sftUserId", userId).getInt("sessions"));
        ShadowActivity.IntentForResult sync = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SynchronizeShiftActivity.class.getName(), sync.intent.getComponent().getClassName());
        SynchronizeShiftActivity syncScreen = Robolectric.buildActivity(SynchronizeShiftActivity.class, sync.intent).setup().get();
        Ui.until("the sync ends", syncScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(syncScreen).getResultCode());
        assertTrue(PreferenceHelper.getBooleanPreference(app, "KEY_SYNC_DATA_SUCCESS"));

        // Clears the started list, so the next check sees only what the login screen starts in
        // answer to the sync result.
        Ui.started();
        // Passes the sync screen's result code and intent to the login screen, as the framework
        // would when the sync finishes. The login screen then starts the shift tab and finishes.
        shadowOf(login).receiveResult(sync.intent, shadowOf(syncScreen).getResultCode(), shadowOf(syncScreen).getResultIntent());
        assertEquals(List.of("MyShiftTopActivity"), Ui.startedScreens());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // The account's password is pass1234, while the test types pass9999.
        SERVER.control("account", "mailAddr", "other@example.com", "password", "pass1234");
        LoginByEmailActivity login = openFromTop(RuntimeEnvironment.getApplication());
        Ui.type(login, R.id.login_by_email_email, "other@example.com");
        Ui.type(login, R.id.login_by_email_pass, "pass9999");
        Ui.click(login, R.id.login_by_email_login);
        // The login button comes back enabled once the server's answer has been handled; that is
        // the moment to read the error.
        Ui.until("the answer shows", () -> login.findViewById(R.id.login_by_email_login).isEnabled());

        // The expected text ends with a newline, so the screen shows the message with one
        // appended.
        assertEquals("メールアドレスまたはパスワードが正しくありません。\n", Ui.text(login.findViewById(R.id.login_by_email_error_message)));
        assertEquals(List.of(), Ui.started());
        // the pair of the anonymous user made for the attempt is dropped, as the screen's code does
        assertNull(PreferenceHelper.getStringPreference(login, "SFT_USER_ID"));
    }

    /**
     * Staff of a linked store logs in: the shift tab learns it and shows its submit button, and the
     * tab's next sync downloads a shift the store confirmed meanwhile.
     */
    @Test
    public void storeStaffGetsTheSubmitButtonAndTheStoresShifts() throws Exception {
        // SERVER gets an account, a store, and the link that lists that mail address as the
        // store's staff.
        Application app = RuntimeEnvironment.getApplication();
        Accounts.add(SERVER, "mailAddr", "staff@example.com", "password", "pass1234");
        SERVER.control("store", "airStoreNo", "5000000000015", "shopNm", "駅ビル店");
        SERVER.control("store/staff", "airStoreNo", "5000000000015", "mailAddr", "staff@example.com");
        LoginByEmailActivity login = openFromTop(app);
        Ui.type(login, R.id.login_by_email_email, "staff@example.com");
        Ui.type(login, R.id.login_by_email_pass, "pass1234");
        Ui.click(login, R.id.login_by_email_login);
        Ui.until("the sync screen starts", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sync = shadowOf(login).getNextStartedActivityForResult();
        SynchronizeShiftActivity syncScreen = Robolectric.buildActivity(SynchronizeShiftActivity.class, sync.intent).setup().get();
        Ui.until("the sync ends", syncScreen::isFinishing);
        Ui.started();
        shadowOf(login).receiveResult(sync.intent, shadowOf(syncScreen).getResultCode(), shadowOf(syncScreen).getResultIntent());
        // The tab is built from the one intent the login screen started after the sync result.
        ActivityController<MyShiftTopActivity> tab = Robolectric.buildActivity(MyShiftTopActivity.class, Ui.started().get(0)).setup();
        // The tab learns about the linked store asynchronously, so the test polls until
        // KEY_EXIST_LINKED_SHOP is true.
        Ui.until("the tab knows the store", () -> PreferenceHelper.getBooleanPreference(app, "KEY_EXIST_LINKED_SHOP"));
        Ui.click(tab.get(), R.id.my_shift_title_layout);
        // The condition never holds, so this only lets pending work after the click run, up to the
        // bound of 1.
        Ui.settleUntil(() -> false, 1);
        assertTrue(tab.get().findViewById(R.id.my_shift_header_shift_upload).isShown());

        // Tomorrow in Tokyo time, formatted yyyy-mm-dd by LocalDate.toString, so the shift falls
        // on a coming day from 09:00 to 17:00.
        String day = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Tokyo")).plusDays(1).toString();
        String sftId = new JSONObject(SERVER.control("linkedShift", "airStoreNo", "5000000000015", "staff", "staff@example.com",
                "startDt", day + "T09:00:00", "endDt", day + "T17:00:00")).getString("sftId");
        // Pausing and resuming the tab starts its next sync, which must fetch the shift created
        // after login.
        tab.pause().resume();
        Ui.until("the store's shift is downloaded",
                () -> new ShiftDataDao(app).findAll().stream().anyMatch(s -> sftId.equals(s.shiftId) || ("LINK" + sftId).equals(s.shiftId)));
        ShiftScreens.quiet();
    }
}
