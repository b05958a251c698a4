/*
 * Gathers the values of one shift being created, such as times, store, staff, job, place, contact
 * details and pay inputs, and moves them between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must list the fields in the same sequence, which
 * differs from the declaration order: shiftTitle comes first, then the three dates. Any field
 * added to one must be added at the same position in the other. Dates travel as millisecond longs,
 * and every pay value travels as a string.
 */
package jp.co.solnevan.shiftboard.dto.shift;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ShiftCreateDto implements Parcelable {
    /**
     * All three Date fields must be set before writing, because writeToParcel calls getTime() on
     * each of them.
     */
    public Date startTime;
    public Date endTime;
    public Date updatedAt;
    public String storeId;
    public String storeName;
    public String shiftTitle;
    public String memo;
    public String colorCode;
    /**
     * status is the only int among the non-date fields. It is written and read with
     * writeInt/readInt at the same slot, between colorCode and staffId.
     */
    public int status;
    public String staffId;
    public String staffName;
    public String roleName;
    public String skillName;
    public String note;
    public String tag;
    public String jobName;
    public String jobCode;
    public String placeName;
    public String placeCode;
    public String contactName;
    public String contactPhone;
    public String url;
    public String extra;
    // Pay entered on the create forms (normal: salary, recalcFlag; one-shot: the rest).
    public String salary;
    public String recalcFlag;
    public String salaryCategory;
    public String transportationCost;
    public String nightSalary;
    public String nightWorkStart;
    public String nightWorkEnd;
    public String allowance;
    public String allowanceKind;
    public String presWorkTime;

    public ShiftCreateDto() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shiftTitle);
        // Each Date is stored as the millisecond timestamp from getTime(). For example, a start
        // one hour after the epoch is written as 3,600,000.
        dest.writeLong(startTime.getTime());
        dest.writeLong(endTime.getTime());
        dest.writeLong(updatedAt.getTime());
        dest.writeString(storeId);
        dest.writeString(storeName);
        dest.writeString(memo);
        dest.writeString(colorCode);
        dest.writeInt(status);
        dest.writeString(staffId);
        dest.writeString(staffName);
        dest.writeString(roleName);
        dest.writeString(skillName);
        dest.writeString(note);
        dest.writeString(tag);
        dest.writeString(jobName);
        dest.writeString(jobCode);
        dest.writeString(placeName);
        dest.writeString(placeCode);
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(url);
        dest.writeString(extra);
        // Pay values are strings and may be null; writeString and readString keep null as null.
        dest.writeString(salary);
        dest.writeString(recalcFlag);
        dest.writeString(salaryCategory);
        dest.writeString(transportationCost);
        dest.writeString(nightSalary);
        dest.writeString(nightWorkStart);
        dest.writeString(nightWorkEnd);
        dest.writeString(allowance);
        dest.writeString(allowanceKind);
        dest.writeString(presWorkTime);
    }

    protected ShiftCreateDto(Parcel in) {
        shiftTitle = in.readString();
        // Every read builds a new non-null Date from the stored long. After a round trip the times
        // are equal in value but are distinct objects from the ones that were written.
        startTime = new Date(in.readLong());
        endTime = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        storeId = in.readString();
        storeName = in.readString();
        memo = in.readString();
        colorCode = in.readString();
        status = in.readInt();
        staffId = in.readString();
        staffName = in.readString();
        roleName = in.readString();
        skillName = in.readString();
        note = in.readString();
        tag = in.readString();
        jobName = in.readString();
        jobCode = in.readString();
        placeName = in.readString();
        placeCode = in.readString();
        contactName = in.readString();
        contactPhone = in.readString();
        url = in.readString();
        extra = in.readString();
        salary = in.readString();
        recalcFlag = in.readString();
        salaryCategory = in.readString();
        transportationCost = in.readString();
        nightSalary = in.readString();
        nightWorkStart = in.readString();
        nightWorkEnd = in.readString();
        allowance = in.readString();
        allowanceKind = in.readString();
        presWorkTime = in.readString();
    }

    public static final Creator<ShiftCreateDto> CREATOR = new Creator<ShiftCreateDto>() {
        @Override
        public ShiftCreateDto createFromParcel(Parcel in) {
            return new ShiftCreateDto(in);
        }

        @Override
        public ShiftCreateDto[] newArray(int size) {
            return new ShiftCreateDto[size];
        }
    };
}
