/*
 * Sets up a user's stores through API calls, then opens the settings store list and the new-shift
 * store picker and reads the shop names their adapters hold. Two own stores stay active, a third
 * is created and quit, and a linked store's cooperate request is left waiting. The list is
 * expected to show the stores in server order without the quit one, with the waiting store shown
 * but opening nothing. The picker leaves the waiting store out, adds two fixed rows, and returns
 * the chosen store as a ShiftStoreDto.
 */
package jp.co.solnevan.shiftboard.activity.grouplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.Screens;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/** The store list from settings (server order, left stores hidden) and the store picker of a new shift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class StoreListJobTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Posts groupInfo and salaryInfo as JSON strings to group/groupSalary/ and returns the groupId
     * from the reply; it is package-private so that other tests in this package can create stores.
     */
    static String ownStore(ShiftUser u, String name) throws Exception {
        JSONObject info = new JSONObject().put("shopNm", name).put("locationType", "01").put("locationCd", "tokyo_13104")
                .put("bizcndCd", "001").put("sftGroupColorKbn", "2");
        JSONObject salary = new JSONObject().put("salCtgry", "01").put("salary", "1100").put("cutOffDate", "99").put("payday", "91");
        return u.api("group/groupSalary/", "groupInfo", info.toString(), "salaryInfo", salary.toString()).getString("groupId");
    }

    /**
     * Rows whose item is null are skipped; any other item has to be a GroupDto, or the cast
     * throws.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row != null) out.add(((GroupDto) row).shopNm);
        }
        return out;
    }

    @Test
    public void listsOnesStoresAndPicksOneForANewShift() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "list@example.com");
        String cafe = ownStore(u, "カフェ青葉");
        ownStore(u, "書店みどり");
        // The third store is created and quit at once, so it must be missing from both lists.
        u.api("group/quit/", "groupId", ownStore(u, "閉店した店"));
        // The server gets a store with this number, and the user asks to cooperate with it; that
        // request stays waiting and makes 駅前店 the third row of the list.
        SERVER.control("store", "airStoreNo", "1000000000019", "shopNm", "駅前店");
        u.api("account/cooperate/", "airStoreNo", "1000000000019", "lastName", "山田", "firstName", "花子");

        // The store list as the settings tab's store row starts it.
        Intent toList = new Intent(app, GroupListSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GroupListSettingActivity listScreen = Robolectric.buildActivity(GroupListSettingActivity.class, toList).setup().get();
        ListView list = listScreen.findViewById(R.id.lst_content);
        // More than one row means the server's list has arrived.
        Screens.await(() -> list.getAdapter().getCount() > 1);
        assertEquals(List.of("カフェ青葉", "書店みどり", "駅前店"), names(list));
        // The waiting join request shows as applied and opens nothing; an own store opens its editor.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertNull(shadowOf(listScreen).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(NewGroupEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cafe, edit.getStringExtra("shiftboard.KEY_GROUP_ID"));

        // The store picker of a new shift: only usable stores, then the one-shot and "none" rows.
        Intent pick = new Intent(app, GroupListSelectActivity.class).putExtra("KEY_RESULT_SHOP_ID", "GROUP_ID_NONE");
        GroupListSelectActivity picker = Robolectric.buildActivity(GroupListSelectActivity.class, pick).setup().get();
        ListView choices = picker.findViewById(R.id.lst_content);
        Screens.await(() -> choices.getAdapter().getCount() > 2);
        // The labels of the two fixed rows come from string resources, so the test does not depend
        // on their wording.
        assertEquals(List.of("カフェ青葉", "書店みどり", app.getString(R.string.send_shift_oneshot_job_shift_text),
                app.getString(R.string.shift_detail_title_nothing)), names(choices));
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the chosen store under ShiftStoreDto's canonical class name.
        ShiftStoreDto picked = shadowOf(picker).getResultIntent().getParcelableExtra(ShiftStoreDto.class.getCanonicalName());
        assertEquals(cafe, picked.code);
        assertEquals("カフェ青葉", picked.name);
        // The list's add button is still visible after the picker has run.
        assertEquals(View.VISIBLE, listScreen.findViewById(R.id.footer_setting_group_button).getVisibility());
    }
}
