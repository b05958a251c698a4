/*
 * Notification tab list response: total and returned counts, both strings, an all-display flag,
 * and the NoticeTabInfoEntryWsDto entries.
 */
package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeTabInfoListWsDto extends BaseWebServiceResponse {

    @SerializedName("totalNum")
    public String totalNum;
    @SerializedName("returnNum")
    public String returnNum;
    @SerializedName("allDispF")
    public String allDispF;
    @SerializedName("tabInfoList")
    public List<NoticeTabInfoEntryWsDto> tabInfoList;
}
