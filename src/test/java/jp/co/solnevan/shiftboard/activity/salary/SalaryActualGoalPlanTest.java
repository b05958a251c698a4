package jp.co.solnevan.shiftboard.activity.salary;

import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.currentPage;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.digits;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.salary.swipe.SalaryGraphPagerFragment;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import testsupport.StandInServerProcess;

/** The actual pay of a month, a month's goal, the revenue plan and the last shown date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h2000dp-xhdpi")
public class SalaryActualGoalPlanTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * The current month in Tokyo time, fixed once when the class loads. PREV is the month before,
     * which in January is December of the year before.
     */
    private static final YearMonth NOW = YearMonth.now(ZoneId.of("Asia/Tokyo"));
    private static final YearMonth PREV = NOW.minusMonths(1);

    @Test
    public void actualPayGoalRevenuePlanAndLastShownDate() throws Exception {
        SalaryFixture user = SalaryFixture.login(SERVER);
        String cafe = user.addStore("カフェ", "salary", "1000");
        // One three-hour shift on the 3rd of last month at 1000 an hour, so the store has a row on
        // last month's page.
        user.addShift(cafe, PREV.atDay(3) + "T09:00:00", PREV.atDay(3) + "T12:00:00", 0);
        // A revenue plan set on another device: 106 (taxKbn 1), 50,000 in January.
        JsonObject plan = new JsonObject();
        plan.addProperty("year", String.valueOf(NOW.getYear()));
        plan.addProperty("taxKbn", "1");
        plan.addProperty("revenueMonth01", "50000");
        user.call("salary/revenuePlan/mod/", "revenuePlans", plan.toString());
        // Before the tab is first opened, this field is absent or JSON null.
        assertTrue(isNull(user.call("group/salary/actual/").get("lastDispDateMonth")));

        SalaryCalculatorActivity a = SalaryFixture.openSalaryTab();
        Context c = a.getApplicationContext();
        // revenuePlan/ref: the plan is in the app's own storage, 12 months a year from 2017.
        List<Object> input = PreferenceHelper.getPreferenceList(c, "INPUT_VALUE_LIST");
        // January of the current year sits at index (year − 2017) × 12; for 2030 that is index
        // 156.
        assertEquals(50000, ((Number) input.get((NOW.getYear() - 2017) * 12)).intValue());
        // This list holds one value per year, so its index is year − 2017.
        assertEquals(106, ((Number) PreferenceHelper.getPreferenceList(c, "SELECT_LIMIT_VALUE_LIST").get(NOW.getYear() - 2017)).intValue());
        // salary/finalDispDate: the server now knows when the month view was shown.
        assertFalse(isNull(user.call("group/salary/actual/").get("lastDispDateMonth")));

        // The actual pay of last month for the store, typed into its row and confirmed.
        currentPage(a).findViewById(R.id.adapter_salary_calculator_prev_button).performClick();
        // settle draws the screen while it waits, which lets the pager's scroll reach the previous
        // page.
        settle(a);
        // The row is found by its shop name among the list's laid-out children.
        EditText actual = SalaryFixture.row(currentPage(a), "カフェ").findViewById(R.id.adapter_group_item_salary_calc_salary_actual_edittext);
        actual.requestFocus();
        actual.setText("2800");
        // The DONE editor action is what confirms the typed amount.
        actual.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(a);
        // The server keeps actuals under groupId/year/month with the month unpadded, so April is
        // 4.
        JsonObject kept = JsonParser.parseString(SERVER.control("salary?sftUserId=" + user.userId)).getAsJsonObject();
        assertEquals("2800", kept.getAsJsonObject("actuals").get(cafe + "/" + PREV.getYear() + "/" + PREV.getMonthValue()).getAsString());
        assertEquals("2800", digits(currentPage(a), R.id.adapter_salary_calculator_item_salary_actual_textview));

        // A goal for that month: the goal picker, then "from this month on".
        currentPage(a).findViewById(R.id.adapter_salary_calculator_item_salary_goal).performClick();
        settle(a);
        // The goal picker is a DialogFragment tagged with DialogFragment's canonical name, added
        // to the shown page's fragment and not to the activity.
        Fragment pageFragment = ((SalaryGraphPagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.fr_salary_monthly)).getCurrentPageFragment();
        DialogFragment picker = (DialogFragment) pageFragment.getChildFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName());
        // pick fills the ten digit columns starting from the lowest, so 25000 gives 0, 0, 0, 5, 2
        // and zeros above.
        SalaryFixture.pick(picker, 25000);
        picker.getDialog().findViewById(R.id.bt_set).performClick();
        settle(a);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(a);
        assertEquals("25000", monthGoal(user.call("goal/targetFigureList/"), PREV));
        assertEquals("25000", digits(currentPage(a), R.id.adapter_salary_calculator_item_salary_goal_text));
    }

    private static boolean isNull(JsonElement e) {
        // Covers both a missing key and an explicit JSON null.
        return e == null || e.isJsonNull();
    }

    /**
     * Finds the year entry, then the month inside it, comparing strings with the month unpadded;
     * returns null when either one is missing.
     */
    private static String monthGoal(JsonObject goals, YearMonth m) {
        for (JsonElement y : goals.getAsJsonArray("targetFigureYearList")) {
            if (!y.getAsJsonObject().get("year").getAsString().equals(String.valueOf(m.getYear()))) continue;
            for (JsonElement mo : y.getAsJsonObject().getAsJsonArray("targetFigureMonthList")) {
                if (mo.getAsJsonObject().get("month").getAsString().equals(String.valueOf(m.getMonthValue()))) {
                    return mo.getAsJsonObject().get("targetFigure").getAsString();
                }
            }
        }
        return null;
    }
}
