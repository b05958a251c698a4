/*
 * Runs a shift-handover request from start to finish. The test seeds a store, one colleague and
 * one linked shift for the logged-in user on the SERVER process, then syncs and opens the shift's
 * detail screen. The intent that screen starts leads to the staff list, and tapping the only row
 * leads to ChangeRequestActivity. The request is confirmed, and its effect is checked both on the
 * server and in the local ShiftDataDao. A later server-side approval and a second sync must then
 * remove the shift from both places.
 */
package jp.co.solnevan.shiftboard.activity.stafflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftScreens;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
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

/** From a confirmed store shift, pick a colleague in the staff list and ask them to take it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ChangeRequestActivityTest {
    /**
     * One server process serves every test in the class.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @After
    public void quiet() {
        // Runs after each test so that screen work started by ShiftScreens does not carry into the
        // next test.
        ShiftScreens.quiet();
    }

    /**
     * Sends a down event and, 50 ms later, an up event at point (5, 5) through dispatchTouchEvent,
     * so the view's own touch handling sees a whole press instead of a direct performClick.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void handShiftToColleague() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser user = ShiftUser.login(SERVER, app).joinStore("1000000000140", "港町ストア");
        JSONObject colleague = new JSONObject(SERVER.control("store/staff", "airStoreNo", user.airStoreNo,
                "lastNm", "佐藤", "firstNm", "次郎"));
        // The returned JSON supplies the sftId, which is later used to find the shift both locally
        // and on the server.
        JSONObject shift = new JSONObject(SERVER.control("linkedShift", "airStoreNo", user.airStoreNo, "staff", user.userId,
                "startDt", "2027-10-05T09:00:00", "endDt", "2027-10-05T14:00:00"));
        // The shift exists only on the server until this sync copies it into the local database
        // that ShiftDataDao reads.
        ShiftScreens.sync(app);
        ShiftDataDao dao = new ShiftDataDao(app);
        ShiftDetailActivity detail = ShiftScreens.openDetail(app, dao.findLink(shift.getString("sftId")));

        // The intent the detail screen starts for a result is taken and built by hand, because
        // Robolectric records started activities but does not launch them.
        ShadowActivity.IntentForResult toList = ShiftScreens.adjust(detail, 1);
        StaffListActivity list = Robolectric.buildActivity(StaffListActivity.class, toList.intent).setup().get();
        ListView staff = list.findViewById(R.id.lv_friends);
        // The staff list loads asynchronously, so this waits until at least one row view exists
        // before it checks the count.
        ShiftScreens.settle(10000, () -> staff.getChildCount() > 0);
        // The only row is the colleague created above, which the staffIdAfter check below
        // confirms.
        assertEquals(1, staff.getCount());
        tap(staff.getChildAt(0));

        ShadowActivity.IntentForResult toRequest = shadowOf(list).getNextStartedActivityForResult();
        ChangeRequestActivity request = Robolectric.buildActivity(ChangeRequestActivity.class, toRequest.intent).setup().get();
        ShiftScreens.tap(request.findViewById(R.id.activity_staff_change_request_button));
        ShiftScreens.confirm();
        // Waits until the request screen finishes, since the request is sent asynchronously after
        // the confirmation.
        ShiftScreens.settle(20000, request::isFinishing);
        assertTrue(request.isFinishing());

        JSONObject asked = user.serverShifts().getJSONObject(0);
        // The server copy now has status "80", while the local copy has status "12".
        assertEquals("80", asked.getString("status"));
        assertEquals(colleague.getString("staffId"), asked.getString("staffIdAfter"));
        assertEquals("12", dao.findLink(shift.getString("sftId")).status);

        // The store approves: the shift is the colleague's now, and leaves this user's calendar.
        SERVER.control("linkedShift/decide", "sftId", shift.getString("sftId"), "answer", "approve");
        // A second sync is needed to pull the approval, after which the shift is gone from both
        // the server list and the local table.
        ShiftScreens.sync(app);
        assertEquals(0, user.serverShifts().length());
        assertNull(dao.findLink(shift.getString("sftId")));
    }
}
