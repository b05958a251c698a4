package app.crash.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.key.VersionChecker;
import jp.co.solnevan.shiftboard.activity.login.BeforeLoginTopActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import start.AppStart;
import testsupport.StandInServerProcess;

/** The update check's rules: a notice shows until it is put aside and keeps the check interval; a stop answer wins over an update and a notice. */
@RunWith(RobolectricTestRunner.class)
public class DefaultNotificationTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void aNoticeIsShownUntilCancelledAndAStopWinsOverTheOthers() throws Exception {
        AppStart.deviceMedia(RuntimeEnvironment.getApplication());
        SERVER.control("sds/version", "app_version", "98.0.0", "versionup_cd", "1", "versionup_message", "新しいバージョンが出ました");
        AlertDialog notice = screenStartDialog();
        assertEquals("新しいバージョンが出ました", shadowOf(notice).getMessage().toString());
        // after a notice the check interval holds: a screen opened now asks nothing
        assertFalse(VersionChecker.checkVersionWithListener(notice.getContext(), (v, n) -> { }));
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the notice is put aside", screenStartDialog());

        SERVER.control("sds/version", "app_version", "97.0.0", "versionup_cd", "2", "versionup_message", "更新してください");
        SERVER.control("sds/version", "app_version", "99.0.0", "versionup_cd", "9", "versionup_message", "このバージョンは使えません");
        AlertDialog stop = screenStartDialog();
        assertEquals("このバージョンは使えません", shadowOf(stop).getMessage().toString());
        assertEquals(false, stop.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // recreated under the dialog, the screen keeps no copy without buttons; the next check shows it again
        screen.recreate();
        stop = awaitDialog(stop);
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            assertTrue(((AlertDialog) ((DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        }
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Opens the pre-login top as Splash does, after the check interval; the dialog its check brings, or null. */
    private static AlertDialog screenStartDialog() throws InterruptedException {
        VersionChecker.resetCheckTime();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeforeLoginTopActivity.class)
                .putExtra("shiftboard.KEY_ENABLE_SDS", true);
        screen = Robolectric.buildActivity(BeforeLoginTopActivity.class, intent).setup();
        return awaitDialog(before);
    }

    private static ActivityController<BeforeLoginTopActivity> screen;

    /** The first dialog showing after the given one, or null. */
    private static AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
            if (now != null && now != before && now.isShowing()) return now;
            Thread.sleep(50);
        }
        return null;
    }
}
