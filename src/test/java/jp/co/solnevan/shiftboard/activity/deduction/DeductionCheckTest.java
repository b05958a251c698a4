/*
 * Exercises the salary tab's deduction features against SERVER. The tests enter a monthly revenue
 * plan and read it back from the server, answer the six-question check and read the stored answers
 * and result pattern, map job and answer combinations to the six patterns, and toggle the feature
 * from settings and from the salary page. Screens are walked by taking the intent each one started
 * and building that activity, with SalaryFixture.settle running pending work between steps.
 * answer(), picker() and page() are shared across the tests.
 */
package jp.co.solnevan.shiftboard.activity.deduction;

import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.currentPage;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Year;
import java.time.ZoneId;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity;
import jp.co.solnevan.shiftboard.activity.salary.SalaryFixture;
import jp.co.solnevan.shiftboard.activity.setting.DeductionSettingActivity;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import testsupport.StandInServerProcess;

/** The income-wall and dependent check from the salary tab, and showing or hiding it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h2000dp-xhdpi")
public class DeductionCheckTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /**
     * Uses the current year in Japan time, since the server's plans are keyed by year. Fixing
     * Asia/Tokyo keeps the key right around New Year when the JVM's default zone differs.
     */
    private static final int YEAR = Year.now(ZoneId.of("Asia/Tokyo")).getValue();

    /** Starts the screen the last one started (the intent it sent). */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Started intents are consumed in order. Intents for other classes, or without a
        // component, are taken off the queue and dropped, so only the first match for cls is used.
        while (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) {
            i = shadowOf(from).getNextStartedActivity();
        }
        // When nothing matched, this fails as a class-name mismatch (expected cls, got null)
        // instead of a NullPointerException on the next line.
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        // setup() takes the screen through create to resume; settle() then lets its pending work
        // finish before the caller touches views.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        settle();
        return c;
    }

    private static DialogFragment picker(FragmentActivity a, Fragment host) {
        // Pickers are found by the DialogFragment class's canonical name as tag. They are looked
        // up in the page fragment's child manager when a page hosts them, or in the activity's
        // manager when host is null, as for the pace-check sheet.
        return (DialogFragment) (host == null ? a.getSupportFragmentManager() : host.getChildFragmentManager())
                .findFragmentByTag(DialogFragment.class.getCanonicalName());
    }

    private static Fragment page(FragmentActivity a, int position) {
        // FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>", so page q can
        // be found without reaching the adapter.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_composite_central_pager + ":" + position);
    }

    /** Answers the six questions (age, job by its place in the list, then yes/no each) and asks for the result. */
    static ActivityController<DeductionTaxCheckResultActivity> answer(DeductionTaxCheckActivity check, int age, int job, boolean... yes) {
        // Question 1 is on page 0: the age picker is set to the value and confirmed with bt_set.
        DialogFragment agePicker = picker(check, page(check, 0));
        SalaryFixture.pick(agePicker, age);
        agePicker.getDialog().findViewById(R.id.bt_set).performClick();
        settle();
        // Question 2 is on page 1: the job is chosen by list position. For example, position 2
        // becomes the job string stored in the first test's research JSON.
        ListView jobs = picker(check, page(check, 1)).getDialog().findViewById(R.id.dialog_list);
        jobs.performItemClick(null, job, job);
        settle();
        // Questions 3–6 are on pages 2–5 and read yes[0] to yes[3]. Passing fewer than four
        // booleans throws ArrayIndexOutOfBoundsException.
        for (int q = 2; q < 6; q++) {
            page(check, q).getView().findViewById(yes[q - 2] ? R.id.fragment_deduction_button_positive : R.id.fragment_deduction_button_negative).performClick();
            settle();
        }
        page(check, 5).getView().findViewById(R.id.fragment_deduction_button_result).performClick();
        // This waits, with a limit of 10, for the result screen's intent to be queued before
        // next() looks for it.
        SalaryFixture.settleUntil(() -> shadowOf(check).peekNextStartedActivity() != null, 10);
        ActivityController<DeductionTaxCheckResultActivity> result = next(check, DeductionTaxCheckResultActivity.class);
        // Returns only once the answers are marked as sent, so callers can read the server's copy
        // straight away.
        SalaryFixture.settleUntil(() -> "1".equals(PreferenceHelper.getStringPreference(check, "KEY_DEDUCTION_QUESTION_ANSWER_SEND")), 10);
        return result;
    }

    @Test
    public void incomeWallAndDependentCheck() throws Exception {
        SalaryFixture user = SalaryFixture.login(SERVER);
        user.addStore("カフェ", "salary", "1000");
        SalaryCalculatorActivity salary = SalaryFixture.openSalaryTab();
        currentPage(salary).findViewById(R.id.footer_deduction_button).performClick();
        ActivityController<DeductionSelectActivity> select = next(salary, DeductionSelectActivity.class);

        // The pace-check sheet: 70,000 planned for January; the plan goes to the server when the
        // check screen shows again (salary/revenuePlan/mod).
        select.get().findViewById(R.id.activity_deduction_select_button_pace_check).performClick();
        ActivityController<DeductionSalaryCheckActivity> sheet = next(select.get(), DeductionSalaryCheckActivity.class);
        sheet.get().findViewById(R.id.activity_deduction_salary_table_row_1)
                .findViewById(R.id.include_deduction_salary_table_month_input_value).performClick();
        settle();
        // The sheet's amount picker sits directly in the activity's fragment manager, hence host
        // null.
        DialogFragment amount = picker(sheet.get(), null);
        SalaryFixture.pick(amount, 70000);
        amount.getDialog().findViewById(R.id.bt_set).performClick();
        sheet.pause().stop().destroy();
        select.pause().resume();
        settle();
        JsonObject kept = JsonParser.parseString(SERVER.control("salary?sftUserId=" + user.userId)).getAsJsonObject();
        // The server record nests plans by year, then revenueMonthNN, so the January amount is at
        // plans[YEAR].revenueMonth01.
        assertEquals("70000", kept.getAsJsonObject("plans").getAsJsonObject(String.valueOf(YEAR)).get("revenueMonth01").getAsString());
        // With only January filled in, the select screen's yearly figure also reads 70000.
        assertEquals("70000", SalaryFixture.digits(select.get().findViewById(R.id.activity_deduction_answer_year)));

        // The questionnaire: a 21-year-old university student, yes to the rest.
        select.get().findViewById(R.id.activity_deduction_select_button_start).performClick();
        ActivityController<DeductionDisclaimerActivity> disclaimer = next(select.get(), DeductionDisclaimerActivity.class);
        disclaimer.get().findViewById(R.id.activity_deduction_select_button_start).performClick();
        DeductionTaxCheckActivity check = next(disclaimer.get(), DeductionTaxCheckActivity.class).get();
        // Answers age 21, job position 2 and yes to questions 3–6; each yes is stored as "1" in
        // the research object.
        DeductionTaxCheckResultActivity result = answer(check, 21, 2, true, true, true, true).get();

        kept = JsonParser.parseString(SERVER.control("salary?sftUserId=" + user.userId)).getAsJsonObject();
        assertEquals("{\"age\":\"21\",\"job\":\"大学生/大学院生\",\"aboutSchool\":\"1\",\"employNum\":\"1\",\"employPeriod\":\"1\",\"aveWorkHour\":\"1\"}",
                kept.get("research").toString());
        // This combination gives pattern 6. Select is then paused and resumed so its 103 text
        // shows the wording for that pattern.
        assertEquals(6, PreferenceHelper.getIntPreference(result, "KEY_DEDUCTION_QUESTION_PATTERN"));
        select.pause().resume();
        assertEquals(result.getString(R.string.deduction_result_103_patten6),
                ((TextView) select.get().findViewById(R.id.activity_deduction_answer_103)).getText().toString());
    }

    /** Which of the six results the answers lead to (question 2's job, questions 3–6 yes or no). */
    @Test
    public void resultPatternFollowsJobAndAnswers() throws Exception {
        SalaryFixture.login(SERVER);
        // Only question 4 varies, through c[1]; questions 3, 5 and 6 stay yes. For example, {3, 1,
        // 1} means job position 3 with all yes gives pattern 1, while {3, 0, 2} with question 4
        // answered no gives pattern 2.
        int[][] cases = {
                // job, all yes?, expected pattern
                {0, 1, 6}, {1, 0, 5}, {3, 1, 1}, {3, 0, 2}, {4, 1, 3}, {6, 0, 4}};
        for (int[] c : cases) {
            // Each case gets a new check screen, and the pattern is read right after that case's
            // answers are sent.
            DeductionTaxCheckActivity check = Robolectric.buildActivity(DeductionTaxCheckActivity.class).setup().get();
            settle();
            boolean y = c[1] == 1;
            // All cases use age 31, so only the job and question 4 differ between them.
            answer(check, 31, c[0], true, y, true, true);
            assertEquals("job " + c[0], c[2], PreferenceHelper.getIntPreference(check, "KEY_DEDUCTION_QUESTION_PATTERN"));
        }
    }

    /** Hiding the check in the settings takes its buttons off the salary pages; showing it brings them back. */
    @Test
    public void showOrHideTheCheck() throws Exception {
        SalaryFixture user = SalaryFixture.login(SERVER);
        user.addStore("カフェ", "salary", "1000");
        ActivityController<DeductionSettingActivity> setting = Robolectric.buildActivity(DeductionSettingActivity.class).setup();
        View toggle = setting.get().findViewById(R.id.activity_deduction_setting_display_toggle);
        // The check starts out shown, so one click hides it. The settings screen is destroyed
        // before the salary tab is built fresh, which then reads the new setting.
        toggle.performClick();
        setting.pause().stop().destroy();
        SalaryCalculatorActivity salary = SalaryFixture.openSalaryTab();
        assertEquals(View.GONE, currentPage(salary).findViewById(R.id.footer_deduction_button).getVisibility());

        setting = Robolectric.buildActivity(DeductionSettingActivity.class).setup();
        // The second click turns the check back on.
        setting.get().findViewById(R.id.activity_deduction_setting_display_toggle).performClick();
        setting.pause().stop().destroy();
        salary = SalaryFixture.openSalaryTab();
        assertEquals(View.VISIBLE, currentPage(salary).findViewById(R.id.footer_deduction_button).getVisibility());

        // The page's own "hide" button, confirmed: hidden here and off in the settings.
        currentPage(salary).findViewById(R.id.footer_tax_and_insurance_hide_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.GONE, currentPage(salary).findViewById(R.id.footer_deduction_button).getVisibility());
        // A newly built settings screen reads the saved value, so its toggle being unchecked shows
        // the page's hide button also changed the setting.
        setting = Robolectric.buildActivity(DeductionSettingActivity.class).setup();
        assertEquals(false, ((android.widget.CompoundButton) setting.get().findViewById(R.id.activity_deduction_setting_display_toggle)).isChecked());
    }
}
