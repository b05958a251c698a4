package jp.co.solnevan.shiftboard.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import java.util.Calendar;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first weekday setting: the grid's weeks start on Sunday (1) or Monday (0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class CalendarViewTest {

    @Test
    public void weeksStartOnTheChosenWeekday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView grid = new CalendarView(activity);
        // February 2026 starts on a Sunday: four rows from Sunday, five from Monday.
        ShiftCalendar first = new ShiftCalendar(2026, 2, 1);
        grid.selectDay(first);
        assertEquals(Calendar.SUNDAY, rowStart(grid, first).getDayOfWeekIndex());
        assertEquals(1, rowStart(grid, first).getDayOfMonth());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.view_calendar_week_sunday_start).getVisibility());

        grid.setWeekType(0);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.view_calendar_week_monday_start).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.view_calendar_week_sunday_start).getVisibility());
        ShiftCalendar start = rowStart(grid, first);
        assertEquals(Calendar.MONDAY, start.getDayOfWeekIndex());
        assertEquals("2026/1/26", start.getYear() + "/" + start.getMonth() + "/" + start.getDayOfMonth());
        // The month's last row under Monday start begins on 23 February and holds 1 March.
        ShiftCalendar last = rowStart(grid, new ShiftCalendar(2026, 2, 28));
        assertEquals("2026/2/23", last.getYear() + "/" + last.getMonth() + "/" + last.getDayOfMonth());
    }

    /** The first cell of the week row that holds day. */
    private static ShiftCalendar rowStart(CalendarView grid, ShiftCalendar day) {
        View cell = grid.findViewWithTag(day.getTimeInMillis());
        View row = (View) cell.getParent();
        while (row.findViewById(R.id.view_calendar_week_day0) == null) row = (View) row.getParent();
        return new ShiftCalendar((Long) row.findViewById(R.id.view_calendar_week_day0).getTag());
    }
}
