package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// スケジュール/報酬/その他報酬
public class ScheduleAwardOtherDto implements Parcelable {
    @SerializedName("awardKind")
    public String awardKind;

    @SerializedName("awardParam")
    public List<AwardParamDto> awardParam;

    public static final Parcelable.Creator<ScheduleAwardOtherDto> CREATOR = new Parcelable.Creator<ScheduleAwardOtherDto>() {
        @Override
        public ScheduleAwardOtherDto createFromParcel(Parcel source) {
            return new ScheduleAwardOtherDto(source);
        }

        @Override
        public ScheduleAwardOtherDto[] newArray(int size) {
            return new ScheduleAwardOtherDto[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads back one string and then the award parameter list. Any field added here must be read there
        // in the same position.
        dest.writeString(this.awardKind);
        dest.writeList(this.awardParam);
    }

    protected ScheduleAwardOtherDto(Parcel in) {
        awardKind = in.readString();
        awardParam = in.readArrayList(AwardParamDto.class.getClassLoader());
    }
}
