package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * class for NoticeDenial.
 */
public final class NoticeDenialDto extends BaseWebServiceResponse {
    /**
     * Retire staff.
     */
    @SerializedName("retireStaff")
    public RetireStaffDto retireStaff;
    /**
     * Group id.
     */
    @SerializedName("groupId")
    public String groupId;
    /**
     * Shop name.
     */
    @SerializedName("shopNm")
    public String shopNm;
    /**
     * Notice kind.
     */
    @SerializedName("noticeKind")
    public String noticeKind;
    /**
     * Notice date.
     */
    @SerializedName("noticeDate")
    public String noticeDate;
    /**
     * Account app.
     */
    @SerializedName("accountApp")
    public AccountAppDto accountApp;
    /**
     * Read flag.
     */
    @SerializedName("readFlg")
    public String readFlg;
}
