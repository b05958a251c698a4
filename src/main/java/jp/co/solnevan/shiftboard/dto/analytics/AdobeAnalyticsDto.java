/*
 * Carries a map of analytics parameters between Android components by flattening it into a Parcel.
 * writeToParcel writes the map, and CREATOR rebuilds the object through the private Parcel
 * constructor.
 */
package jp.co.solnevan.shiftboard.dto.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Analyticsの引数用DTO
 */
public class AdobeAnalyticsDto implements Parcelable {

    /**
     * Keys are strings. Each value must be a type that Parcel.writeMap can marshal, or writing
     * this object fails.
     */
    public HashMap<String, Object> params;

    public AdobeAnalyticsDto() {
        params = new HashMap<>();
    }

    public static final Creator<AdobeAnalyticsDto> CREATOR = new Creator<AdobeAnalyticsDto>() {
        @Override
        public AdobeAnalyticsDto createFromParcel(Parcel in) {
            return new AdobeAnalyticsDto(in);
        }

        @Override
        public AdobeAnalyticsDto[] newArray(int size) {
            return new AdobeAnalyticsDto[size];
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

    private AdobeAnalyticsDto(Parcel in) {
        this.params = in.readHashMap(Object.class.getClassLoader());
    }
}
