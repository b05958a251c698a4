/*
 * Checks the cut-off date and payday pickers on the store form of NewGroupEditActivity against the
 * SERVER process. The pick helper opens a picker dialog from the form's child fragment manager,
 * sets a value and presses set. The first pass leaves the payday before the cut-off, so saving
 * must show the payday check message and send nothing. The second pass picks month end with pay in
 * the next month, which must be saved.
 */
package jp.co.solnevan.shiftboard.groupedit.base;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.idle;
import static testsupport.Screens.picker;
import static testsupport.StoreForm.form;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SalarySettingBaseActivity;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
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

/** The cut-off date and payday choices of the store form: a payday before the cut-off is not sent; month end is 99. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class PayDatesRuleTest {

    /**
     * One server process serves the whole class, and it holds the groups that are checked here.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Clicks the layout to open its dialog, sets the given NumberPicker to the given value and
     * confirms. The idle lets the form take the new value before the next step.
     */
    private static void pick(NewGroupEditActivity edit, int layout, int pickerId, int position) {
        edit.findViewById(layout).performClick();
        View dialog = picker(form(edit).getChildFragmentManager());
        ((NumberPicker) dialog.findViewById(pickerId)).setValue(position);
        dialog.findViewById(R.id.bt_set).performClick();
        idle();
    }

    @Test
    public void aPaydayBeforeTheCutOffIsAskedAgainAndMonthEndIsSentAs99() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser u = ShiftUser.login(SERVER, app, "dates@example.com");
        // Label 28 is "末日", so picker position 28 below selects month end.
        assertEquals("末日", SalarySettingBaseActivity.CUT_OFF_DATE_LABELS[28]);
        NewGroupEditActivity edit = Robolectric.buildActivity(NewGroupEditActivity.class,
                new Intent(app, NewGroupEditActivity.class)).setup().get();
        StoreForm.fill(edit, "書店みどり");

        // Cut-off on the 10th, payday the 15th; then the cut-off moves to the 20th.
        pick(edit, R.id.activity_group_edit_base_cutoffdate_layout, R.id.dialog_text_picker_picker, 9);
        pick(edit, R.id.activity_group_edit_base_payday_layout, R.id.paydaty_date, 5);
        pick(edit, R.id.activity_group_edit_base_cutoffdate_layout, R.id.dialog_text_picker_picker, 19);
        form(edit).getView().findViewById(R.id.activity_group_edit_base_save_button).performClick();
        idle();
        // Saving is refused with the payday check message.
        assertEquals(app.getString(R.string.dialog_message_store_setting_validate_payday),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Zero groups on the server shows that the refused save sent nothing.
        assertEquals(0, new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups").length());

        // Month end as cut-off, pay at the end of the next month.
        pick(edit, R.id.activity_group_edit_base_cutoffdate_layout, R.id.dialog_text_picker_picker, 28);
        edit.findViewById(R.id.activity_group_edit_base_payday_layout).performClick();
        View payday = picker(form(edit).getChildFragmentManager());
        ((NumberPicker) payday.findViewById(R.id.payday_month)).setValue(1);
        payday.findViewById(R.id.bt_set).performClick();
        idle();
        form(edit).getView().findViewById(R.id.activity_group_edit_base_save_button).performClick();
        // Waits until the form finishes, which happens after the save reaches the server.
        Screens.await(edit::isFinishing);
        JSONArray groups = new JSONObject(SERVER.control("groups?mail=" + u.mail)).getJSONArray("groups");
        // The server stores month end as cut-off "99" and this payday as "90".
        assertEquals("99", groups.getJSONObject(0).getString("cutOffDate"));
        assertEquals("90", groups.getJSONObject(0).getString("payday"));
    }
}
