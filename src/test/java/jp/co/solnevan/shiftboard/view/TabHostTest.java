/*
 * Follows the bottom tab bar through the shells each tab opens. A tap on a tab button starts the
 * tab's bottom shell with a TabDto extra. The bottom shell may start a top shell, and the chain
 * ends at the tab's list screen, which must carry the same button id. Each activity is built from
 * the intent the previous one sent, after a parcel round trip, and the next started activity is
 * read from the application's shadow queue after one second of looper time. The second test checks
 * which taps start nothing, and that the shells' task affinities keep each tab in its own task.
 */
package jp.co.solnevan.shiftboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.util.concurrent.TimeUnit;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.jq.JqRecruitmentListActivity;
import jp.co.solnevan.shiftboard.activity.message.MessageListActivity;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.activity.setting.PrivateSettingActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabJqBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabJqTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabMessageTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSalaryBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSalaryTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSettingBottomFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabSettingTopFragmentActivity;
import jp.co.solnevan.shiftboard.activity.tab.TabShiftBottomFragmentActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import start.AppStart;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** The bottom tab bar starts each tab's shell, and each shell forwards to its tab's list screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class TabHostTest {
    /**
     * Started once for the class; each test logs in against it first.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Taken when JUnit creates the test instance, which it does for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity an intent names; returns the next activity it starts. */
    private Intent start(Intent intent) throws Exception {
        // The class comes from the intent's component, and the intent is copied through a parcel,
        // so only parcelable extras reach the activity.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                AppStart.delivered(intent)).setup();
        // One second of main-looper time lets posted or delayed starts run before the queue is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails with the starting activity's short name when it started nothing.
        assertNotNull("nothing started by " + intent.getComponent().getShortClassName(), next);
        return next;
    }

    /** Taps a tab on a tab screen; checks that the tab's shells lead to its list screen, which is returned. */
    private Intent tap(Intent screen, int tabId, Class<?> bottomShell, Class<?> topShell, Class<?> list)
            throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                .asSubclass(Activity.class), AppStart.delivered(screen)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Building and settling the tab screen can start activities of its own; clearing the queue
        // here leaves only what the tap starts.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(tabId).performClick();
        Intent bottom = shadowOf(app).getNextStartedActivity();
        assertEquals(bottomShell.getName(), bottom.getComponent().getClassName());
        // The bottom shell receives the tab as a TabDto under its canonical class name; it must be
        // the tapped button and marked selected.
        TabDto tab = bottom.getParcelableExtra(TabDto.class.getCanonicalName());
        assertEquals(tabId, tab.buttonId);
        assertTrue(tab.selected);
        Intent next = start(bottom);
        // A null topShell means the bottom shell leads straight to the list, as the shift tab's
        // does below.
        if (topShell != null) {
            assertEquals(topShell.getName(), next.getComponent().getClassName());
            next = start(next);
        }
        assertEquals(list.getName(), next.getComponent().getClassName());
        // The list screen must still carry the tab that was tapped.
        assertEquals(tabId, ((TabDto) next.getParcelableExtra(TabDto.class.getCanonicalName())).buttonId);
        return next;
    }

    @Test
    public void eachTabStartsItsShellWhichForwardsToItsList() throws Exception {
        ShiftUser.login(SERVER, app);
        // Providers are created as at process start, before any tab screen runs.
        AppStart.startProviders(app);
        // The setting tab as ActivityUtil.startSettingTab opens it.
        Intent settings = start(new TabDto(R.id.btn_tab_setting).createTopIntent(app));
        // The setting tab's top intent ends at the settings list, the screen the first four taps
        // start from.
        assertEquals(PrivateSettingActivity.class.getName(), settings.getComponent().getClassName());

        tap(settings, R.id.btn_tab_shift, TabShiftBottomFragmentActivity.class, null, MyShiftTopActivity.class);
        tap(settings, R.id.btn_tab_salary, TabSalaryBottomFragmentActivity.class, TabSalaryTopFragmentActivity.class,
                SalaryCalculatorActivity.class);
        tap(settings, R.id.btn_tab_jq, TabJqBottomFragmentActivity.class, TabJqTopFragmentActivity.class,
                JqRecruitmentListActivity.class);
        // The message list returned here is the origin of the last tap, so a tab is also reached
        // from a screen other than settings.
        Intent messages = tap(settings, R.id.btn_tab_message, TabMessageBottomFragmentActivity.class,
                TabMessageTopFragmentActivity.class, MessageListActivity.class);
        tap(messages, R.id.btn_tab_setting, TabSettingBottomFragmentActivity.class,
                TabSettingTopFragmentActivity.class, PrivateSettingActivity.class);
    }

    /**
     * A tap on the screen's own tab on its list screen starts nothing; nor does a second tap before the
     * screen is back in front; a tab whose task is open already is brought forward as it was left.
     */
    @Test
    public void ownTabAndSecondTapStartNothingAndAnOpenTabComesForwardAsItWas() throws Exception {
        ShiftUser.login(SERVER, app);
        AppStart.startProviders(app);
        Intent settings = start(new TabDto(R.id.btn_tab_setting).createTopIntent(app));
        Activity screen = Robolectric.buildActivity(PrivateSettingActivity.class, AppStart.delivered(settings))
                .setup().get();
        // Clears what building the screen started, so the assertions below see only the taps.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.btn_tab_setting).performClick();
        // A tap on the tab of the screen already shown starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.findViewById(R.id.btn_tab_message).performClick();
        // The first tap on another tab starts its bottom shell, kept for the check below.
        Intent bottom = shadowOf(app).getNextStartedActivity();
        screen.findViewById(R.id.btn_tab_salary).performClick();
        // A second tap, made while the screen has not come back to front, is ignored.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Built from the captured intent but not yet set up, so the task-root state can be set
        // before onCreate runs.
        ActivityController<TabMessageBottomFragmentActivity> shell =
                Robolectric.buildActivity(TabMessageBottomFragmentActivity.class, AppStart.delivered(bottom));
        // Not the root of its task: the state of a tab whose task is already open.
        shadowOf(shell.get()).setIsTaskRoot(false);
        shell.setup();
        // In that state the shell finishes itself at once and starts nothing, leaving the existing
        // task as it was.
        assertTrue(shell.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // So: the shift tab's shell comes to the app's own task, where the splash opened the shift tab;
        // each other tab's bottom shell begins a task of that tab, with its top shell in it.
        PackageManager pm = app.getPackageManager();
        // The shift tab's bottom shell has the package name as its affinity, so it joins the app's
        // own task.
        assertEquals(app.getPackageName(),
                pm.getActivityInfo(new ComponentName(app, TabShiftBottomFragmentActivity.class), 0).taskAffinity);
        // For each of the other four tabs, the bottom and top shells share one affinity that
        // differs from the package name, so they open together in a task of their own.
        for (int tabId : new int[] {R.id.btn_tab_message, R.id.btn_tab_salary, R.id.btn_tab_jq, R.id.btn_tab_setting}) {
            TabDto tab = new TabDto(tabId);
            // TabDto maps a button id to the tab's bottom and top shell classes.
            String affinity = pm.getActivityInfo(new ComponentName(app, tab.bottomActivity), 0).taskAffinity;
            assertNotEquals(app.getPackageName(), affinity);
            assertEquals(affinity, pm.getActivityInfo(new ComponentName(app, tab.topActivity), 0).taskAffinity);
        }
    }
}
