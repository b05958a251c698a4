/*
 * Runs a user through store screens as a user would and then checks the store JSON that the server
 * holds. The first test adds a store from the store list dialog and fills the edit form: colour,
 * cut-off date, payday, wage, holiday wage and days, and overtime allowance, each through a picker
 * dialog or a sub-screen. It then adds a wage term and leaves the store. Screens.next takes the
 * screen just started and Screens.back returns to the one below. Picker values are set either with
 * digits(), which calls setValue and then Set, or with step(), which uses key events where the
 * wheel's own scroll must run. The other tests check the city list's kana grouping and edit a
 * linked store's wage terms and colour.
 */
package jp.co.solnevan.shiftboard.activity.groupedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.back;
import static testsupport.Screens.find;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.picker;
import static testsupport.StoreForm.form;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.time.Duration;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.areaselection.CitySelectionActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupColorSelectionActivity;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSettingActivity;
import jp.co.solnevan.shiftboard.activity.setting.SalarySettingDetailActivity;
import jp.co.solnevan.shiftboard.activity.utils.WeekSelectionActivity;
import jp.co.solnevan.shiftboard.ds.master.entity.CityEntity;
import jp.co.solnevan.shiftboard.groupedit.base.GroupBaseInfoFragment;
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

/** Create a store with its kind of work, place, colour, pay dates, wage, holiday premium and overtime allowance; add a wage term; leave it;
 * a linked store's wage terms and colour. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class StoreEditJobTest {

    /**
     * One server process serves the class; each test logs in with its own mail, so their stores
     * stay apart.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Sets wheel ids[i] to values[i] with the most significant digit first, as callers pass col4
     * down to col1; for example 1, 2, 0, 0 is saved as salary "1200". It then taps Set and idles
     * so the value reaches the screen. values must have at least ids.length entries, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static void digits(View dialog, int[] ids, int... values) {
        for (int i = 0; i < ids.length; i++) ((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
        dialog.findViewById(R.id.bt_set).performClick();
        idle();
    }

    /** One step of a picker dialog's wheel by a key, with the wheel's scroll run to its end (setValue tells no listener). */
    private static void step(View dialog, int wheelId, int keyCode) {
        // Idling first lets the dialog settle before the key pair is sent.
        NumberPicker wheel = dialog.findViewById(wheelId);
        idle();
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Ten 100 ms steps of the main looper, one second in all, with computeScroll after each,
        // so the wheel can finish moving to its new value.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            wheel.computeScroll();
        }
    }

    /**
     * Returns only once the footer's add button is shown, so callers can tap the list or the
     * button straight away.
     */
    private static GroupListSettingActivity storeList(Application app) throws Exception {
        GroupListSettingActivity list = Robolectric.buildActivity(GroupListSettingActivity.class,
                new Intent(app, GroupListSettingActivity.class)).setup().get();
        Screens.await(() -> list.findViewById(R.id.footer_setting_group_button).isShown());
        return list;
    }

    /**
     * Returns the first group the server lists for this user's mail; the tests depend on each user
     * having a single store.
     */
    private static JSONObject store(ShiftUser u) throws Exception {
        return new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups").getJSONObject(0);
    }

    @Test
    public void createsEditsAndLeavesAStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "edit@example.com");

        // Store list → add → "register my own store".
        GroupListSettingActivity list = storeList(app);
        list.findViewById(R.id.footer_setting_group_button).performClick();
        idle();
        // Row 2 of the add dialog's list, with view null and id 2.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        NewGroupEditActivity edit = next(list, NewGroupEditActivity.class);
        // No later step touches the kind of work or the place, so the bizcndNm and location values
        // checked after saving come from this fill.
        StoreForm.fill(edit, "カフェ青葉");
        GroupBaseInfoFragment form = form(edit);

        // Colour, cut-off date (the 20th) and payday (the 25th of the same month).
        edit.findViewById(R.id.activity_group_edit_base_color_layout).performClick();
        GroupColorSelectionActivity colors = next(edit, GroupColorSelectionActivity.class);
        ((ListView) colors.findViewById(R.id.activity_group_color_selection)).performItemClick(null, 5, 5);
        back(edit, colors);
        edit.findViewById(R.id.activity_group_edit_base_cutoffdate_layout).performClick();
        View cutOff = picker(form.getChildFragmentManager());
        ((NumberPicker) cutOff.findViewById(R.id.dialog_text_picker_picker)).setValue(19);
        cutOff.findViewById(R.id.bt_set).performClick();
        idle();
        edit.findViewById(R.id.activity_group_edit_base_payday_layout).performClick();
        View payday = picker(form.getChildFragmentManager());
        ((NumberPicker) payday.findViewById(R.id.paydaty_date)).setValue(5);
        payday.findViewById(R.id.bt_set).performClick();
        idle();

        // Wage: 1,200 yen an hour, with 1,300 yen on Sundays and holidays.
        ((ListView) edit.findViewById(R.id.activity_group_edit_salary_info_list)).performItemClick(null, 0, 0);
        SalaryDetailSettingActivity wage = next(edit, SalaryDetailSettingActivity.class);
        wage.findViewById(R.id.activity_salary_setting_item_salary_layout).performClick();
        // Thousands to ones: 1, 2, 0, 0 gives a wage of 1,200 yen.
        digits(picker(wage.getSupportFragmentManager()), new int[] {R.id.salary_col4, R.id.salary_col3, R.id.salary_col2, R.id.salary_col1}, 1, 2, 0, 0);
        wage.findViewById(R.id.activity_salary_setting_item_holiday_salary_layout).performClick();
        SalarySettingDetailActivity holiday = next(wage, SalarySettingDetailActivity.class);
        // The toggle is clicked first; the holiday payment and week rows are set after it.
        holiday.findViewById(R.id.include_holiday_salary_close_toggle).performClick();
        holiday.findViewById(R.id.include_holiday_salary_payment_layout).performClick();
        // 1, 3, 0, 0 gives a holiday wage of 1,300 yen, saved as holSalary "1300".
        digits(picker(holiday.getSupportFragmentManager()), new int[] {R.id.dialog_number_picker_column_4,
                R.id.dialog_number_picker_column_3, R.id.dialog_number_picker_column_2, R.id.dialog_number_picker_column_1}, 1, 3, 0, 0);
        holiday.findViewById(R.id.include_holiday_salary_week_layout).performClick();
        WeekSelectionActivity week = next(holiday, WeekSelectionActivity.class);
        // Saturday, Sunday and holidays come preselected; Saturday is taken off.
        week.findViewById(R.id.adapter_week_selection_saturday_clickable_layout).performClick();
        // Going back carries the chosen days to the holiday screen; the two days left are saved as
        // the two entries of holidaySetupF.
        week.onBackPressed();
        back(holiday, week);
        holiday.onBackPressed();
        back(wage, holiday);
        // Overtime allowance in percent: the hundreds wheel up to 100 %, then the tens wheel one step back to 9 gives 90 %
        // (the wage screen, back in front, lets one screen start per resume).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(wage);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(wage);
        wage.findViewById(R.id.activity_salary_setting_item_overtime_allowance_layout).performClick();
        SalarySettingDetailActivity overtime = next(wage, SalarySettingDetailActivity.class);
        // The toggle is clicked before the allowance kind and amount are set.
        overtime.findViewById(R.id.include_overtime_allowance_close_toggle).performClick();
        overtime.findViewById(R.id.include_overtime_allowance_allowance_kind_layout).performClick();
        idle();
        // Row 1 of the kind dialog is saved as allowanceKind "1".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        overtime.findViewById(R.id.include_overtime_allowance_allowance_layout).performClick();
        View percent = picker(overtime.getSupportFragmentManager());
        step(percent, R.id.dialog_percent_picker_column_3, KeyEvent.KEYCODE_DPAD_DOWN);
        step(percent, R.id.dialog_percent_picker_column_2, KeyEvent.KEYCODE_DPAD_UP);
        percent.findViewById(R.id.bt_set).performClick();
        idle();
        // The shown text is checked before saving; the server later receives the bare number "90".
        assertEquals("90%", ((TextView) overtime.findViewById(R.id.include_overtime_allowance_allowance_text)).getText().toString());
        overtime.onBackPressed();
        back(wage, overtime);
        // Saving the wage screen closes it, and the edit screen comes back in front.
        wage.findViewById(R.id.btn_save).performClick();
        back(edit, wage);

        // The save button sits inside the form fragment's view rather than the activity's own
        // layout.
        form(edit).getView().findViewById(R.id.activity_group_edit_base_save_button).performClick();
        // Saving is asynchronous, so the server is read only after the edit screen has finished.
        Screens.await(edit::isFinishing);
        JSONObject saved = store(u);
        assertEquals("カフェ青葉", saved.getString("shopNm"));
        assertEquals("飲食・フード", saved.getString("bizcndNm"));
        assertEquals("tokyo_13104", saved.getString("locationCd"));
        assertEquals("東京都新宿区", saved.getString("locationNm"));
        assertEquals("2", saved.getString("sftGroupColorKbn"));
        assertEquals("20", saved.getString("cutOffDate"));
        assertEquals("25", saved.getString("payday"));
        assertEquals("1200", saved.getString("salary"));
        assertEquals("1300", saved.getString("holSalary"));
        // Two entries remain here after Saturday was taken off the three preselected days.
        assertEquals("[\"0\",\"7\"]", saved.getJSONArray("holidaySetupF").toString());
        assertEquals("1", saved.getString("allowanceKind"));
        assertEquals("90", saved.getString("allowance"));

        // Edit: a new wage term (1,300 yen) from the store's detail.
        GroupListSettingActivity list2 = storeList(app);
        ((ListView) list2.findViewById(R.id.lst_content)).performItemClick(null, 0, 0);
        NewGroupEditActivity detail = next(list2, NewGroupEditActivity.class);
        ListView terms = detail.findViewById(R.id.activity_group_edit_salary_info_list);
        // The last row of the terms list opens a new term; it is clicked with id 0.
        terms.performItemClick(null, terms.getAdapter().getCount() - 1, 0);
        SalaryDetailSettingActivity term = next(detail, SalaryDetailSettingActivity.class);
        term.findViewById(R.id.activity_salary_setting_item_salary_layout).performClick();
        digits(picker(term.getSupportFragmentManager()), new int[] {R.id.salary_col4, R.id.salary_col3, R.id.salary_col2, R.id.salary_col1}, 1, 3, 0, 0);
        term.findViewById(R.id.btn_save).performClick();
        Screens.await(term::isFinishing);
        back(detail, term);
        // The only term added so far is the first entry of groupSalaryTermList.
        JSONObject newTerm = store(u).getJSONArray("groupSalaryTermList").getJSONObject(0);
        assertEquals("1300", newTerm.getString("termSalary"));

        // Leave the store: it stays on the server as left, and the list no longer shows it.
        Screens.await(() -> detail.findViewById(R.id.activity_group_edit_base_drop_button).isShown());
        detail.findViewById(R.id.activity_group_edit_base_drop_button).performClick();
        idle();
        // Leaving happens only once the confirmation dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(detail::isFinishing);
        // The store is still returned by the server, with quitFlg set to "1".
        assertEquals("1", store(u).getString("quitFlg"));
    }

    /** 岐阜市 reads ぎふし: a reading that starts with a voiced kana is listed in the row of its base. */
    @Test
    public void aCityReadWithAVoicedKanaIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The prefecture code "21" passed as an extra decides which cities the screen loads.
        CitySelectionActivity cities = Robolectric.buildActivity(CitySelectionActivity.class,
                new Intent(app, CitySelectionActivity.class).putExtra("PFE_JIS_CD", "21")).setup().get();
        ExpandableListAdapter list = ((ExpandableListView) cities.findViewById(R.id.lst_content)).getExpandableListAdapter();
        // The adapter is filled after setup, so the groups are read only once there is at least
        // one.
        Screens.await(() -> list.getGroupCount() > 0);
        assertEquals("か行", list.getGroup(0));
        assertEquals("岐阜市", ((CityEntity) list.getChild(0, 0)).cityName);
    }

    /**
     * The same wheel order as in the first test, thousands to ones, so 1, 2, 5, 0 reads as 1,250
     * yen.
     */
    private static final int[] SALARY_DIGITS = {R.id.salary_col4, R.id.salary_col3, R.id.salary_col2, R.id.salary_col1};

    @Test
    public void editsALinkedStoresWageTermsAndColour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // joinStore makes the user a member of a store with this number and name; at the end its
        // groupType is checked as "1".
        ShiftUser u = ShiftUser.login(SERVER, app, "linked@example.com").joinStore("6000000000015", "駅前店");

        GroupListSettingActivity list = storeList(app);
        ((ListView) list.findViewById(R.id.lst_content)).performItemClick(null, 0, 0);
        NewGroupEditActivity detail = next(list, NewGroupEditActivity.class);
        // A new wage term (1,250 yen) through linkedGroup/salary/mod.
        ListView terms = detail.findViewById(R.id.activity_group_edit_salary_info_list);
        terms.performItemClick(null, terms.getAdapter().getCount() - 1, 0);
        SalaryDetailSettingActivity add = next(detail, SalaryDetailSettingActivity.class);
        add.findViewById(R.id.activity_salary_setting_item_salary_layout).performClick();
        digits(picker(add.getSupportFragmentManager()), SALARY_DIGITS, 1, 2, 5, 0);
        add.findViewById(R.id.btn_save).performClick();
        Screens.await(add::isFinishing);
        back(detail, add);
        assertEquals("1250", store(u).getJSONArray("groupSalaryTermList").getJSONObject(0).getString("termSalary"));

        // The term is listed after the store's own wage; deleting it goes through linkedGroup/salary/del.
        Screens.await(() -> ((ListView) detail.findViewById(R.id.activity_group_edit_salary_info_list)).getAdapter().getCount() == 3);
        ((ListView) detail.findViewById(R.id.activity_group_edit_salary_info_list)).performItemClick(null, 1, 1);
        SalaryDetailSettingActivity term = next(detail, SalaryDetailSettingActivity.class);
        term.findViewById(R.id.btn_delete).performClick();
        idle();
        // Deleting takes effect only after the confirmation dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(term::isFinishing);
        back(detail, term);
        // After deletion, the server lists no terms for the store.
        assertEquals(0, store(u).getJSONArray("groupSalaryTermList").length());

        // The colour of one's side of the store, saved through linkedGroup/groupSalary.
        Screens.await(() -> ((ListView) detail.findViewById(R.id.activity_group_edit_salary_info_list)).getAdapter().getCount() == 2);
        detail.findViewById(R.id.activity_group_edit_base_color_layout).performClick();
        GroupColorSelectionActivity colors = next(detail, GroupColorSelectionActivity.class);
        ((ListView) colors.findViewById(R.id.activity_group_color_selection)).performItemClick(null, 2, 2);
        back(detail, colors);
        form(detail).getView().findViewById(R.id.activity_group_edit_base_save_button).performClick();
        Screens.await(detail::isFinishing);
        assertEquals("3", store(u).getString("sftGroupColorKbn"));
        assertEquals("1", store(u).getString("groupType"));
    }
}
