/*
 * Robolectric tests for asking the store to change or drop a confirmed linked shift. Each test
 * joins a store and has the server create a confirmed shift through SERVER.control("linkedShift").
 * It syncs that shift down, opens its detail screen by the returned sftId, and picks a line of the
 * adjust menu: 0 asks for another time, 2 for absence. start builds ShiftChangeActivity from the
 * intent the detail sent for a result. The test then fills the form, saves, confirms, and compares
 * the status codes on the server with the local ones.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAdjustmentFragment;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** On a confirmed store shift, ask for another time (the store's request list shows it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ShiftChangeActivityTest {
    /**
     * One server process is shared by all tests of the class.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void quiet() {
        ShiftScreens.quiet();
    }

    /**
     * Robolectric does not start the activity from startActivityForResult, so the change screen is
     * built from the captured intent. It is settled before its fragment is read.
     */
    static ShiftChangeActivity start(ShadowActivity.IntentForResult sent) {
        ShiftChangeActivity change = Robolectric.buildActivity(ShiftChangeActivity.class, sent.intent).setup().get();
        ShiftScreens.settle();
        return change;
    }

    @Test
    public void askForAnotherTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000130", "南口ダイナー");
        // control answers with the created shift as JSON, and its sftId is the key that findLink
        // uses locally.
        JSONObject shift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-09-10T10:00:00", "endDt", "2027-09-10T15:00:00"));
        ShiftScreens.sync(app);
        ShiftDataDao dao = new ShiftDataDao(app);
        ShiftDetailActivity detail = ShiftScreens.openDetail(app, dao.findLink(shift.getString("sftId")));

        ShadowActivity.IntentForResult sent = ShiftScreens.adjust(detail, 0);
        ShiftChangeActivity change = start(sent);
        Fragment form = change.getSupportFragmentManager().findFragmentById(R.id.activity_shift_change_container);
        // The pattern view's third child holds the time row. Its children 0 and 2 are the ones
        // used as start and end.
        ViewGroup times = (ViewGroup) ((ViewGroup) form.getView().findViewById(R.id.shift_title_pattern_view)).getChildAt(2);
        // The arguments are month, day, hour and minute: start moves from 10:00 to 11:00 and end
        // from 15:00 to 16:30, both on 9/10.
        ShiftScreens.pickTime(form, times.getChildAt(0), 9, 10, 11, 0);
        ShiftScreens.pickTime(form, times.getChildAt(2), 9, 10, 16, 30);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_save_button));
        ShiftScreens.confirm();
        ShiftScreens.settle(20000, change::isFinishing);
        assertTrue(change.isFinishing());

        JSONObject onServer = user.serverShifts().getJSONObject(0);
        // After the request the server row has "60" with the new times in startDtAfter and
        // endDtAfter, and the local row has "11".
        assertEquals("60", onServer.getString("status"));
        assertEquals("2027-09-10T11:00:00", onServer.getString("startDtAfter"));
        assertEquals("2027-09-10T16:30:00", onServer.getString("endDtAfter"));
        ShiftData local = dao.findLink(shift.getString("sftId"));
        assertEquals("11", local.status);

        // Passes the change screen's result code and intent back to the detail by hand. After
        // settling, the detail container must show ShiftAdjustmentFragment.
        shadowOf(detail).receiveResult(sent.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        ShiftScreens.settle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.activity_shift_detail_container)
                instanceof ShiftAdjustmentFragment);
    }

    /** The absence line of the same menu: the store is asked to let the user off. */
    @Test
    public void askForAbsence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000132", "西口ダイナー");
        JSONObject shift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-09-11T10:00:00", "endDt", "2027-09-11T15:00:00"));
        ShiftScreens.sync(app);
        ShiftDataDao dao = new ShiftDataDao(app);
        ShiftChangeActivity change = start(ShiftScreens.adjust(ShiftScreens.openDetail(app, dao.findLink(shift.getString("sftId"))), 2));
        Fragment form = change.getSupportFragmentManager().findFragmentById(R.id.activity_shift_change_container);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_save_button));
        ShiftScreens.confirm();
        ShiftScreens.settle(20000, change::isFinishing);

        // An absence request leaves "70" on the server and "13" locally.
        assertEquals("70", user.serverShifts().getJSONObject(0).getString("status"));
        assertEquals("13", dao.findLink(shift.getString("sftId")).status);
    }

    /** An end before the start is refused on the screen: nothing is asked of the store. */
    @Test
    public void endBeforeStartIsNotSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000131", "北口ダイナー");
        JSONObject shift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-09-12T10:00:00", "endDt", "2027-09-12T15:00:00"));
        ShiftScreens.sync(app);
        ShiftDetailActivity detail = ShiftScreens.openDetail(app, new ShiftDataDao(app).findLink(shift.getString("sftId")));

        ShiftChangeActivity change = start(ShiftScreens.adjust(detail, 0));
        Fragment form = change.getSupportFragmentManager().findFragmentById(R.id.activity_shift_change_container);
        ViewGroup times = (ViewGroup) ((ViewGroup) form.getView().findViewById(R.id.shift_title_pattern_view)).getChildAt(2);
        // Start 14:00 and end 9:00 on 9/12, so the end comes before the start.
        ShiftScreens.pickTime(form, times.getChildAt(0), 9, 12, 14, 0);
        ShiftScreens.pickTime(form, times.getChildAt(2), 9, 12, 9, 0);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_save_button));
        ShiftScreens.confirm();
        // No settle is needed here: the screen stays open at once, and the server row's status is
        // "40", not the "60" that a sent request gives.
        assertFalse(change.isFinishing());
        assertEquals("40", user.serverShifts().getJSONObject(0).getString("status"));
    }
}
