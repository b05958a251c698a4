/*
 * Unread-count response for the notice tab: unread notices, unread messages and the shop link and
 * link-cancelled statuses, all strings beside the base fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeTabUnreadCntWsDto extends BaseWebServiceResponse {

    @SerializedName("unreadNum")
    public String unreadNum;
    @SerializedName("messageUnreadNum")
    public String messageUnreadNum;
    @SerializedName("shopLinkStatus")
    public String shopLinkStatus;
    @SerializedName("shopLinkCancelledStatus")
    public String shopLinkCancelledStatus;
}
