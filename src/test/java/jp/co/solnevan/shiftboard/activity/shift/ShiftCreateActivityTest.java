/*
 * Robolectric tests for the shift create screen. open builds ShiftCreateActivity for a chosen date
 * at noon, passed in the shiftboard.KEY_SELECTED_DATE extra. formFor taps the store row and picks
 * a store, which puts a different form into the container, either the one-shot form or the
 * linked-store form. Tests fill times, pay and memo through ShiftScreens, tap complete, and check
 * the local ShiftData rows. Then they sync and check the server's rows, including the server id
 * written back to the local row. The refusal tests check that a dialog shows, the screen stays
 * open and nothing is stored.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationCreateFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftCreateOneShotFragment;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** Register a shift on the create screen; it is saved locally, then the sync sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ShiftCreateActivityTest {
    /**
     * One server process serves all tests of the class.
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
     * Formats local Date fields in the same pattern as the server's startDt and endDt strings, so
     * both sides are compared with one literal.
     */
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN);

    private ActivityController<ShiftCreateActivity> open(Application app, int y, int m, int d) {
        // clear() drops the current time's seconds and milliseconds. Months are zero-based, so
        // (2027, 3, 10) gives 10 March 2027 at 12:00.
        Calendar day = Calendar.getInstance(Locale.JAPAN);
        day.clear();
        day.set(y, m - 1, d, 12, 0);
        Intent intent = new Intent(app, ShiftCreateActivity.class).putExtra("shiftboard.KEY_SELECTED_DATE", day.getTime());
        // The controller is returned, not just the activity, so the recreation test can call
        // recreate on it.
        ActivityController<ShiftCreateActivity> c = Robolectric.buildActivity(ShiftCreateActivity.class, intent).setup();
        ShiftScreens.settle();
        return c;
    }

    /** The form the create screen shows once the store row is tapped and the given store picked. */
    private static Fragment formFor(ShiftCreateActivity screen, String store) throws Exception {
        // The store row sits on the default form. Picking a store replaces that fragment, so the
        // container is read again rather than reusing normal.
        Fragment normal = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);
        ShiftScreens.tap(normal.getView().findViewById(R.id.shift_store_name_layout));
        ShiftScreens.pickStore(screen, store);
        return screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);
    }

    @Test
    public void normalShiftAcrossMidnightIsSavedThenSynced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app);
        ShiftCreateActivity screen = open(app, 2027, 3, 10).get();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);

        // The arguments are month, day, hour and minute: 22:00 on 3/10 to 06:00 on 3/11, so the
        // shift ends on the next day.
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.start_time_layout), 3, 10, 22, 0);
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.end_time_layout), 3, 11, 6, 0);
        ((EditText) form.getView().findViewById(R.id.memo)).setText("夜勤");
        // The memo set just above is expected back on the server as sftCmnt.
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        ShiftScreens.settle(20000, screen::isFinishing);

        assertTrue(screen.isFinishing());
        List<ShiftData> local = new ShiftDataDao(app).findAll();
        assertEquals(1, local.size());
        assertEquals("2027-03-10T22:00:00", ISO.format(local.get(0).startTime));
        assertEquals("2027-03-11T06:00:00", ISO.format(local.get(0).endTime));
        // Before any sync the stored row has syncFlag 0.
        assertEquals(0, local.get(0).syncFlag);

        ShiftScreens.sync(app);

        JSONArray onServer = user.serverShifts();
        assertEquals(1, onServer.length());
        JSONObject s = onServer.getJSONObject(0);
        assertEquals("2027-03-10T22:00:00", s.getString("startDt"));
        assertEquals("2027-03-11T06:00:00", s.getString("endDt"));
        assertEquals("夜勤", s.getString("sftCmnt"));
        ShiftData synced = new ShiftDataDao(app).findAll().get(0);
        // After the sync, the local row's shiftId holds the sftId the server assigned.
        assertEquals(s.getString("sftId"), synced.shiftId);
    }

    /** A one-shot job: picked in the store list; its own daily pay goes up with it and the server prices it. */
    @Test
    public void oneShotShiftCarriesItsOwnPay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app);
        ShiftCreateActivity screen = open(app, 2027, 4, 2).get();
        Fragment form = formFor(screen, app.getString(R.string.send_shift_oneshot_job_shift_text));
        assertTrue(form instanceof ShiftCreateOneShotFragment);
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.start_time_layout), 4, 2, 9, 0);
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.end_time_layout), 4, 2, 17, 0);
        ShiftScreens.tap(form.getView().findViewById(R.id.salary_layout));
        // The pay dialog is a child of the form, found by the tag DialogFragment's canonical name.
        DialogFragment pay = (DialogFragment) form.getChildFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName());
        // The columns run from col5 down to col1, and the digits are written in the same order. So
        // 0,9,5,0,0 reads 09500, which is 9,500 yen.
        int[] digits = {0, 9, 5, 0, 0}; // daily pay 9,500 yen
        int[] cols = {R.id.salary_col5, R.id.salary_col4, R.id.salary_col3, R.id.salary_col2, R.id.salary_col1};
        for (int i = 0; i < cols.length; i++) ((NumberPicker) pay.getView().findViewById(cols[i])).setValue(digits[i]);
        ShiftScreens.tap(pay.getView().findViewById(R.id.bt_set));
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        ShiftScreens.settle(20000, screen::isFinishing);
        assertTrue(screen.isFinishing());

        ShiftScreens.sync(app);
        JSONObject s = user.serverShifts().getJSONObject(0);
        // The server keeps the category "02" and prices the shift from the daily pay, so salary
        // and sftSalary are both 9500. The local row gets the same 9500 as shiftSalary.
        assertEquals("02", s.getString("salCtgry"));
        assertEquals("9500", s.getString("salary"));
        assertEquals("9500", s.getString("sftSalary"));
        ShiftData local = new ShiftDataDao(app).findAll().get(0);
        assertEquals(s.getString("sftId"), local.shiftId);
        assertEquals("9500", local.shiftSalary);
    }

    /** On the one-shot form a memo typed before picking the pay is kept and saved with the shift. */
    @Test
    public void oneShotMemoSurvivesPickingThePay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        ShiftCreateActivity screen = open(app, 2027, 4, 3).get();
        Fragment form = formFor(screen, app.getString(R.string.send_shift_oneshot_job_shift_text));
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.start_time_layout), 4, 3, 9, 0);
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.end_time_layout), 4, 3, 17, 0);
        ((EditText) form.getView().findViewById(R.id.memo)).setText("搬入作業");
        // The memo is typed before the pay dialog opens. The test checks that picking the pay does
        // not clear it.
        ShiftScreens.tap(form.getView().findViewById(R.id.salary_layout));
        DialogFragment pay = (DialogFragment) form.getChildFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName());
        ((NumberPicker) pay.getView().findViewById(R.id.salary_col4)).setValue(9); // daily pay 9,000 yen
        // Only col4 was set. The 9,500 example above shows that col4 is the thousands column.
        ShiftScreens.tap(pay.getView().findViewById(R.id.bt_set));
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        ShiftScreens.settle(20000, screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("搬入作業", new ShiftDataDao(app).findAll().get(0).memo);
    }

    /** A preferred shift for the linked store the user works at: saved locally, sent as a preference. */
    @Test
    public void preferredShiftForLinkedStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000010", "駅前カフェ");
        ShiftCreateActivity screen = open(app, 2027, 5, 20).get();
        Fragment form = formFor(screen, "駅前カフェ");
        // Picking a linked store puts CooperationCreateFragment in place of the normal form.
        assertTrue(form instanceof CooperationCreateFragment);
        ViewGroup times = (ViewGroup) ((ViewGroup) form.getView().findViewById(R.id.shift_title_pattern_view)).getChildAt(2);
        ShiftScreens.pickTime(form, times.getChildAt(0), 5, 20, 10, 0);
        ShiftScreens.pickTime(form, times.getChildAt(2), 5, 20, 15, 30);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        ShiftScreens.confirm();
        // This is asserted right after confirm, without a settle, so the screen must finish during
        // the confirm itself.
        assertTrue(screen.isFinishing());
        assertEquals("04", new ShiftDataDao(app).findAll().get(0).status);

        ShiftScreens.sync(app);
        JSONObject s = user.serverShifts().getJSONObject(0);
        assertEquals("pref", s.getString("kind"));
        assertEquals(user.groupId, s.getString("groupId"));
        assertEquals("2027-05-20T10:00:00", s.getString("startDt"));
        assertEquals("2027-05-20T15:30:00", s.getString("endDt"));
        ShiftData local = new ShiftDataDao(app).findAll().get(0);
        // A preference's local shiftId is "PREF" followed by the server's sftId.
        assertEquals("PREF" + s.getString("sftId"), local.shiftId);
    }

    /** All-day and rest share one date: a day picked in all-day mode is the day the rest preference is sent for. */
    @Test
    public void restPreferenceKeepsDatePickedInAllDayMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000010", "駅前カフェ");
        ShiftCreateActivity screen = open(app, 2027, 5, 20).get();
        Fragment form = formFor(screen, "駅前カフェ");
        ViewGroup toggles = form.getView().findViewById(R.id.shift_allday_rest_view);
        // In all-day mode the pattern view's second row takes the date, set here to 5/22 instead
        // of the 5/20 the screen opened on.
        ShiftScreens.tap(toggles.getChildAt(0)); // 終日
        ViewGroup rows = form.getView().findViewById(R.id.shift_title_pattern_view);
        ShiftScreens.pickTime(form, rows.getChildAt(1), 5, 22, 0, 0);
        ShiftScreens.tap(toggles.getChildAt(1)); // 休み
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        ShiftScreens.confirm();
        assertTrue(screen.isFinishing());

        ShiftScreens.sync(app);
        JSONObject s = user.serverShifts().getJSONObject(0);
        assertEquals("pref", s.getString("kind"));
        // The rest preference goes up for 2027-05-22 at 00:00, the date picked in all-day mode.
        assertEquals("2027-05-22T00:00:00", s.getString("startDt"));
    }

    /** A memo other phones cannot show is refused with a dialog, on the screen recreated too. */
    @Test
    public void machineDependentMemoIsRefusedAfterRecreationToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        ActivityController<ShiftCreateActivity> controller = open(app, 2027, 3, 13);
        // Two rounds: the first on the screen as opened, the second on the screen after recreate.
        for (int round = 0; round < 2; round++) {
            Fragment form = controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);
            ((EditText) form.getView().findViewById(R.id.memo)).setText("\t");
            // The memo set just above is a tab character. The latest dialog is kept before the
            // tap, so assertNotSame proves the tap opened a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // recreate runs with the dialog still showing. The second round then checks that the
            // rebuilt form refuses the memo as well.
            controller.recreate(); // the dialog is left open, as on a rotation
            ShiftScreens.settle();
        }
        // Neither round stored a row.
        assertEquals(0, new ShiftDataDao(app).findAll().size());
    }

    /** An end before the start is refused on the form: nothing is stored, the form stays open. */
    @Test
    public void endBeforeStartIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        ShiftCreateActivity screen = open(app, 2027, 3, 12).get();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_create_container);
        // 18:00 to 9:00 on the same day 3/12, so the end comes before the start.
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.start_time_layout), 3, 12, 18, 0);
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.end_time_layout), 3, 12, 9, 0);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));

        // The refusal is checked at once after the tap: a dialog shows, the screen does not finish
        // and no row is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, new ShiftDataDao(app).findAll().size());
    }
}
