/*
 * Holds one specified comment, an ordr value and the comment text, both Strings. It serialises
 * them to a Parcel so that ScheduleRecordWsDto can carry a typed list of them.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SpecifyCmntDto implements Parcelable {
    @SerializedName("ordr")
    public String ordr;
    @SerializedName("cmnt")
    public String cmnt;


    public static final Creator<SpecifyCmntDto> CREATOR = new Creator<SpecifyCmntDto>() {
        @Override
        public SpecifyCmntDto createFromParcel(Parcel source) {
            return new SpecifyCmntDto(source);
        }

        @Override
        public SpecifyCmntDto[] newArray(int size) {
            return new SpecifyCmntDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ordr);
        dest.writeString(this.cmnt);

    }

    /**
     * Reads ordr and then cmnt, matching the order in writeToParcel; reading them the other way
     * round would swap the two values.
     */
    protected SpecifyCmntDto(Parcel in) {
        this.ordr = in.readString();
        this.cmnt = in.readString();

    }
}
