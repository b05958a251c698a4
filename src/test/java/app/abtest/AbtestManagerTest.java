/*
 * Checks under Robolectric that creating SplashActivity fetches the A/B flags from SERVER. It then
 * checks that AbtestManager keeps the case the server assigned, so a DialogHelper.showReviewDialog
 * call returns a dialog.
 */
package app.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.util.concurrent.TimeUnit;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import start.AppStart;
import testsupport.StandInServerProcess;

/** Splash fetches the A/B test flags; the review prompt follows the case the server assigned. */
@RunWith(RobolectricTestRunner.class)
public class AbtestManagerTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void theStartFetchesTheFlagsAndTheReviewPromptFollowsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.deviceMedia(app);
        // The sds/abtest answer is set before Splash exists, so the fetch that create() starts
        // receives this case. Arguments after the path alternate field name and value.
        SERVER.control("sds/abtest", "test_id", "20160125_show_review", "abtest_version_id", "4",
                "testcase_name", "20160125_show");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).create();
        // The answer arrives asynchronously, so this polls up to 100 times at 50 ms (about 5 s),
        // idling the main looper each round. It stops as soon as a case name can be read.
        for (int i = 0; i < 100 && AbtestManager.getTestcaseName(app, "20160125_show_review") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("20160125_show", AbtestManager.getTestcaseName(app, "20160125_show_review"));
        // Splash is only created above, so start() and resume() bring it to the foreground before
        // it hosts the dialog.
        assertNotNull(DialogHelper.showReviewDialog(splash.start().resume().get()));
        // Runs the main-looper tasks due within the next second, so work the dialog posted runs
        // before the test ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
