package jp.co.solnevan.shiftboard.dto.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;

public class CalendarDto implements Parcelable {

    public String shiftId;
    public Date startDate;
    public Date endDate;
    public Date originalStartDate;
    public Date originalEndDate;
    public String shiftKind;
    public String note;
    public String statusCode;
    public String entryType;
    public String memo;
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
