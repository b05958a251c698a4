package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

/**
 * class for AccountApp.
 */
public final class AccountAppDto {
    /**
     * Full name.
     */
    @SerializedName("fullName")
    public String fullName;
    /**
     * Tel no.
     */
    @SerializedName("telNo")
    public String telNo;
    /**
     * Apply date.
     */
    @SerializedName("applyDate")
    public String applyDate;
}
