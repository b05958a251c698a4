/*
 * Checks the sync screen in both directions against the class's StandInServerProcess. The first
 * test fills the server with more shifts than one page plus a store-linked shift, and stores two
 * unsent local shifts, marking one as deleted; after a single sync the server and the local table
 * must both hold 503 shifts, each local row must carry a server id, and the deleted shift must be
 * gone everywhere. The second test checks that pay for a store shift across midnight is taken from
 * the server's night-rate figure.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import org.json.JSONArray;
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

/** The sync screen sends the local adds and deletions, then pages the server's lists into the local table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class SynchronizeShiftActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void quiet() {
        ShiftScreens.quiet();
    }

    /** A shift as the create screen stores it before any sync (CalendarSyncHelper.insertShift). */
    private static ShiftData localShift(String name, int day, long created) {
        // Built as the create screen would store it, with status, sendStatus and addKind as it
        // sets them for a shift that has never been sent.
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        // Clears every field first so seconds and milliseconds are zero and the time comes only
        // from the set call; otherwise the current seconds would leak into the start.
        c.clear();
        c.set(2027, Calendar.JULY, day, 10, 0);
        ShiftData s = new ShiftData();
        s.status = "01";
        s.shiftName = name;
        s.startTime = c.getTime();
        // Five hours after the 10:00 start, so each local shift runs 10:00 to 15:00.
        c.add(Calendar.HOUR_OF_DAY, 5);
        s.endTime = c.getTime();
        s.sendStatus = "0";
        s.addKind = "3";
        s.createTimeLong = created;
        return s;
    }

    @Test
    public void bothWaysWithPagedLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000120", "本町ベーカリー");
        // 501 shifts from another device: more than one page of the schedule list.
        JSONArray many = new JSONArray();
        // i % 28 keeps every day between 01 and 28, so each date string is valid; the creation
        // time grows by i, so no two shifts share one.
        for (int i = 0; i < 501; i++) {
            many.put(new JSONObject().put("sftNm", "他端末" + i).put("startDt", String.format("2027-08-%02dT09:00:00", 1 + i % 28))
                    .put("endDt", String.format("2027-08-%02dT12:00:00", 1 + i % 28)).put("sftAddKind", "3")
                    .put("sftCreatDtLong", String.valueOf(1790000000000L + i)));
        }
        user.api("schedule/add/", "sftScheduleList", many.toString());
        // A store shift made on the server side; it comes down through the sync as a linked row.
        JSONObject storeShift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-07-20T17:00:00", "endDt", "2027-07-20T22:00:00"));

        ShiftDataDao dao = new ShiftDataDao(app);
        ShiftData added = localShift("新規", 3, 1780000000001L);
        dao.insertEntity(added);
        ShiftData dropped = localShift("取消", 4, 1780000000002L);
        dao.insertEntity(dropped);
        // Re-read from the table so the object saved next is the stored row rather than the one
        // built above.
        dropped = dao.findByCreateTime(dropped.createTimeLong);
        dao.saveShift(dropped); // deleted (as the detail screen stores a deletion) before it was ever sent

        // One sync must both send the local changes and page in all server lists.
        ShiftScreens.sync(app);

        Map<String, String> server = new HashMap<>();
        JSONArray rows = user.serverShifts();
        for (int i = 0; i < rows.length(); i++) server.put(rows.getJSONObject(i).optString("sftNm"), rows.getJSONObject(i).getString("sftId"));
        // 503 = the 501 shifts from the other device + the local added shift + the store shift;
        // the dropped one never reaches the server.
        assertEquals(503, rows.length());
        assertTrue(server.containsKey("新規"));
        assertFalse(server.containsKey("取消"));
        assertEquals(503, dao.findAll().size());
        // The local row of the added shift takes the sftId the server gave it.
        assertEquals(server.get("新規"), dao.findByCreateTime(added.createTimeLong).shiftId);
        ShiftData linked = dao.findLink(storeShift.getString("sftId"));
        assertNotNull(linked);
        assertEquals("10", linked.status);
        for (ShiftData s : dao.findAll()) assertNotNull(s.shiftId);
        // The dropped shift is removed from the local table by the sync, not just left marked.
        assertNull(dao.findByCreateTime(dropped.createTimeLong));
    }

    /** Pay is the server's: a store shift across midnight earns the night rate inside the store's night window. */
    @Test
    public void storeShiftAcrossMidnightEarnsNightRate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000121", "夜間倉庫");
        // Hourly pay 1,000, night pay 1,250, with the night window from 22:00 to 05:00.
        user.api("linkedGroup/salary/mod/", "staffId", user.staffId, "salCtgry", "01", "salary", "1000",
                "nightSalary", "1250", "nightWorkStart", "2200", "nightWorkEnd", "0500");
        // Runs 20:00 to 02:00 the next day, crossing both midnight and the start of the night
        // window.
        JSONObject shift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-07-25T20:00:00", "endDt", "2027-07-26T02:00:00"));

        // The stored shiftSalary is the server's figure: 2 h × 1,000 + 4 h × 1,250 = 2,000 + 5,000
        // = 7,000.
        ShiftScreens.sync(app);

        // 20-22 at 1,000 yen and 22-02 at 1,250 yen an hour.
        assertEquals("7000", new ShiftDataDao(app).findLink(shift.getString("sftId")).shiftSalary);
    }
}
