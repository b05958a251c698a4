/*
 * Robolectric tests for submitting a period's preferred shifts to a linked store, all run against
 * one server process that the class shares. A test logs a user in, usually joins a store, stores
 * preferred shifts for today through ShiftDataDao and syncs them. It then reaches the submit
 * screen the way a user does: through the shift tab's title panel and its upload button. The
 * outcome is checked twice, in the server's shift rows and in the local status codes. The last
 * test checks that a user with no linked store never gets the button.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import java.util.Calendar;
import java.util.Locale;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.edit.DuplicationDialogFragment;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import org.json.JSONArray;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** Submit the preferred shifts of the current period to the linked store in one go. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ShiftBulkRequestActivityTest {
    /**
     * One server process serves every test of the class, and each test logs in through
     * ShiftUser.login against it.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void quiet() {
        ShiftScreens.quiet();
    }

    /** A preferred shift today, as the cooperation form stores it; the sync sends it. */
    private static void prefToday(ShiftDataDao dao, ShiftUser user, int fromHour, int toHour) {
        // Today's date in the JAPAN locale at fromHour:00:00.000. Clearing minute, second and
        // millisecond puts start and end exactly on the hour.
        Calendar c = Calendar.getInstance(Locale.JAPAN);
        c.set(Calendar.HOUR_OF_DAY, fromHour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ShiftData s = new ShiftData();
        // "04" is also the status ShiftCreateActivityTest expects locally after a preferred shift
        // for a linked store is saved.
        s.status = "04";
        s.groupId = user.groupId;
        s.startTime = c.getTime();
        // The end reuses the same Calendar, so it falls on the same day as the start. The callers
        // always pass toHour above fromHour: 9-12, 18-21 and 10-14.
        c.set(Calendar.HOUR_OF_DAY, toHour);
        s.endTime = c.getTime();
        s.addKind = "3";
        s.sendStatus = "0";
        // Adding fromHour gives the two shifts of submitPeriodsPreferences different
        // createTimeLong values (now+9 and now+18), even if both are stored in the same
        // millisecond.
        s.createTimeLong = System.currentTimeMillis() + fromHour;
        dao.insertEntity(s);
    }

    /**
     * The shift tab, once it has learnt whether the user is a linked store's staff, with the panel
     * under its title opened; returns the panel's submit button.
     */
    static View submitButton(Application app) throws Exception {
        // Builds the shift tab from the intent that TabDto makes for the shift tab button.
        MyShiftTopActivity tab = Robolectric.buildActivity(MyShiftTopActivity.class,
                new TabDto(R.id.btn_tab_shift).createTopIntent(app)).setup().get();
        // This waits until KEY_EXIST_LINKED_SHOP is stored, not until it is true. So it also
        // returns for a user with no linked store, and ownStoresOnlyGetNoSubmitButton depends on
        // that.
        Ui.until("the tab knows the link", () -> PreferenceHelper.hasStoredKey(app, "KEY_EXIST_LINKED_SHOP"));
        // Tapping the title opens the panel. The settle with a condition that is never true lets
        // the UI run its full period before the button is read.
        Ui.click(tab, R.id.my_shift_title_layout);
        Ui.settleUntil(() -> false, 1);
        return tab.findViewById(R.id.my_shift_header_shift_upload);
    }

    /** The shift tab's way in: its submit button opens the screen for the one linked store. */
    private static ShiftBulkRequestActivity open(Application app) throws Exception {
        View submit = submitButton(app);
        // Ui.started is called before the tap. untilStarted then waits for a started intent whose
        // component is ShiftBulkRequestActivity.
        Ui.started();
        ShiftScreens.tap(submit);
        Intent intent = Ui.untilStarted("the submit screen", i -> i.getComponent() != null
                && ShiftBulkRequestActivity.class.getName().equals(i.getComponent().getClassName()));
        // Robolectric does not launch an activity that was started, so the test builds the submit
        // screen itself from the captured intent.
        ShiftBulkRequestActivity screen = Robolectric.buildActivity(ShiftBulkRequestActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.activity_shift_bulk_request_list);
        // Waits until the list has an adapter, because the tests read its count and tap commit
        // right after this returns.
        ShiftScreens.settle(20000, () -> list.getAdapter() != null);
        return screen;
    }

    @Test
    public void submitPeriodsPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test in the class joins a store with its own number on the shared server.
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000150", "坂上キッチン");
        ShiftDataDao dao = new ShiftDataDao(app);
        prefToday(dao, user, 9, 12);
        prefToday(dao, user, 18, 21);
        // The sync uploads both preferences (9-12 and 18-21) before the screen opens, which is why
        // the list is expected to hold 2 rows.
        ShiftScreens.sync(app);

        ShiftBulkRequestActivity screen = open(app);
        assertEquals(2, ((ListView) screen.findViewById(R.id.activity_shift_bulk_request_list)).getAdapter().getCount());
        ShiftScreens.tap(screen.findViewById(R.id.activity_shift_bulk_request_commit_button));
        // Waits until every local row has status "07". allMatch is true on an empty list, but the
        // DAO holds the two rows stored above.
        ShiftScreens.settle(20000, () -> dao.findAll().stream().allMatch(s -> "07".equals(s.status)));

        // The server must hold exactly the two submitted rows, each with status "1".
        JSONArray rows = user.serverShifts();
        assertEquals(2, rows.length());
        for (int i = 0; i < rows.length(); i++) assertEquals("1", rows.getJSONObject(i).getString("status"));
        for (ShiftData s : dao.findAll()) assertEquals("07", s.status);
    }

    /** A preference over a shift the store has confirmed is refused, and nothing is submitted. */
    @Test
    public void overlapWithConfirmedShiftIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000151", "坂下キッチン");
        ShiftDataDao dao = new ShiftDataDao(app);
        prefToday(dao, user, 10, 14);
        ShiftScreens.sync(app);
        // Today's date as yyyy-MM-dd, the day prefToday used. The confirmed 12:00-17:00 shift
        // therefore overlaps the 10:00-14:00 preference between 12:00 and 14:00.
        String day = android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", day + "T12:00:00", "endDt", day + "T17:00:00");

        ShiftBulkRequestActivity screen = open(app);
        ShiftScreens.tap(screen.findViewById(R.id.activity_shift_bulk_request_commit_button));
        ShiftScreens.settle(20000, () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DuplicationDialogFragment));

        // Repeats the lookup after the wait, so a settle that timed out without the dialog fails
        // here.
        assertNotNull(screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DuplicationDialogFragment).findFirst().orElse(null));
        JSONArray rows = user.serverShifts();
        // Only rows of kind "pref" are checked, and each must still have status "0". The confirmed
        // shift's row is skipped.
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("kind").equals("pref")) assertEquals("0", rows.getJSONObject(i).getString("status"));
        }
        // The single local row keeps "04", not the "07" that a successful submit leaves.
        assertEquals("04", dao.findAll().get(0).status);
    }

    /** A user of own stores only gets no submit button on the shift tab. */
    @Test
    public void ownStoresOnlyGetNoSubmitButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app);
        // Registers a group of the user's own, with group and salary info, and joins no store.
        user.api("group/groupSalary/", "groupInfo", "{\"groupNm\":\"自分の店\",\"shopNm\":\"自分の店\",\"locationType\":\"01\","
                + "\"locationCd\":\"tokyo_13104\",\"bizcndCd\":\"001\",\"sftGroupColorKbn\":\"1\"}", "salaryInfo", "{\"salary\":\"1000\"}");
        // Fails if the button is shown. submitButton has already waited for the link key to be
        // stored, so this reads the settled state.
        assertFalse(submitButton(app).isShown());
        assertFalse(PreferenceHelper.getBooleanPreference(app, "KEY_EXIST_LINKED_SHOP"));
    }
}
