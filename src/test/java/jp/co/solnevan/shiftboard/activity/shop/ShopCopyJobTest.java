/*
 * Drives the shift-copy flow against the SERVER process, from seeding through the copy screens to
 * checking the server's records. The test seeds two linked shifts in one store and releases the
 * user from it, then opens that store from the group list and runs the copy screen. Once the
 * completion dialog appears, the server's group and shift records are checked. The same store is
 * then opened again and dropped. Each UI step depends on the one before, so the calls must stay in
 * this order.
 */
package jp.co.solnevan.shiftboard.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** A linked store released the user; its shifts are copied into a store of their own, then it is removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class ShopCopyJobTest {

    /**
     * One server process is started for the whole class and shared by every test in it.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Reused at the start and end of the test so both passes go through the list exactly as a user
     * would.
     */
    private static NewGroupEditActivity openReleasedStore(Application app) throws Exception {
        GroupListSettingActivity list = Robolectric.buildActivity(GroupListSettingActivity.class,
                new Intent(app, GroupListSettingActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.lst_content);
        // The list fills asynchronously, so this waits until the adapter holds more than one item
        // before any row is read.
        Screens.await(() -> rows.getAdapter().getCount() > 1);
        // The first row must carry groupType "3" before it is clicked, so a change in list order
        // fails here instead of in a later screen.
        assertEquals("3", ((GroupDto) rows.getAdapter().getItem(0)).groupType);
        rows.performItemClick(null, 0, 0);
        return next(list, NewGroupEditActivity.class);
    }

    /**
     * The first idle lets the latest alert dialog appear before its positive button is clicked.
     * The second idle runs whatever the click started.
     */
    private static void ok() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void copiesAReleasedStoresShiftsIntoOnesOwnStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This store number is used in the join, in both seeded shifts and in the release, so all
        // four refer to one store.
        String no = "5000000000018";
        ShiftUser u = ShiftUser.login(SERVER, app, "copy@example.com").joinStore(no, "旧店舗");
        SERVER.control("linkedShift", "airStoreNo", no, "staff", u.mail, "startDt", "2026-11-02T09:00:00", "endDt", "2026-11-02T17:00:00");
        SERVER.control("linkedShift", "airStoreNo", no, "staff", u.mail, "startDt", "2026-11-03T09:00:00", "endDt", "2026-11-03T13:00:00");
        // The release comes after the shifts are seeded, so the released store still holds both of
        // them.
        SERVER.control("store/releaseStaff", "airStoreNo", no, "mailAddr", u.mail);

        NewGroupEditActivity store = openReleasedStore(app);
        store.findViewById(R.id.shift_copy_button).performClick();
        ShopCopyActivity copy = next(store, ShopCopyActivity.class);
        copy.findViewById(R.id.shop_copy_change_button).performClick();
        ok();
        // The copy finishes in the background, so this waits for a dialog titled with
        // notice_copy_title instead of reading the latest dialog at once.
        Screens.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() != null
                && copy.getString(R.string.notice_copy_title).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // "2" is the number of shifts seeded for this store above.
        assertEquals(copy.getString(R.string.notice_copy_complete_all, "旧店舗", "2"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        JSONArray groups = new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups");
        JSONObject released = groups.getJSONObject(0);
        JSONObject own = groups.getJSONObject(1);
        assertEquals("1", released.getString("copiedFlag"));
        assertEquals("4", own.getString("groupType"));
        assertEquals("旧店舗", own.getString("shopNm"));
        // Each shift whose groupId matches the new group's id is counted. optString yields "" for
        // a shift without groupId, so that shift is simply not counted instead of throwing.
        int copied = 0;
        JSONArray shifts = new JSONObject(SERVER.control("shifts?staff=" + u.mail)).getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++) {
            if (own.getString("groupId").equals(shifts.getJSONObject(i).optString("groupId"))) copied++;
        }
        assertEquals(2, copied);

        // Once copied, the released store can be removed from one's list.
        NewGroupEditActivity again = openReleasedStore(app);
        again.findViewById(R.id.activity_group_edit_base_drop_button).performClick();
        ok();
        Screens.await(again::isFinishing);
        // After the drop, the released group is still the first entry but now has quitFlg "1".
        assertEquals("1", new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups").getJSONObject(0).getString("quitFlg"));
        assertTrue(shadowOf(again).getResultCode() == android.app.Activity.RESULT_OK);
    }
}
