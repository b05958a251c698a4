/*
 * Drives the app's request helpers against a server process and checks both the success and the
 * error callback. Each test first creates an anonymous user and stores its id and encoded token in
 * preferences, so the login request is sent as that user. It then logs in by mail. Results arrive
 * through a listener that records which callback ran and raises a done flag, which the test polls
 * before asserting.
 */
package jp.co.solnevan.shiftboard.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import app.util.Pairs;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationInstructActivity;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.dto.ws.login.SendLoginDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import testsupport.Accounts;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/**
 * The app's own request code (ApiRequests, FragmentApiTask, HttpClient) against the stand-in: an
 * anonymous user, a mail login, the account read back; a wrong password comes back on the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * As a class rule, the server starts once before the first test and is shared by both tests.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /** What a request's listener was told. */
    static final class Answer<T> implements FragmentApiTask.ResultListener<T> {
        /**
         * Set only by onSuccess; it stays null when the request ends in an error or is cancelled.
         */
        T success;
        /**
         * The body sent with an error status, parsed into the same type as a success.
         */
        T error;
        /**
         * The code passed to onError; it stays 0 unless an error arrived.
         */
        int errorCode;
        /**
         * Every callback raises this flag, including cancellation, so polling on it ends however
         * the request finishes.
         */
        boolean done;

        @Override public void onSuccess(T result) { success = result; done = true; }
        @Override public void onError(int code, T result) { errorCode = code; error = result; done = true; }
        @Override public void onCancelled() { done = true; }
    }

    /**
     * Builds an activity through setup so the request tasks have a live FragmentActivity to attach
     * to.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(AccountRegistrationInstructActivity.class).setup().get();
    }

    /**
     * Returns null when the login ends in error, because only onSuccess sets login.success; the
     * caller's listener keeps the error.
     */
    private static SendLoginDto anonymousThenLogin(FragmentActivity host, Answer<SendLoginDto> login, String mail, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Answer<AccountCreateDto> created = new Answer<>();
        ApiRequests.requestCreateSftId(host, created, false,
                Pairs.<String, String>newBuilder().add("deviceId", PreferenceHelper.getInstallId(app)).add("osKind", "2").build());
        // Waits until a callback has run; if creation failed, created.success is null and the next
        // line throws.
        Ui.until("the anonymous user is made", () -> created.done);
        // Stored before the login so that its request carries the anonymous user's id and token;
        // the token is saved only in the encoded form.
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", created.success.sftUserId);
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(created.success.sftAccessToken));

        ApiRequests.requestLogin(host, login, Pairs.<String, String>newBuilder().add("loginKind", "4").add("loginId", mail)
                .add("password", password).add("deviceId", PreferenceHelper.getInstallId(app)).add("osKind", "2").add("cipherF", "0").build());
        Ui.until("the login answers", () -> login.done);
        // The login must switch users, so the returned id differs from the anonymous one; a failed
        // login compares against null, which also passes.
        assertNotEquals(created.success.sftUserId, login.success == null ? null : login.success.sftUserId);
        return login.success;
    }

    @Test
    public void anAnonymousUserLogsInByMailAndReadsItsAccountBack() throws Exception {
        // Accounts.add returns the created account record, whose sftUserId the login must match.
        String id = Accounts.add(SERVER, "mailAddr", "reader@example.com", "password", "read1234", "lastNm", "佐藤", "firstNm", "一郎").getString("sftUserId");
        FragmentActivity host = host();
        SendLoginDto login = anonymousThenLogin(host, new Answer<>(), "reader@example.com", "read1234");
        assertEquals(id, login.sftUserId);
        assertEquals("2", login.userState);
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the anonymous credentials so the account is read as the logged-in user.
        PreferenceHelper.putStringPreference(app, "SFT_USER_ID", login.sftUserId);
        PreferenceHelper.putStringPreference(app, "SFT_ACCESS_TOKEN", DialogHelper.encodeStoredValue(login.sftAccessToken));

        Answer<AccountReferenceDto> ref = new Answer<>();
        // No parameters are passed; the account read back must be the one whose credentials were
        // stored just above.
        ApiRequests.requestAccountRef(host, ref, Pairs.<String, String>newBuilder().build(), false);
        Ui.until("the account comes back", () -> ref.done);
        AccountDto account = ref.success.account;
        assertEquals("reader@example.com", account.mailAddr);
        assertEquals("佐藤", account.lastNm);
        assertEquals("一郎", account.firstNm);
        assertEquals("1", account.accountStatus);
        // The account id is the user id with "sb" in front, so a user id of 123 must give sb123.
        assertEquals("sb" + id, account.accountId);
    }

    @Test
    public void aWrongPasswordComesBackAsTheServersFieldError() throws Exception {
        Accounts.add(SERVER, "mailAddr", "careful@example.com", "password", "right123");
        Answer<SendLoginDto> login = new Answer<>();
        // A wrong password leaves login.success null, so the helper returns null while the
        // listener holds the error.
        assertNull(anonymousThenLogin(host(), login, "careful@example.com", "wrong123"));
        // The numeric code passed to onError and the statusCd string in the body carry the same
        // value.
        assertEquals(101, login.errorCode);
        assertEquals("101", login.error.statusCd);
        // The first field error names the password parameter and carries the server's message
        // text.
        assertEquals("password", login.error.errors.get(0).parameter);
        assertEquals("メールアドレスまたはパスワードが正しくありません。", login.error.errors.get(0).msg);
    }
}
