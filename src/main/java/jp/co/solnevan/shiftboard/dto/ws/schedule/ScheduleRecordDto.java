/*
 * Holds one person's shift record as Gson fills it from the web service JSON, and flattens it into
 * a Parcel so it can travel between Android components, for example nested inside
 * ScheduleRecordWsDto. Every value, including minute counts and sums, is kept as the String the
 * JSON carried, so callers parse numbers themselves. writeToParcel and the Parcel constructor form
 * a pair that walks the same 18 strings in the same order.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// スケジュール/本実績/個人
public class ScheduleRecordDto implements Parcelable {

    @SerializedName("sftId")
    public String sftId;

    @SerializedName("sftNm")
    public String sftNm;

    @SerializedName("startDt")
    public String startDt;

    @SerializedName("endDt")
    public String endDt;

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("groupNm")
    public String groupNm;

    @SerializedName("shopNm")
    public String shopNm;

    @SerializedName("sftCmnt")
    public String sftCmnt;

    @SerializedName("breakTime")
    public String breakTime;

    @SerializedName("nightBreakTime")
    public String nightBreakTime;

    @SerializedName("sftSalary")
    public String sftSalary;

    /**
     * Minutes are held as a String, not an int, so a value missing from the JSON stays null rather
     * than becoming 0.
     */
    @SerializedName("workMinutes")
    public String workMinutes;

    @SerializedName("groupScheduleCnt")
    public String groupScheduleCnt;

    @SerializedName("groupWorkMinutesSum")
    public String groupWorkMinutesSum;

    @SerializedName("groupSalarySum")
    public String groupSalarySum;

    @SerializedName("monthScheduleCnt")
    public String monthScheduleCnt;

    @SerializedName("monthWorkMinutesSum")
    public String monthWorkMinutesSum;

    @SerializedName("monthSalarySum")
    public String monthSalarySum;


    /**
     * Rebuilds instances through the protected Parcel constructor; ScheduleRecordWsDto reaches it
     * through readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<ScheduleRecordDto> CREATOR = new Parcelable.Creator<ScheduleRecordDto>() {
        @Override
        public ScheduleRecordDto createFromParcel(Parcel source) {
            return new ScheduleRecordDto(source);
        }

        @Override
        public ScheduleRecordDto[] newArray(int size) {
            return new ScheduleRecordDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position in the parcel is the only link between a written value and its field. The
        // constructor reads the first string into sftId, the twelfth into workMinutes and the
        // eighteenth into monthSalarySum, so a field added or moved here must be added or moved
        // there at the same index.
        dest.writeString(this.sftId);
        dest.writeString(this.sftNm);
        dest.writeString(this.startDt);
        dest.writeString(this.endDt);
        dest.writeString(this.groupId);
        dest.writeString(this.groupNm);
        dest.writeString(this.shopNm);
        dest.writeString(this.sftCmnt);
        dest.writeString(this.breakTime);
        dest.writeString(this.nightBreakTime);
        dest.writeString(this.sftSalary);
        dest.writeString(this.workMinutes);
        dest.writeString(this.groupScheduleCnt);
        dest.writeString(this.groupWorkMinutesSum);
        dest.writeString(this.groupSalarySum);
        dest.writeString(this.monthScheduleCnt);
        dest.writeString(this.monthWorkMinutesSum);
        dest.writeString(this.monthSalarySum);
    }

    protected ScheduleRecordDto(Parcel in) {
        this.sftId = in.readString();
        this.sftNm = in.readString();
        this.startDt= in.readString();
        this.endDt= in.readString();
        this.groupId= in.readString();
        this.groupNm= in.readString();
        this.shopNm= in.readString();
        this.sftCmnt= in.readString();
        this.breakTime= in.readString();
        this.nightBreakTime= in.readString();
        this.sftSalary= in.readString();
        this.workMinutes= in.readString();
        this.groupScheduleCnt= in.readString();
        this.groupWorkMinutesSum= in.readString();
        this.groupSalarySum= in.readString();
        this.monthScheduleCnt= in.readString();
        this.monthWorkMinutesSum= in.readString();
        this.monthSalarySum= in.readString();
    }
}
