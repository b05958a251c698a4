/*
 * Carries one monthly award entry, a kind string and a content string, from the JSON response into
 * an Android Parcel and back. writeToParcel and the Parcel constructor must handle the two strings
 * in the same order.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// スケジュール/報酬/本実績/月報酬情報
public class ScheduleAwardMonDto implements Parcelable {
    @SerializedName("awardKind")
    public String awardKind;

    @SerializedName("awardContent")
    public String awardContent;
    public static final Parcelable.Creator<ScheduleAwardMonDto> CREATOR = new Parcelable.Creator<ScheduleAwardMonDto>() {
        @Override
        public ScheduleAwardMonDto createFromParcel(Parcel source) {
            return new ScheduleAwardMonDto(source);
        }

        @Override
        public ScheduleAwardMonDto[] newArray(int size) {
            return new ScheduleAwardMonDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // awardKind goes first and awardContent second; the constructor reads them in this order,
        // so swapping either side would mix up the two values.
        dest.writeString(this.awardKind);
        dest.writeString(this.awardContent);
    }

    protected ScheduleAwardMonDto(Parcel in) {
        awardKind = in.readString();
        awardContent = in.readString();
    }
}
