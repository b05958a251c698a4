package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder for the SerializedName values kindCd and text; not Parcelable.
 */
public class AwardParamDto {
    @SerializedName("kindCd")
    public String kindCd;
    @SerializedName("text")
    public String text;
}
