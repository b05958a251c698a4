/*
 * Wraps the shift record response. Gson fills the record, the daily and monthly award lists, their
 * corrected variants, the specified comments and the other-award list, and the object can then
 * travel through a Parcel. The parcel holds whatever the base response class writes first, then
 * the record and six typed lists, and the private constructor must consume them in exactly that
 * sequence.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール本実績　WEBサービスから取得したレスポンス
 */
public class ScheduleRecordWsDto extends BaseWebServiceResponse implements Parcelable {

    /**
     * スケジュールレコード
     */
    @SerializedName("scheduleRecord")
    public ScheduleRecordDto scheduleRecord;

    /**
     * 日報酬
     */
    @SerializedName("scheduleAwardDay")
    public List<ScheduleAwardDayDto> scheduleAwardDay;

    /**
     * 月報酬
     */
    @SerializedName("scheduleAwardMon")
    public List<ScheduleAwardMonDto> scheduleAwardMon;

    /**
     * 日報酬（修正実績）
     */
    @SerializedName("scheduleAwardDayMod")
    public List<ScheduleAwardDayModDto> scheduleAwardDayMod;
    /**
     * 月報酬（修正実績）
     */
    @SerializedName("scheduleAwardMonMod")
    public List<ScheduleAwardMonModDto> scheduleAwardMonMod;

    /**
     * 指定コメント
     */
    @SerializedName("specifyCmnt")
    public List<SpecifyCmntDto> specifyCmnt;

    /**
     * その他報酬種別
     */
    @SerializedName("scheduleAwardOther")
    public List<ScheduleAwardOtherDto> scheduleAwardOther;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base response fields go first because the constructor calls super(in) before reading
        // anything else; writing them later would shift every following read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.scheduleRecord, flags);
        // writeTypedList marks a null list, so a list absent from the JSON comes back as null from
        // createTypedArrayList rather than as an empty list.
        dest.writeTypedList(this.scheduleAwardDay);
        dest.writeTypedList(this.scheduleAwardMon);
        dest.writeTypedList(this.scheduleAwardDayMod);
        dest.writeTypedList(this.scheduleAwardMonMod);
        dest.writeTypedList(this.specifyCmnt);
        dest.writeTypedList(this.scheduleAwardOther);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduleRecordWsDto> CREATOR = new Creator<ScheduleRecordWsDto>() {
        @Override
        public ScheduleRecordWsDto createFromParcel(Parcel source) {
            return new ScheduleRecordWsDto(source);
        }

        @Override
        public ScheduleRecordWsDto[] newArray(int size) {
            return new ScheduleRecordWsDto[size];
        }
    };

    private ScheduleRecordWsDto(Parcel in) {
        super(in);
        this.scheduleRecord = in.readParcelable(ScheduleRecordDto.class.getClassLoader());
        // Each list is rebuilt with its element class's CREATOR. That CREATOR must match the type
        // written at the same position, or the element strings would be read into the wrong class.
        this.scheduleAwardDay = in.createTypedArrayList(ScheduleAwardDayDto.CREATOR);
        this.scheduleAwardMon = in.createTypedArrayList(ScheduleAwardMonDto.CREATOR);
        this.scheduleAwardDayMod = in.createTypedArrayList(ScheduleAwardDayModDto.CREATOR);
        this.scheduleAwardMonMod = in.createTypedArrayList(ScheduleAwardMonModDto.CREATOR);
        this.specifyCmnt = in.createTypedArrayList(SpecifyCmntDto.CREATOR);
        this.scheduleAwardOther = in.createTypedArrayList(ScheduleAwardOtherDto.CREATOR);
    }
}
