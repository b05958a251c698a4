/*
 * Covers the settings tab's account actions and its links, against a server process shared by the
 * class. Logout and account deletion each end in two confirmations, the second a tagged
 * calendar-delete dialog, and then in a restart intent back to the shift tab. After that the
 * server and the stored preferences are checked. The contact page, pages linked from messages and
 * the licence screens are walked by building each started intent into its activity. The static
 * helpers open the tab, fill in the password dialog and answer tagged dialogs, and
 * EditAccountSettingActivityTest reuses them.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import java.util.List;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.utils.CommonWebViewActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import testsupport.Accounts;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/**
 * Log out from the settings tab; delete the account from its edit screen (after the password check).
 * The tab's contact page and licences; pages stay inside the app only on the app's hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateSettingActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /** The settings tab as its shell opens it, once the account it shows has come in. */
    static PrivateSettingActivity openSettings(Application app, String mail) throws Exception {
        // The TabDto extra, keyed by its canonical class name, marks the screen as opened from the
        // settings tab button.
        Intent fromTab = new Intent(app, PrivateSettingActivity.class)
                .putExtra(TabDto.class.getCanonicalName(), new TabDto(R.id.btn_tab_setting));
        PrivateSettingActivity screen = Robolectric.buildActivity(PrivateSettingActivity.class, fromTab).setup().get();
        TextView shownMail = screen.findViewById(R.id.activity_private_setting_email_address);
        // The account arrives from the server later; the shown mail address matching the given one
        // is the sign it has come in.
        Ui.until("the account shows", () -> mail.contentEquals(shownMail.getText()));
        // The result is dropped: callers read Ui.started().get(0) and only care about screens
        // started after this point.
        Ui.started();
        return screen;
    }

    /** Edit account, the password asked for, the server's check: returns the edit screen's intent. */
    static ShadowActivity.IntentForResult openEditAccount(PrivateSettingActivity screen, String password) throws Exception {
        // The edit row asks for a password first, and the edit screen starts only after the server
        // accepts it, hence the wait.
        Ui.click(screen, R.id.activity_private_setting_account_edit);
        enterPassword(password);
        // peek leaves the intent in place so that getNextStartedActivityForResult below can take
        // it.
        Ui.until("the edit screen opens", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Ui.started();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Types into the newest alert dialog's input and presses its positive button, so the password
     * dialog must be the latest one shown.
     */
    static void enterPassword(String password) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.dialog_editable_input_edit)).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for a dialog fragment with the given tag, then presses the button given by its
     * DialogInterface constant; the cast fails if the fragment's dialog is not an AlertDialog.
     */
    static void answer(FragmentActivity screen, String dialogTag, int button) throws Exception {
        Ui.until(dialogTag + " shows", () -> screen.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) d.getDialog()).getButton(button).performClick();
    }

    @Test
    public void logsOutEndingTheSessionAndClearingTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = ShiftUser.login(SERVER, app, "leaving@example.com").userId;
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PrivateSettingActivity screen = openSettings(app, "leaving@example.com");

        // The menu is drawn: the logout row, scrolled to as a user would, has its height and shows in the window.
        View logout = screen.findViewById(R.id.activity_private_setting_logout_layout);
        // The rectangle is in the row's own coordinates, so 0,0 is its top left and the whole row
        // is asked onto the screen.
        logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true);
        // A condition that is never true makes settleUntil simply run with a limit of 1, letting
        // layout finish; its result is ignored.
        Ui.settleUntil(() -> false, 1);
        assertTrue(logout.getHeight() > 0 && logout.getGlobalVisibleRect(new Rect()));
        Ui.click(screen, R.id.activity_private_setting_logout_layout);
        // First the logout confirmation, then the calendar-delete question; both are answered yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(screen, "CalendarDeleteDialog", DialogInterface.BUTTON_POSITIVE);
        // The restart is the started intent that carries the restart extra; its target must be the
        // shift tab.
        Intent restart = Ui.untilStarted("the app restarts", i -> i.getBooleanExtra("shiftboard.KEY_RESTART_APP", false));

        // Zero sessions on the server means the session ended there, and the null user id and
        // token mean the device forgot them.
        assertEquals(0, Accounts.find(SERVER, "sftUserId", userId).getInt("sessions"));
        assertNull(PreferenceHelper.getStringPreference(app, "SFT_USER_ID"));
        assertNull(PreferenceHelper.getStringPreference(app, "SFT_ACCESS_TOKEN"));
        assertEquals(MyShiftTopActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void deletesTheAccountAfterThePasswordCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = ShiftUser.login(SERVER, app, "gone@example.com").userId;
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PrivateSettingActivity settings = openSettings(app, "gone@example.com");
        // a wrong password is refused: the list offers to try again
        Ui.click(settings, R.id.activity_private_setting_account_edit);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        enterPassword("wrong999");
        // The refusal shows as a new alert dialog, told apart from the password dialog by
        // identity.
        Ui.until("the password is refused", () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        ShadowAlertDialog refused = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.dialog_security_password_item_retry), refused.getItems()[0].toString());
        // No edit screen may start after a wrong password.
        assertNull(shadowOf(settings).peekNextStartedActivityForResult());
        // Item 0 is the retry choice checked above, and it brings the password dialog back.
        refused.clickOnItem(0);
        enterPassword("pass1234");
        Ui.until("the edit screen opens", () -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Ui.started();
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        // The edit screen is started for a result with request code 10, so the tab can take its
        // answer back.
        assertEquals(10, edit.requestCode);
        EditAccountSettingActivity screen = Robolectric.buildActivity(EditAccountSettingActivity.class, edit.intent).setup().get();
        // The delete button becomes enabled once the account has loaded.
        Ui.until("the account loads", () -> screen.findViewById(R.id.activity_edit_account_setting_delete_account_button).isEnabled());

        Ui.click(screen, R.id.activity_edit_account_setting_delete_account_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(screen, "CalendarDeleteDialog", DialogInterface.BUTTON_POSITIVE);
        Intent restart = Ui.untilStarted("the app restarts", i -> i.getBooleanExtra("shiftboard.KEY_RESTART_APP", false));

        // The server no longer finds the user id at all, unlike after logout, where the account
        // remained with no sessions.
        assertNull(Accounts.find(SERVER, "sftUserId", userId));
        assertNull(PreferenceHelper.getStringPreference(app, "SFT_ACCESS_TOKEN"));
        assertEquals(MyShiftTopActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void opensContactPageInsideTheAppAndTheLicences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app, "reader@example.com");
        PrivateSettingActivity settings = openSettings(app, "reader@example.com");

        Ui.click(settings, R.id.activity_private_setting_contact_layout);
        SBWebViewActivity contact = Robolectric.buildActivity(SBWebViewActivity.class, Ui.started().get(0)).setup().get();
        WebView page = contact.findViewById(R.id.activity_utils_webview);
        assertEquals("https://app.example/contact/", shadowOf(page).getLastLoadedUrl());
        // For a host that is not the app's, the web view client hands the URL off as an
        // ACTION_VIEW intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/faq");
        Intent outside = Ui.started().get(0);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/faq", outside.getDataString());

        // a page linked from a message: known hosts stay in the app's web view, others go to the browser
        CommonWebViewActivity linked = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent(app, CommonWebViewActivity.class).putExtra("keyUrl", "https://app.example/help/")).setup().get();
        WebView linkedPage = linked.findViewById(R.id.activity_utils_webview);
        assertEquals("https://app.example/help/", shadowOf(linkedPage).getLastLoadedUrl());
        // false means the web view loads the page itself, as it does for a path under the app's
        // host.
        assertEquals(false, shadowOf(linkedPage).getWebViewClient().shouldOverrideUrlLoading(linkedPage, "https://app.example/help/fee/"));
        // A host that only begins with the app's host name counts as another host and goes to the
        // browser.
        shadowOf(linkedPage).getWebViewClient().shouldOverrideUrlLoading(linkedPage, "https://app.example.evil/help/");
        assertEquals("https://app.example.evil/help/", Ui.started().get(0).getDataString());

        // back on the settings tab (it lets one screen start per resume)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        Ui.click(settings, R.id.activity_private_setting_license_layout);
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, Ui.started().get(0)).setup().get();
        Ui.click(about, R.id.activity_about_app_version_layout);
        PrivateSettingAboutActivity licences = Robolectric.buildActivity(PrivateSettingAboutActivity.class, Ui.started().get(0)).setup().get();
        // The licence screen's whole text is read and must name the Apache License.
        assertTrue(Ui.text(licences.findViewById(R.id.activity_private_setting_about_licenses_text)).contains("Apache License"));
    }

    /** With no store app or browser, the Google Play row only says so, and the other rows still open their screens. */
    @Test
    public void googlePlayWithoutAStoreLeavesTheOtherRowsWorking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app, "nostore@example.com");
        PrivateSettingActivity settings = openSettings(app, "nostore@example.com");
        // From here startActivity throws ActivityNotFoundException when no installed activity
        // resolves the intent, as with the store link.
        shadowOf(app).checkActivities(true);

        Ui.click(settings, R.id.activity_private_setting_googleplay_layout);
        Ui.click(settings, R.id.activity_private_setting_calendar_layout);
        // Only the calendar settings screen started; the Google Play row started nothing and
        // showed the toast instead.
        assertEquals(List.of("CalendarSettingActivity"), Ui.startedScreens());
        assertEquals("Google Play ストアを開けません", ShadowToast.getTextOfLatestToast());
    }
}
