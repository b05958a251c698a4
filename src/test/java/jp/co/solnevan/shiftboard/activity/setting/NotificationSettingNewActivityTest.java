/*
 * Checks that the shift-log switch on the notification settings screen starts from the mute list
 * the server already holds, and writes back to it in both directions. Two kinds are muted through
 * the user's API before the screen opens. One click must then empty the server's list, and a
 * second click must restore exactly those two kinds in the same order.
 */
package jp.co.solnevan.shiftboard.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.SBSlideButton;
import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** The push kinds one receives, chosen on the settings tab's notification screen and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingNewActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void theShiftLogSwitchFollowsAndSetsTheServersChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app);
        // chosen earlier on another device: no shift-log pushes
        user.api("notice/nonNotification/", "cassetteKind", "04_001", "cassetteKind", "04_003");
        PrivateSettingActivity settings = PrivateSettingActivityTest.openSettings(app, user.mail);

        Ui.click(settings, R.id.activity_private_setting_shift_notification_layout);
        NotificationSettingNewActivity screen = Robolectric.buildActivity(NotificationSettingNewActivity.class,
                Ui.started().get(0)).setup().get();
        SBSlideButton shiftLog = screen.findViewById(R.id.activity_notification_setting_new_shift_log_toggle);
        Ui.until("the server's choice shows", () -> !shiftLog.isChecked());

        Ui.click(screen, R.id.activity_notification_setting_new_shift_log_toggle);
        // muted re-reads the list from the server on every call, so each wait sees the server's
        // state, not the switch's.
        Ui.until("the server receives shift logs again", () -> muted(user).length() == 0);
        Ui.click(screen, R.id.activity_notification_setting_new_shift_log_toggle);
        Ui.until("the server mutes them", () -> muted(user).length() == 2);
        assertEquals("04_001", muted(user).getJSONObject(0).getString("cassetteKind"));
        assertEquals("04_003", muted(user).getJSONObject(1).getString("cassetteKind"));
    }

    /**
     * Checked exceptions are rethrown as AssertionError, so a failed call fails the test without a
     * throws clause at each caller.
     */
    private static JSONArray muted(ShiftUser user) {
        try {
            return user.api("notice/nonNotificationList/").getJSONArray("cassetteKindList");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
