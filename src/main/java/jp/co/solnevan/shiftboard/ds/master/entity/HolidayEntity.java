/*
 * Holds one holiday row and converts it to and from the database. It can also be built from a
 * web-service list item, which derives the year, day and weekday fields from the parsed date.
 */
package jp.co.solnevan.shiftboard.ds.master.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.Entity;
import jp.co.solnevan.shiftboard.dto.ws.common.HolidayListItemDto;
import jp.co.solnevan.shiftboard.util.DateUtils;

/**
 * 祝日エンティティ
 *
 */
public class HolidayEntity extends Entity {

    /** 祝日 */
    public Date holiday;
    /** 年 */
    public String year;
    /** 月日 */
    private String monthDay;
    /** 曜日 */
    private String dayOfWeek;
    /** 祝日名 */
    public String holidayName;

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Stored with DateUtils.formatDateTime and read back with parseDateTime, so the two
		// formats must stay in step.
		values.put("HOLIDAY", DateUtils.formatDateTime(holiday));
		values.put("YEAR", year);
		values.put("MONTH_DAY", monthDay);
		values.put("DAY_OF_WEEK", dayOfWeek);
		values.put("HOLIDAY_NAME", holidayName);
		return values;
	}

	public void updateDataFromCursor(Cursor cur) {
		this.holiday = DateUtils.parseDateTime(cur.getString(cur.getColumnIndex("HOLIDAY")));
		this.year = cur.getString(cur.getColumnIndex("YEAR"));
		this.monthDay = cur.getString(cur.getColumnIndex("MONTH_DAY"));
		this.dayOfWeek = cur.getString(cur.getColumnIndex("DAY_OF_WEEK"));
		this.holidayName = cur.getString(cur.getColumnIndex("HOLIDAY_NAME"));
	}

    public HolidayEntity() {

    }

    /**
     * The DTO date is ISO-parsed; if that yields null, year, monthDay and dayOfWeek stay null
     * while holidayName is still set.
     */
    public HolidayEntity(HolidayListItemDto item) {
        this.holidayName = item.holidayName;
        this.holiday = DateUtils.parseIsoDateTime(item.holiday);

        if(holiday != null) {
            ShiftCalendar calendar = new ShiftCalendar(holiday.getTime());
            this.year = String.valueOf(calendar.getYear());
            // Only the day of the month is stored here, with no month, e.g. "3" for a holiday on
            // the 3rd.
            this.monthDay = String.valueOf(calendar.getDayOfMonth());
            this.dayOfWeek = String.valueOf(calendar.getDayOfWeekIndex());
        }
    }
}
