package jp.co.solnevan.shiftboard.dto.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

public class CalendarDto implements Parcelable {

    /** The event title (ShiftData.shiftName). */
    public String title;
    /** Start of this entry (of this day's piece once split). */
    public Date startDate;
    /** Kept whole on every per-day piece (ShiftData.startTimeAfterChange). */
    public Date spanStartDate;
    /** Of this day's piece once split, like startDate. */
    public Date endDate;
    /** Kept whole on every per-day piece (ShiftData.endTimeAfterChange). */
    public Date spanEndDate;
    /** The event description, or a payday's amount (ShiftData.memo). */
    public String memo;
    /** The event location, or a payday's store name (ShiftData.shopName). */
    public String place;
    /** "50" holiday or whole-day piece, "99" payday (ShiftData.sendFlag). */
    public String statusCode;
    /** "0" timed, "1" all-day, "2" holiday or a single whole day (ShiftData.sendStatus). */
    public String entryType;
    /** The device calendar the event comes from (ShiftData.memoTemp). */
    public String calendarName;
    /**
     * A salary entry's store group type, "4" on paydays; device events put their all-day value
     * here. Only "3" (link-cancelled) is read, by ShiftData.
     */
    public String groupType;

    /**
     * A shift is fixed when entryType is "2", or when statusCode is "50" and there is no
     * spanStartDate. entryType must be non-null or this throws, while statusCode may be null.
     */
    public boolean isFixedShift() {
        boolean isFixed = entryType.equals("2");
        isFixed |= (statusCode != null && statusCode.equals("50") &&
                spanStartDate == null);
        return isFixed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeSerializable(startDate);
        dest.writeSerializable(spanStartDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(spanEndDate);
        dest.writeString(memo);
        dest.writeString(place);
        dest.writeString(statusCode);
        dest.writeString(entryType);
        dest.writeString(calendarName);
        dest.writeString(groupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together. Null dates written as Serializable come back as null.
     */
    protected CalendarDto(Parcel in) {
        title = in.readString();
        startDate = (Date) in.readSerializable();
        spanStartDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        spanEndDate = (Date) in.readSerializable();
        memo = in.readString();
        place = in.readString();
        statusCode = in.readString();
        entryType = in.readString();
        calendarName = in.readString();
        groupType = in.readString();
    }

    public CalendarDto() {
    }

    /**
     * spanStartDate and spanEndDate fall back to the unchanged time when the matching after-change
     * time is null. calendarName and groupType are not set here and stay null.
     */
    public CalendarDto(ShiftData shiftData) {
        memo = shiftData.memo;
        title = shiftData.shiftName;
        startDate = shiftData.startTime;
        spanStartDate = shiftData.startTimeAfterChange == null
                ? shiftData.startTime : shiftData.startTimeAfterChange;
        endDate = shiftData.endTime;
        spanEndDate = shiftData.endTimeAfterChange == null
                ? shiftData.endTime : shiftData.endTimeAfterChange;
        place = shiftData.shopName;
        statusCode = shiftData.sendFlag;
        entryType = shiftData.sendStatus;
    }

    public static final Creator<CalendarDto> CREATOR = new Creator<CalendarDto>() {

        @Override
        public CalendarDto createFromParcel(Parcel source) {
            return new CalendarDto(source);
        }

        @Override
        public CalendarDto[] newArray(int size) {
            return new CalendarDto[size];
        }
    };
}
