package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.a.y.b_2;

/**
 * One entry of the shifts list in ScheduleShiftDraftRegisterDto. Its parcel is seven strings in
 * the order writeToParcel writes them. Flags and status stay strings, and no value is checked
 * here.
 */
public class ScheduleShiftDraftRegsiterErrorShiftDto implements Parcelable {
    @b_2("sftId")
    public String sftId;
    @b_2("baseDateYmd")
    public String baseDateYmd;
    @b_2("startDt")
    public String startDt;
    @b_2("endDt")
    public String endDt;
    @b_2("allDayFlg")
    public String allDayFlg;
    @b_2("dayOffFlg")
    public String dayOffFlg;
    @b_2("status")
    public String status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads these seven strings back by position, so both methods must
        // change together.
        dest.writeString(this.sftId);
        dest.writeString(this.baseDateYmd);
        dest.writeString(this.startDt);
        dest.writeString(this.endDt);
        dest.writeString(this.allDayFlg);
        dest.writeString(this.dayOffFlg);
        dest.writeString(this.status);
    }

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
