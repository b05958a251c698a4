/*
 * Carries one award's kind and content as Gson-mapped strings. writeToParcel, the protected
 * constructor and CREATOR copy both strings to and from a Parcel, kind first.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScheduleAwardDayDto implements Parcelable {

    /** 賞項目 */
    @SerializedName("awardKind")
    public String awardKind;
    /** 表彰内容 */
    @SerializedName("awardContent")
    public String awardContent;

    protected ScheduleAwardDayDto(Parcel in) {
        awardKind = in.readString();
        awardContent = in.readString();
    }

    /**
     * 要素保存用のparcelableクリエータ
     */
    public final static Creator<ScheduleAwardDayDto> CREATOR = new Creator<ScheduleAwardDayDto>() {
        @Override
        public ScheduleAwardDayDto createFromParcel(Parcel in) {
            return new ScheduleAwardDayDto(in);
        }

        @Override
        public ScheduleAwardDayDto[] newArray(int size) {
            return new ScheduleAwardDayDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay awardKind then awardContent to match the constructor; swapping either
     * side alone exchanges the two values after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(awardKind);
        dest.writeString(awardContent);
    }
}
