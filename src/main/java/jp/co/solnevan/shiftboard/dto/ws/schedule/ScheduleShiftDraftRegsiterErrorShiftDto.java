/*
 * Carries one shift entry from the shifts list of the draft-confirm response, and lets it be
 * passed on as a Parcel. The entry holds an id, a base date, a start and an end, all-day and
 * day-off flags and a status, all as Strings. The seven values are written and read in one fixed
 * order.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScheduleShiftDraftRegsiterErrorShiftDto implements Parcelable {
    @SerializedName("sftId")
    public String sftId;
    @SerializedName("baseDateYmd")
    public String baseDateYmd;
    @SerializedName("startDt")
    public String startDt;
    @SerializedName("endDt")
    public String endDt;
    @SerializedName("allDayFlg")
    public String allDayFlg;
    @SerializedName("dayOffFlg")
    public String dayOffFlg;
    @SerializedName("status")
    public String status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sftId);
        dest.writeString(this.baseDateYmd);
        dest.writeString(this.startDt);
        dest.writeString(this.endDt);
        dest.writeString(this.allDayFlg);
        dest.writeString(this.dayOffFlg);
        dest.writeString(this.status);
    }

    /**
     * Private, so within this class only CREATOR builds instances from a parcel. It reads the
     * seven strings in the order writeToParcel wrote them, with status last.
     */
    private ScheduleShiftDraftRegsiterErrorShiftDto(Parcel in) {
        this.sftId = in.readString();
        this.baseDateYmd = in.readString();
        this.startDt = in.readString();
        this.endDt = in.readString();
        this.allDayFlg = in.readString();
        this.dayOffFlg = in.readString();
        this.status = in.readString();
    }

    public static final Creator<ScheduleShiftDraftRegsiterErrorShiftDto> CREATOR = new Creator<ScheduleShiftDraftRegsiterErrorShiftDto>() {
        @Override
        public ScheduleShiftDraftRegsiterErrorShiftDto createFromParcel(Parcel source) {
            return new ScheduleShiftDraftRegsiterErrorShiftDto(source);
        }

        @Override
        public ScheduleShiftDraftRegsiterErrorShiftDto[] newArray(int size) {
            return new ScheduleShiftDraftRegsiterErrorShiftDto[size];
        }
    };
}
