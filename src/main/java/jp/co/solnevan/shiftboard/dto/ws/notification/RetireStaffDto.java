package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

/**
 * class for RetireStaff.
 */
public class RetireStaffDto {
    /**
     * Release date.
     */
    @SerializedName("releaseDate")
    public String releaseDate;
    /**
     * SbDel flag.
     */
    @SerializedName("sbDelFlg")
    public String sbDelFlg;
    /**
     * Copied flag.
     */
    @SerializedName("copiedFlg")
    public String copiedFlg;
    /**
     * Retired staff id.
     */
    @SerializedName("retiredStaffId")
    public String retiredStaffId;
    /**
     * Retired flag.
     */
    @SerializedName("retiredFlg")
    public String retiredFlg;
}
