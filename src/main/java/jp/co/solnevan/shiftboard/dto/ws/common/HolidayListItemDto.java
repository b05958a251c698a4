package jp.co.solnevan.shiftboard.dto.ws.common;

import h.a.a.a.y.b_2;

/**
 * One holiday entry with its name, both kept as strings.
 */
public class HolidayListItemDto {
    @b_2("holiday")
    public String holiday;
    @b_2("holidayName")
    public String holidayName;

}
