package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * class for CopyComplete.
 */
public class CopyCompleteDto extends BaseWebServiceResponse {
    /**
     * Copied shift no.
     */
    @b_2("copiedShiftNum")
    public String copiedShiftNum;
    /**
     * Shop name.
     */
    @b_2("shopNm")
    public String shopNm;
    /**
     * Group id.
     */
    @b_2("groupId")
    public String groupId;
    /**
     * NoticeKind.
     */
    @b_2("noticeKind")
    public String noticeKind;
    /**
     * Notice date.
     */
    @b_2("noticeDate")
    public String noticeDate;
    /**
     * Read flag.
     */
    @b_2("readFlg")
    public String readFlg;
}
