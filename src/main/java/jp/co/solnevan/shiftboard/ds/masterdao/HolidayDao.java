/*
 * Answers holiday lookups against the master table MT_HOLIDAY, whose HOLIDAY column is matched as
 * text. One method tests a single day and the other lists the rows of one calendar month. Both go
 * through the base class's queryList and turn each row into a HolidayEntity.
 */
package jp.co.solnevan.shiftboard.ds.masterdao;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.List;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.master.entity.HolidayEntity;
import jp.co.solnevan.shiftboard.util.DateUtils;

public class HolidayDao extends MasterBaseDao<HolidayEntity> {

    public HolidayDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "MT_HOLIDAY";
    }

    @Override
    protected HolidayEntity readEntity(Cursor c) {

        HolidayEntity entity = new HolidayEntity();
        entity.updateDataFromCursor(c);
        return entity;
    }

    public boolean isHoliday(Date date) {

        // The time of day is replaced by midnight, so any moment in a day matches a row stored as
        // that day's midnight in exactly this text form.
        String dateString = DateFormat.format("yyyy-MM-dd 00:00:00", date).toString();
        List<HolidayEntity> list = queryList(null, "HOLIDAY=?", new String[]{dateString});
        // A null result and an empty list both count as not a holiday.
        return list != null && !list.isEmpty();
    }

    public List<HolidayEntity> getHolidaysOfMonth(int year, int month) {
        ShiftCalendar calendar = ShiftCalendar.today();
        calendar.setDate(year, month, 1);
        // strftime cuts each stored HOLIDAY down to year-dash-month, and that must equal the
        // string DateUtils builds from the chosen month; the day is set to 1, so only year and
        // month matter.
        return queryList(null, " strftime('%Y-%m', HOLIDAY)=?", new String[]{DateUtils.formatYearMonthDash(calendar.getTime())});
    }
}
