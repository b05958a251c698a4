package jp.co.solnevan.shiftboard.dto.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

public class CalendarDto implements Parcelable {

    /** Entry name: the event title (ShiftData.shiftName). */
    public String shiftId;
    /** Start of this entry (of this day's piece once split). */
    public Date startDate;
    /** Start of the whole span before the per-day split (ShiftData.startTimeAfterChange). */
    public Date endDate;
    /** End of this entry (of this day's piece once split). */
    public Date originalStartDate;
    /** End of the whole span before the per-day split (ShiftData.endTimeAfterChange). */
    public Date originalEndDate;
    /** Memo text: the event description, or a payday's amount (ShiftData.memo). */
    public String shiftKind;
    /** Place: the event location, or a payday's store name (ShiftData.shopName). */
    public String note;
    /** "50" holiday or whole-day piece, "99" payday (ShiftData.sendFlag). */
    public String statusCode;
    /** "0" timed, "1" all-day, "2" holiday or a single whole day (ShiftData.sendStatus). */
    public String entryType;
    /** Name of the device calendar the event comes from (ShiftData.memoTemp). */
    public String memo;
    /** Link kind: "1" device-calendar event, or a payday store's group type ("3" link-cancelled). */
    public String title;

    /**
     * A shift is fixed when entryType is "2", or when statusCode is "50" and there is no endDate.
     * entryType must be non-null or this throws, while statusCode may be null.
     */
    public boolean isFixedShift() {
        boolean isFixed = entryType.equals("2");
        isFixed |= (statusCode != null && statusCode.equals("50") &&
                endDate == null);
        return isFixed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shiftId);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(originalStartDate);
        dest.writeSerializable(originalEndDate);
        dest.writeString(shiftKind);
        dest.writeString(note);
        dest.writeString(statusCode);
        dest.writeString(entryType);
        dest.writeString(memo);
        dest.writeString(title);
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
        shiftId = in.readString();
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        originalStartDate = (Date) in.readSerializable();
        originalEndDate = (Date) in.readSerializable();
        shiftKind = in.readString();
        note = in.readString();
        statusCode = in.readString();
        entryType = in.readString();
        memo = in.readString();
        title = in.readString();
    }

    public CalendarDto() {
    }

    /**
     * endDate and originalEndDate fall back to the unchanged time when the matching after-change
     * time is null. memo and title are not set here and stay null.
     */
    public CalendarDto(ShiftData shiftData) {
        shiftKind = shiftData.memo;
        shiftId = shiftData.shiftName;
        startDate = shiftData.startTime;
        endDate = shiftData.startTimeAfterChange == null
                ? shiftData.startTime : shiftData.startTimeAfterChange;
        originalStartDate = shiftData.endTime;
        originalEndDate = shiftData.endTimeAfterChange == null
                ? shiftData.endTime : shiftData.endTimeAfterChange;
        note = shiftData.shopName;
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
