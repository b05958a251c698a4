package app.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import java.util.concurrent.TimeUnit;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import start.AppStart;
import testsupport.StandInServerProcess;

/** The first screen of the app's start asks the app-support server for updates and notices. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void anUpdateShowsItsDialogOnTheFirstScreenAndAMaintenanceNoticeIsKept() throws Exception {
        SERVER.control("sds/version", "app_version", "99.0.0", "versionup_cd", "2",
                "versionup_message", "新しいバージョンにしてください");
        SERVER.control("sds/notification", "number", "3", "term_from", "2020-01-01T00:00:00.000+0900",
                "term_to", "2099-12-31T00:00:00.000+0900", "type", "0", "title", "メンテナンスのお知らせ",
                "content", "1/1 2:00-4:00 は使えません");
        VersionChecker.resetCheckTime(); // the check an earlier test made in this process is not this start's

        Activity first = firstScreen();
        AlertDialog dialog = awaitDialog();
        assertEquals("新しいバージョンにしてください", shadowOf(dialog).getMessage().toString());
        assertEquals("メンテナンスのお知らせ", DialogHelper2.getCurrentMaintenanceNotice(first).title);

        // OK opens the store (none on this device) and closes the app
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(first.getSharedPreferences("sds", 0).contains("sds_termination_time"));
    }

    /** The launcher starts Splash, which starts the first screen after its delay; that screen is returned. */
    private static Activity firstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.deviceMedia(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("Splash started no screen", next);
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits (up to 10 s) for the answer of the server and the dialog it brings. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
            if (now != null && now.isShowing()) return now;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }
}
