package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder for the SerializedName values kindCd and text; not Parcelable, but Serializable so
 * that ScheduleAwardOtherDto can write its list to a Parcel.
 */
public class AwardParamDto implements java.io.Serializable {
    @SerializedName("kindCd")
    public String kindCd;
    @SerializedName("text")
    public String text;
}
