package jp.co.solnevan.shiftboard.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The date rules the shift calendar rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ShiftCalendarTest {

    @Test
    public void monthBoundaries() {
        // Month arithmetic keeps the day inside the month, across a year and a leap February.
        ShiftCalendar jan31 = new ShiftCalendar(2024, 1, 31);
        jan31.addMonths(1);
        assertEquals("2024/2/29", jan31.getYear() + "/" + jan31.getMonth() + "/" + jan31.getDayOfMonth());
        ShiftCalendar dec = new ShiftCalendar(2025, 12, 15);
        dec.setDayOfMonth(1);
        dec.addMonths(2);
        dec.addDays(-1);
        assertEquals("2026/1/31", dec.getYear() + "/" + dec.getMonth() + "/" + dec.getDayOfMonth());
        assertEquals(28, ShiftCalendar.daysInMonth(2026, 2, -1));
        assertEquals(29, new ShiftCalendar(2024, 2, 10).getLastDayOfMonth());
        // The calendar's years: 2012 to 2033 inclusive.
        assertTrue(ShiftCalendar.isValidYear(2012) && ShiftCalendar.isValidYear(2033));
        assertFalse(ShiftCalendar.isValidYear(2011) || ShiftCalendar.isValidYear(2034));
        assertFalse(new ShiftCalendar(2026, 1, 31).isSameMonth(new ShiftCalendar(2026, 2, 1)));
        assertEquals(1, ShiftCalendar.daysBetween(new ShiftCalendar(2026, 3, 1), new ShiftCalendar(2026, 2, 28)));
    }

    @Test
    public void aShiftAcrossMidnightIsShownOnEachDay() {
        // 31 January 22:00 to 1 February 06:00: one piece to the end of the 31st, one from midnight.
        List<CalendarDto> pieces = ShiftCalendar.splitByDay(entry(at(2026, 1, 31, 22), at(2026, 2, 1, 6)));
        assertEquals(2, pieces.size());
        assertEquals(at(2026, 1, 31, 22).getTimeInMillis(), pieces.get(0).startDate.getTime());
        assertEquals((at(2026, 1, 31, 23).getTimeInMillis() + 59 * 60_000L + 59_000L) / 1000, pieces.get(0).endDate.getTime() / 1000);
        assertEquals(at(2026, 2, 1, 0).getTimeInMillis(), pieces.get(1).startDate.getTime());
        assertEquals(at(2026, 2, 1, 6).getTimeInMillis(), pieces.get(1).endDate.getTime());
        // Every piece keeps the whole span for its detail.
        assertEquals(at(2026, 2, 1, 6).getTimeInMillis(), pieces.get(0).spanEndDate.getTime());

        // A whole day (midnight to midnight) stays one entry, marked all-day.
        CalendarDto day = entry(at(2026, 3, 10, 0), at(2026, 3, 11, 0));
        assertEquals(1, ShiftCalendar.splitByDay(day).size());
        assertEquals("2", day.entryType);
        assertTrue(day.isFixedShift());
        // Three days give three pieces, the middle one a full day from midnight.
        List<CalendarDto> three = ShiftCalendar.splitByDay(entry(at(2026, 3, 10, 20), at(2026, 3, 12, 3)));
        assertEquals(3, three.size());
        assertEquals("50", three.get(1).statusCode);
    }

    private static ShiftCalendar at(int y, int m, int d, int h) {
        ShiftCalendar c = new ShiftCalendar(y, m, d);
        c.setHour(h);
        return c;
    }

    private static CalendarDto entry(ShiftCalendar start, ShiftCalendar end) {
        CalendarDto dto = new CalendarDto();
        dto.startDate = start.getTime();
        dto.endDate = end.getTime();
        dto.entryType = "1";
        dto.title = "夜勤";
        return dto;
    }
}
