/*
 * Drives the shift detail screen against the class's StandInServerProcess. Shifts are made through
 * the user's API calls or server control commands, pulled into the local table by
 * ShiftScreens.sync, and opened with ShiftScreens.openDetail. One test edits, saves and deletes a
 * shift, checking the local entryFlag and the server's list around each sync. The other checks
 * which form fragment the screen places in its container for each kind of shift the sync brings
 * in.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import java.util.LinkedHashMap;
import java.util.Map;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.edit.CooperationShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftAdjustmentFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftApplyingFragment2;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftChangeRequestFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftDetailOneShotFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftUnlinkFragment;
import jp.co.solnevan.shiftboard.activity.shift.edit.ShiftWorkRequestFragment;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** Open a shift from the local list, edit it, delete it; each change reaches the server by the sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ShiftDetailActivityTest {
    /**
     * As a ClassRule it wraps the whole class, so both tests talk to one server instance.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void quiet() {
        // Polls until ApiRequests has stayed idle for over a second (up to 30 s), so answers to
        // requests a test started do not arrive during the next one.
        ShiftScreens.quiet();
    }

    @Test
    public void editThenDeleteOwnShift() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app);
        // Registered on another device: the sync brings it in.
        user.api("schedule/add/", "sftScheduleList", "[{\"sftNm\":\"倉庫\",\"startDt\":\"2027-06-01T09:00:00\","
                + "\"endDt\":\"2027-06-01T17:00:00\",\"breakTime\":\"60\",\"sftAddKind\":\"3\",\"sftCreatDtLong\":\"1780000000000\"}]");
        // Until this sync the shift exists only on the server; afterwards it is the only local
        // row, which the get(0) calls below rely on.
        ShiftScreens.sync(app);
        ShiftDataDao dao = new ShiftDataDao(app);

        ShiftDetailActivity screen = ShiftScreens.openDetail(app, dao.findAll().get(0));
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_detail_container);
        // An own shift added through schedule/add opens in the plain detail form.
        assertTrue(form instanceof ShiftDetailFragment);
        // Moves the end from 17:00 to 18:30 on the same day; pickTime fails if that day's row is
        // not within three rows of where the day wheel opens.
        ShiftScreens.pickTime(form, form.getView().findViewById(R.id.end_time_layout), 6, 1, 18, 30);
        ((EditText) form.getView().findViewById(R.id.memo)).setText("棚卸し");
        // checkedPerformClick fails the test if the button is hidden or disabled, as a person
        // could not tap it.
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_complete_button));
        // Saving finishes the screen only after its background work; settle polls for up to 20 s
        // and stops as soon as isFinishing turns true.
        ShiftScreens.settle(20000, screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The save is local only: the row now carries entryFlag 1, and the server keeps the old
        // end time until the next sync.
        assertEquals(1, dao.findAll().get(0).entryFlag);

        // The sync sends the edit: the server then holds 18:30 and the memo as sftCmnt, and the
        // local flag returns to 0.
        ShiftScreens.sync(app);
        JSONObject s = user.serverShifts().getJSONObject(0);
        assertEquals("2027-06-01T18:30:00", s.getString("endDt"));
        assertEquals("棚卸し", s.getString("sftCmnt"));
        assertEquals(0, dao.findAll().get(0).entryFlag);

        // Opened again from the row as re-read after the sync.
        screen = ShiftScreens.openDetail(app, dao.findAll().get(0));
        form = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_detail_container);
        ShiftScreens.tap(form.getView().findViewById(R.id.shift_delete_button));
        // Deleting first shows a dialog; confirm presses its positive button.
        ShiftScreens.confirm();
        assertTrue(screen.isFinishing());
        // The row is not removed yet: it stays with entryFlag 2 until the sync below, after which
        // neither the server nor the local table has any shift.
        assertEquals(2, dao.findAll().get(0).entryFlag);

        ShiftScreens.sync(app);
        assertEquals(0, user.serverShifts().length());
        assertEquals(0, dao.findAll().size());
    }

    /** Each kind of shift the sync brings opens in the form for its status, loading its detail from the server. */
    @Test
    public void eachStatusOpensItsForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // joinStore supplies the groupId and airStoreNo the calls below need.
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000110", "中央ベーカリー");
        // A shift with salary, pay category and pay day; it is looked up below by its
        // sftCreatDtLong and expected in the one-shot form.
        user.api("schedule/add/", "sftScheduleList", "[{\"sftNm\":\"単発\",\"startDt\":\"2027-06-02T09:00:00\",\"endDt\":\"2027-06-02T17:00:00\","
                + "\"sftAddKind\":\"3\",\"sftCreatDtLong\":\"1780000000001\",\"salary\":\"9000\",\"salCtgry\":\"02\",\"payDay\":\"20270625\"}]");
        // A preferred shift in the group; its sftId is read from the server's answer, since the
        // local row is found by it.
        String pref = user.api("prefShifts/add/", "sftPrefList", "[{\"groupId\":\"" + user.groupId + "\",\"startDt\":\"2027-06-03T09:00:00\","
                + "\"endDt\":\"2027-06-03T13:00:00\",\"sftAddKind\":\"3\",\"sftCreatDtLong\":\"1780000000002\"}]")
                .getJSONArray("sftPrefList").getJSONObject(0).getString("sftId");
        // Shifts sent with multiRegister come back under "shifts"; this one is expected in the
        // applying form.
        String sent = user.api("schedule/multiRegister/", "groupId", user.groupId, "shifts", "[{\"allDayFlg\":\"0\",\"dayOffFlg\":\"0\","
                + "\"startDt\":\"2027-06-04T09:00:00\",\"endDt\":\"2027-06-04T13:00:00\"}]").getJSONArray("shifts").getJSONObject(0).getString("sftId");
        // Insertion order matters: the loop below gives each status its own day in this order, and
        // the expectations are built in the same order.
        Map<String, Class<?>> forms = new LinkedHashMap<>();
        forms.put("30", ShiftWorkRequestFragment.class);
        forms.put("50", ShiftChangeRequestFragment.class);
        forms.put("70", ShiftAdjustmentFragment.class);
        forms.put("90", ShiftUnlinkFragment.class);
        Map<String, String> ids = new LinkedHashMap<>();
        int day = 10;
        for (String status : forms.keySet()) {
            // day++ sits in the last argument only, so all four times of one shift share a day:
            // "30" gets day 10, "50" day 11, "70" day 12, "90" day 13, each with an after-time one
            // hour later.
            ids.put(status, new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                    "status", status, "startDt", "2027-06-" + day + "T10:00:00", "endDt", "2027-06-" + day + "T15:00:00",
                    "startDtAfter", "2027-06-" + day + "T11:00:00", "endDtAfter", "2027-06-" + day++ + "T16:00:00")).getString("sftId"));
        }
        // A confirmed day off; its sftId finds the local row with findDayOff.
        String dayOff = new JSONObject(SERVER.control("confirmedDayOff", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "baseDateYmd", "20270620")).getString("sftId");
        ShiftScreens.sync(app);
        ShiftDataDao dao = new ShiftDataDao(app);

        Map<ShiftData, Class<?>> expected = new LinkedHashMap<>();
        expected.put(dao.findByCreateTime(1780000000001L), ShiftDetailOneShotFragment.class);
        expected.put(dao.findPref(pref), CooperationShiftDetailFragment.class);
        expected.put(dao.findPref(sent), ShiftApplyingFragment.class);
        // Each store-linked shift is found by the sftId its control call returned.
        for (String status : forms.keySet()) expected.put(dao.findLink(ids.get(status)), forms.get(status));
        expected.put(dao.findDayOff(dayOff), ShiftApplyingFragment2.class);
        for (Map.Entry<ShiftData, Class<?>> e : expected.entrySet()) {
            ShiftDetailActivity screen = ShiftScreens.openDetail(app, e.getKey());
            Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.activity_shift_detail_container);
            // The row's status is the assertion message, so a failure names the row that opened
            // the wrong form.
            assertEquals(e.getKey().status, e.getValue(), form.getClass());
            // Every form must load its detail without the screen closing itself.
            assertFalse(screen.isFinishing());
        }
    }
}
