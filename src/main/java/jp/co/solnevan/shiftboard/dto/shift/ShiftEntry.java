/*
 * Groups a calendar, its shift data and an integer count into one plain holder.
 */
package jp.co.solnevan.shiftboard.dto.shift;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

public class ShiftEntry {
    public ShiftCalendar calendar;
    public ShiftData shiftData;
    public int count;
}
