/*
 * Holds one monthly award entry of the corrected record, with the same kind and content string
 * pair as ScheduleAwardMonDto, so it can be passed between Android components as a Parcel.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// スケジュール/報酬/修正実績/月報酬修正情報
public class ScheduleAwardMonModDto implements Parcelable {
    @SerializedName("awardKind")
    public String awardKind;

    @SerializedName("awardContent")
    public String awardContent;

    public static final Parcelable.Creator<ScheduleAwardMonModDto> CREATOR = new Parcelable.Creator<ScheduleAwardMonModDto>() {
        @Override
        public ScheduleAwardMonModDto createFromParcel(Parcel source) {
            return new ScheduleAwardMonModDto(source);
        }

        @Override
        public ScheduleAwardMonModDto[] newArray(int size) {
            return new ScheduleAwardMonModDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.awardKind);
        dest.writeString(this.awardContent);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them. Parcel writes a null field as
     * null and reads it back as null, so unset fields survive the round trip.
     */
    protected ScheduleAwardMonModDto(Parcel in) {
        awardKind = in.readString();
        awardContent = in.readString();
    }
}
