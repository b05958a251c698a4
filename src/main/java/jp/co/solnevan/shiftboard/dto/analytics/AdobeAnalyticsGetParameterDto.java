/*
 * Holds analytics parameters as a string-keyed map that can be put into an Intent or Bundle.
 * writeToParcel writes the map, and CREATOR restores it through the private Parcel constructor.
 */
package jp.co.solnevan.shiftboard.dto.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Analyticsの引数用DTO
 */
public class AdobeAnalyticsGetParameterDto implements Parcelable {

    /**
     * The public constructor leaves this map empty. After unparcelling it is the map read back, so
     * entries put before writing are present again.
     */
    public HashMap<String, Object> params;

    public AdobeAnalyticsGetParameterDto() {
        params = new HashMap<>();
    }

    public static final Creator<AdobeAnalyticsGetParameterDto> CREATOR = new Creator<AdobeAnalyticsGetParameterDto>() {
        @Override
        public AdobeAnalyticsGetParameterDto createFromParcel(Parcel in) {
            return new AdobeAnalyticsGetParameterDto(in);
        }

        @Override
        public AdobeAnalyticsGetParameterDto[] newArray(int size) {
            return new AdobeAnalyticsGetParameterDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.params);
    }

    private AdobeAnalyticsGetParameterDto(Parcel in) {
        // writeToParcel writes only this map, so it is the only value read here for this object.
        this.params = in.readHashMap(Object.class.getClassLoader());
    }
}
