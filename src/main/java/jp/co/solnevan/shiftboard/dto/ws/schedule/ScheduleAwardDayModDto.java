/*
 * Has the same two fields and the same Parcel layout as ScheduleAwardDayDto, kind before content,
 * but is a separate class with its own CREATOR.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScheduleAwardDayModDto implements Parcelable {

    /** 賞項目 */
    @SerializedName("awardKind")
    public String awardKind;
    /** 表彰内容 */
    @SerializedName("awardContent")
    public String awardContent;

    /**
     * Reads awardKind then awardContent, the order writeToParcel writes them; a null written for
     * either field reads back as null.
     */
    protected ScheduleAwardDayModDto(Parcel in) {
        awardKind = in.readString();
        awardContent = in.readString();
    }

    /**
     * 要素保存用のparcelableクリエータ
     */
    public final static Creator<ScheduleAwardDayModDto> CREATOR = new Creator<ScheduleAwardDayModDto>() {
        @Override
        public ScheduleAwardDayModDto createFromParcel(Parcel in) {
            return new ScheduleAwardDayModDto(in);
        }

        @Override
        public ScheduleAwardDayModDto[] newArray(int size) {
            return new ScheduleAwardDayModDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(awardKind);
        dest.writeString(awardContent);
    }
}
