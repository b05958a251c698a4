package jp.co.solnevan.shiftboard.activity.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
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

/** The shift tab shows the month's shifts, a day's shifts, holidays and paydays, as a grid or a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class MyShiftTopActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void monthShowsShiftsHolidaysAndPaydays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        // SplashActivity sets this on the first start; the tab is built here without it.
        PreferenceHelper.putBooleanPreference(app, "KEY_SHOW_PAYDAY", true);
        // A one-shot job today 10:00-15:00 at 1000 yen an hour, paid the same day, stored as
        // ShiftCreateOneShotFragment stores it; the tab's sync uploads it and the server's pay sums count it.
        ShiftCalendar day = new ShiftCalendar();
        day.clearTime();
        ShiftData shift = new ShiftData();
        shift.status = ShiftType.ONESHOT.getCode();
        shift.shiftName = "イベント設営";
        shift.shopName = "イベント設営";
        shift.startTime = new Date(day.getTimeInMillis() + 10 * 3600_000L);
        shift.endTime = new Date(day.getTimeInMillis() + 15 * 3600_000L);
        shift.sendFlag = "0";
        shift.payDay = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(day.getTime());
        shift.dailySalary = "1000";
        shift.salaryCategory = "01";
        shift.transport = "0";
        shift.addKind = "3";
        shift.createTimeLong = System.currentTimeMillis();
        new ShiftDataDao(app).insertEntity(shift);

        MyShiftTopActivity activity = Robolectric.buildActivity(MyShiftTopActivity.class,
                new TabDto(R.id.btn_tab_shift).createTopIntent(app)).setup().get();
        View grid = activity.findViewById(R.id.activity_my_shift_calendarview);
        View cell = grid.findViewWithTag(day.getTimeInMillis());
        assertTrue("payday icon", Ui.settleUntil(
                () -> cell.findViewById(R.id.view_calendar_payday_imageview).getVisibility() == View.VISIBLE, 60));
        assertTrue(SERVER.control("shifts").contains("イベント設営"));
        // One shift on the day takes the middle icon slot.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.view_calendar_day_shift_icon_imageview1).getVisibility());
        assertEquals(String.valueOf(day.getMonth()), text(activity, R.id.my_shift_title_month_num));

        // The holidays the server lists are in MT_HOLIDAY, and a weekday holiday among the loaded
        // months is coloured as one.
        assertFalse(PreferenceHelper.getStringPreference(app, "CHANGE_HISTORY").isEmpty());
        HolidayEntity holiday = weekdayHolidayNear(app, day);
        TextView holidayText = grid.findViewWithTag(holiday.holiday.getTime()).findViewById(R.id.view_calendar_day_textview);
        int red = ContextCompat.getColor(app, new ShiftCalendar(holiday.holiday.getTime()).isSameMonth(day)
                ? R.color.view_calendar_header_sunday_title : R.color.view_calendar_header_prev_sunday_title);
        assertEquals(holiday.holidayName, red, holidayText.getCurrentTextColor());

        // Under the grid, the selected day's shifts with their payday.
        String dayList = Ui.text(activity.findViewById(R.id.activity_my_shift_calendarlistview));
        assertTrue(dayList, dayList.contains("給料日\n¥5,000\n単発\n10:00\n15:00\nイベント設営"));
        // Tapping the selected day again opens the drawer to register a shift, with the recent ones.
        cell.performClick();
        Ui.settleUntil(() -> false, 1);
        String drawer = Ui.text(activity.findViewById(R.id.include_shift_top_drawer_shiftmode_drawer));
        assertTrue(drawer, drawer.contains("10:00\n〜\n15:00\nイベント設営"));
        cell.performClick();

        // The list shows the day with its payday and shift; paging moves to the next month.
        activity.findViewById(R.id.activity_my_shift_header_button).performClick();
        Ui.settleUntil(() -> false, 1);
        String list = Ui.text(activity.findViewById(R.id.my_shift_list_calendar_layout));
        assertTrue(list, list.contains("給料日\n¥5,000\n単発\n10:00\n15:00\nイベント設営"));
        ViewPager pager = activity.findViewById(R.id.fragment_list_calendar_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        Ui.settleUntil(() -> false, 1);
        ShiftCalendar next = new ShiftCalendar(day);
        next.setDayOfMonth(1);
        next.addMonths(1);
        assertEquals(String.valueOf(next.getMonth()), text(activity, R.id.my_shift_title_month_num));
        assertEquals(String.valueOf(next.getYear()), text(activity, R.id.my_shift_title_year_num));
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        Ui.settleUntil(() -> false, 1);
        assertEquals(String.valueOf(day.getMonth()), text(activity, R.id.my_shift_title_month_num));

        // Back to the grid: a greyed day after the month's end moves it to that month, selected with
        // its day list; a greyed day of the month before moves it back.
        ShiftCalendar nextFirst = new ShiftCalendar(day);
        nextFirst.setDayOfMonth(1);
        nextFirst.addMonths(1);
        ShiftCalendar monthEnd = new ShiftCalendar(day);
        monthEnd.setDayOfMonth(monthEnd.getLastDayOfMonth());
        activity.findViewById(R.id.activity_my_shift_header_button).performClick();
        Ui.settleUntil(() -> false, 1);
        for (ShiftCalendar tap : new ShiftCalendar[] {nextFirst, monthEnd}) {
            View tapped = grid.findViewWithTag(tap.getTimeInMillis());
            tapped.performClick();
            Ui.settleUntil(() -> false, 1);
            assertEquals(String.valueOf(tap.getMonth()), text(activity, R.id.my_shift_title_month_num));
            assertEquals(ContextCompat.getColor(app, R.color.select_day), ((ColorDrawable) tapped.getBackground()).getColor());
            assertEquals(tap.getYear() + "年" + tap.getMonth() + "月" + tap.getDayOfMonth() + "日",
                    text(activity, R.id.my_shift_calendar_list_data_title));
        }

        // The recent shift tapped in the drawer of another day of the month is added there with its times.
        ShiftCalendar other = new ShiftCalendar(day);
        other.addDays(day.getDayOfMonth() > 1 ? -1 : 1);
        View otherCell = grid.findViewWithTag(other.getTimeInMillis());
        otherCell.performClick();
        Ui.settleUntil(() -> false, 1);
        otherCell.performClick();
        Ui.settleUntil(() -> false, 1);
        ListView history = activity.findViewById(R.id.include_shift_top_content_shift_history_listview);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, history.getItemIdAtPosition(0));
        ShiftCalendar otherEnd = new ShiftCalendar(other);
        otherEnd.addDays(1);
        Ui.until("copy stored", () -> !new ShiftDataDao(app).findEntriesInRange(other, otherEnd).isEmpty());
        ShiftData added = new ShiftDataDao(app).findEntriesInRange(other, otherEnd).get(0);
        assertEquals(other.getTimeInMillis() + 10 * 3600_000L, added.startTime.getTime());
        assertEquals(other.getTimeInMillis() + 15 * 3600_000L, added.endTime.getTime());
    }

    /** The first holiday not on a Sunday from the month before day's. */
    private static HolidayEntity weekdayHolidayNear(Application app, ShiftCalendar day) {
        ShiftCalendar month = new ShiftCalendar(day);
        month.setDayOfMonth(1);
        month.addMonths(-1);
        for (int i = 0; i < 4; i++, month.addMonths(1)) {
            for (HolidayEntity h : new HolidayDao(app).getHolidaysOfMonth(month.getYear(), month.getMonth())) {
                if (new ShiftCalendar(h.holiday.getTime()).getDayOfWeekIndex() != Calendar.SUNDAY) return h;
            }
        }
        throw new AssertionError("no holiday near " + day);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
