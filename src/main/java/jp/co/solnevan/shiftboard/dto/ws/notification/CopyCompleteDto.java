package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * class for CopyComplete.
 */
public class CopyCompleteDto extends BaseWebServiceResponse {
    /**
     * Copied shift no.
     */
    @SerializedName("copiedShiftNum")
    public String copiedShiftNum;
    /**
     * Shop name.
     */
    @SerializedName("shopNm")
    public String shopNm;
    /**
     * Group id.
     */
    @SerializedName("groupId")
    public String groupId;
    /**
     * NoticeKind.
     */
    @SerializedName("noticeKind")
    public String noticeKind;
    /**
     * Notice date.
     */
    @SerializedName("noticeDate")
    public String noticeDate;
    /**
     * Read flag.
     */
    @SerializedName("readFlg")
    public String readFlg;
}
