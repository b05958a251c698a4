package jp.co.solnevan.shiftboard.activity.salary;

import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.currentPage;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.digits;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.rowAmount;
import static jp.co.solnevan.shiftboard.activity.salary.SalaryFixture.settle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.solnevan.shiftboard.R;
import testsupport.StandInServerProcess;

/** Pay per month and per year, per store, on the salary tab's graph pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h2000dp-xhdpi")
public class SalaryCalculatorActivityTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    private static final YearMonth NOW = YearMonth.now(ZoneId.of("Asia/Tokyo"));
    private static final YearMonth PREV = NOW.minusMonths(1);

    /**
     * For example, at(2030-04, 3, "18:00") gives "2030-04-03T18:00:00".
     */
    private static String at(YearMonth m, int day, String hm) {
        return m.atDay(day) + "T" + hm + ":00";
    }

    /** What the server computed for a user: (salary + transport) of the shifts paid in a period. */
    private static long serverSum(String userId, String period) throws Exception {
        // Reads the server's stored items directly. A period of "2030-04" matches one pay month by
        // prefix, and "2030-" matches every month of that year.
        JsonObject kept = JsonParser.parseString(SERVER.control("salary?sftUserId=" + userId)).getAsJsonObject();
        long sum = 0;
        for (JsonElement e : kept.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("payMonth").getAsString().startsWith(period)) sum += i.get("salary").getAsLong() + i.get("transp").getAsLong();
        }
        return sum;
    }

    @Test
    public void payPerMonthAndYearPerStore() throws Exception {
        SalaryFixture user = SalaryFixture.login(SERVER);
        String cafe = user.addStore("カフェ", "salary", "1000", "nightSalary", "1250", "nightWorkStart", "2200",
                "nightWorkEnd", "0500", "transp", "300", "transpCalcType", "0");
        String school = user.addStore("塾", "salCtgry", "02", "salary", "8000", "cutOffDate", "15", "payday", "25");
        // Café, last month: 18:00–23:00 is 4 hours at 1000 plus 1 hour after 22:00 at 1250, which
        // is 5250, plus 300 transport. 09:00–12:00 less 30 minutes is 2500, plus 300. That makes
        // 8350 in all.
        user.addShift(cafe, at(PREV, 3, "18:00"), at(PREV, 3, "23:00"), 0);
        user.addShift(cafe, at(PREV, 4, "09:00"), at(PREV, 4, "12:00"), 30);
        // With the cut-off on the 15th and payday on the 25th, the shift on the 20th two months
        // back is paid last month. The shift on the 20th of last month is paid this month, so both
        // pages show 8000 for 塾.
        user.addShift(school, at(PREV.minusMonths(1), 20, "10:00"), at(PREV.minusMonths(1), 20, "18:00"), 0);
        user.addShift(school, at(PREV, 20, "10:00"), at(PREV, 20, "18:00"), 0);

        SalaryCalculatorActivity a = SalaryFixture.openSalaryTab();
        View page = currentPage(a);
        // digits keeps only the digits of the title, so the month label reads as its number.
        assertEquals(String.valueOf(NOW.getMonthValue()), digits(a.findViewById(R.id.activity_salary_calculator_title_month_text)));
        assertEquals(String.valueOf(serverSum(user.userId, NOW.toString())), digits(page, R.id.adapter_salary_calculator_graph_item_salary_sum_textview));
        assertEquals("8000", rowAmount(page, "塾"));

        page.findViewById(R.id.adapter_salary_calculator_prev_button).performClick();
        settle(a);
        page = currentPage(a);
        assertEquals(String.valueOf(PREV.getMonthValue()), digits(a.findViewById(R.id.activity_salary_calculator_title_month_text)));
        String prevSum = String.valueOf(serverSum(user.userId, PREV.toString()));
        assertEquals(prevSum, digits(page, R.id.adapter_salary_calculator_graph_item_salary_sum_textview));
        // The to-date figure equals the full sum on last month's page, since all of last month has
        // passed.
        assertEquals(prevSum, digits(page, R.id.adapter_salary_calculator_item_salary_main_only_salary_to_today_value_textview));
        assertEquals("8350", rowAmount(page, "カフェ"));
        assertEquals("8000", rowAmount(page, "塾"));

        // The right sub-tab switches to the year view, which shows the year of PREV, the month the
        // pager was on; in January that differs from NOW's year.
        a.findViewById(R.id.sub_tab_right_layout).performClick();
        settle(a);
        page = currentPage(a);
        assertEquals(String.valueOf(PREV.getYear()), digits(a.findViewById(R.id.activity_salary_calculator_title_year_text)));
        assertEquals(String.valueOf(serverSum(user.userId, PREV.getYear() + "-")),
                digits(page, R.id.adapter_salary_calculator_graph_item_salary_sum_textview));
    }

    /** The pay rules the sums rest on, one store each, as the month page shows them per store. */
    @Test
    public void payRulesPerStore() throws Exception {
        SalaryFixture user = SalaryFixture.login(SERVER);
        String hourly = user.addStore("時給", "salary", "1000");
        String daily = user.addStore("日給", "salCtgry", "02", "salary", "8000");
        String night = user.addStore("深夜", "salary", "1000", "nightSalary", "1250", "nightWorkStart", "2200", "nightWorkEnd", "0500");
        String holiday = user.addStore("休日", "salary", "1000", "holSalary", "1200", "holidaySetupF", "0");
        String overtime = user.addStore("残業", "salary", "1000", "presWorkTime", "480", "allowanceKind", "1", "allowance", "25");
        String perDay = user.addStore("交通費日", "salary", "1000", "transp", "500", "transpCalcType", "0");
        String perMonth = user.addStore("交通費月", "salary", "1000", "transp", "10000", "transpCalcType", "1");
        String cutOff = user.addStore("締め日", "salary", "1000", "cutOffDate", "15", "payday", "25");
        // The first Sunday and first Monday of last month, on or after the 1st.
        LocalDate sunday = PREV.atDay(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        LocalDate monday = PREV.atDay(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        // 3 hours less a 60-minute break at 1000 gives 2000.
        user.addShift(hourly, at(PREV, 2, "10:00"), at(PREV, 2, "13:00"), 60);
        // One day at the daily rate gives 8000.
        user.addShift(daily, at(PREV, 2, "10:00"), at(PREV, 2, "18:00"), 0);
        // Ends at midnight going into the next day: 2 hours at 1000 plus 2 hours after 22:00 at
        // 1250 gives 4500.
        user.addShift(night, at(PREV, 5, "20:00"), at(PREV, 6, "00:00"), 0);
        // Sunday at the holiday rate, 1200 × 3 = 3600, plus Monday at 1000 × 3 = 3000, gives 6600.
        user.addShift(holiday, sunday + "T10:00:00", sunday + "T13:00:00", 0);
        user.addShift(holiday, monday + "T10:00:00", monday + "T13:00:00", 0);
        // 10 hours against 480 minutes of set work time: 8 × 1000, then 2 hours with 25% added,
        // which is 2500, giving 10500.
        user.addShift(overtime, at(PREV, 7, "09:00"), at(PREV, 7, "19:00"), 0);
        // Two one-hour shifts on the same day: 2000 plus one 500 transport gives 2500.
        user.addShift(perDay, at(PREV, 8, "09:00"), at(PREV, 8, "10:00"), 0);
        user.addShift(perDay, at(PREV, 8, "15:00"), at(PREV, 8, "16:00"), 0);
        // Two one-hour shifts on different days: 2000 plus 10000 transport counted once for the
        // month gives 12000.
        user.addShift(perMonth, at(PREV, 9, "09:00"), at(PREV, 9, "10:00"), 0);
        user.addShift(perMonth, at(PREV, 10, "09:00"), at(PREV, 10, "10:00"), 0);
        // The one-hour shift on the cut-off day is paid last month, 1000. The two-hour shift on
        // the 16th falls in the next period and is paid this month, 2000, which is the first check
        // below.
        user.addShift(cutOff, at(PREV, 15, "09:00"), at(PREV, 15, "10:00"), 0);
        user.addShift(cutOff, at(PREV, 16, "09:00"), at(PREV, 16, "11:00"), 0);

        SalaryCalculatorActivity a = SalaryFixture.openSalaryTab();
        assertEquals("2000", rowAmount(currentPage(a), "締め日"));
        currentPage(a).findViewById(R.id.adapter_salary_calculator_prev_button).performClick();
        settle(a);
        View page = currentPage(a);
        assertEquals("2000", rowAmount(page, "時給"));
        assertEquals("8000", rowAmount(page, "日給"));
        assertEquals("4500", rowAmount(page, "深夜"));
        assertEquals("6600", rowAmount(page, "休日"));
        assertEquals("10500", rowAmount(page, "残業"));
        assertEquals("2500", rowAmount(page, "交通費日"));
        assertEquals("12000", rowAmount(page, "交通費月"));
        assertEquals("1000", rowAmount(page, "締め日"));
    }
}
