package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * class for NoticeDenial.
 */
public final class NoticeDenialDto extends BaseWebServiceResponse {
    /**
     * Retire staff.
     */
    @b_2("retireStaff")
    public RetireStaffDto retireStaff;
    /**
     * Group id.
     */
    @b_2("groupId")
    public String groupId;
    /**
     * Shop name.
     */
    @b_2("shopNm")
    public String shopNm;
    /**
     * Notice kind.
     */
    @b_2("noticeKind")
    public String noticeKind;
    /**
     * Notice date.
     */
    @b_2("noticeDate")
    public String noticeDate;
    /**
     * Account app.
     */
    @b_2("accountApp")
    public AccountAppDto accountApp;
    /**
     * Read flag.
     */
    @b_2("readFlg")
    public String readFlg;
}
