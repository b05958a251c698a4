/*
 * Walks the first-store wizard after sign-up along both of its branches. Choosing a linked store
 * and then the first item of the dialog list must open the store-ID form with the linked-shop
 * wizard flag set. Choosing one's own store leads through the first-create screen to the store
 * form, which is filled and saved. After saving, the wizard must finish, clear the tutorial flag
 * and open the shift tab. The server's group list for the user must then hold exactly that one
 * store.
 */
package jp.co.solnevan.shiftboard.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.back;
import static testsupport.Screens.find;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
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
import testsupport.StoreForm;

/** The first-store wizard the shift tab opens after sign-up: a linked store (by ID) or one's own store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class FirstStoreJobTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void wizardJoinsALinkedStoreOrCreatesOnesOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "first@example.com");
        PreferenceHelper.putBooleanPreference(app, "KEY_TUTORIAL_GROUP_CREATION", true);
        ShopTypeSelectActivity type = Robolectric.buildActivity(ShopTypeSelectActivity.class,
                new Intent(app, ShopTypeSelectActivity.class)).setup().get();

        // A linked store: the wizard asks how, and "store ID" opens the ID form in wizard mode.
        type.findViewById(R.id.activity_shop_type_select_linked_shop_imageview).performClick();
        idle();
        // Picks the first entry of the choice dialog, the store-ID way, by clicking the first item
        // of the dialog's ListView.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Intent toId = shadowOf(type).getNextStartedActivity();
        assertEquals(InputShopIdActivity.class.getName(), toId.getComponent().getClassName());
        // The extra tells the ID form it runs as part of the wizard; it defaults to false when
        // absent, so a missing flag fails the check.
        assertTrue(toId.getBooleanExtra("shiftboard.KEY_CREATE_LINKED_SHOP", false));

        // One's own store: the store form, saved through group/groupSalary; then the shift tab.
        type.findViewById(R.id.activity_shop_type_select_non_linked_shop_imageview).performClick();
        ShopFirstCreateActivity first = next(type, ShopFirstCreateActivity.class);
        NewGroupEditActivity edit = next(first, NewGroupEditActivity.class);
        StoreForm.fill(edit, "はじめての店");
        StoreForm.form(edit).getView().findViewById(R.id.activity_group_edit_base_save_button).performClick();
        // Saving goes to the server, so the test waits until the form closes instead of checking
        // at once.
        Screens.await(edit::isFinishing);
        // Returns control from the closed store form to the first-create screen, which must then
        // close itself.
        back(first, edit);
        assertTrue(first.isFinishing());
        assertFalse(PreferenceHelper.getBooleanPreference(app, "KEY_TUTORIAL_GROUP_CREATION"));
        // Compares only the component, so the shift tab must be the next screen started, whatever
        // extras the intent carries.
        assertEquals(ActivityUtil.shiftTabIntent(app).getComponent(), shadowOf(first).getNextStartedActivity().getComponent());
        // Asks the server process for this user's groups, which proves that the store was saved on
        // the server and not only on the device.
        JSONArray groups = new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups");
        assertEquals(1, groups.length());
        assertEquals("はじめての店", groups.getJSONObject(0).getString("shopNm"));
        // The location code is compared as the fixed value the filled form yields.
        assertEquals("tokyo_13104", groups.getJSONObject(0).getString("locationCd"));
    }
}
