package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeTabUnreadCntWsDto extends BaseWebServiceResponse {

    /**
     * The unread counts are strings, not ints, so parse them before arithmetic or comparison.
     */
    @b_2("unreadNum")
    public String unreadNum;
    @b_2("messageUnreadNum")
    public String messageUnreadNum;
    @b_2("shopLinkStatus")
    public String shopLinkStatus;
    @b_2("shopLinkCancelledStatus")
    public String shopLinkCancelledStatus;
}
