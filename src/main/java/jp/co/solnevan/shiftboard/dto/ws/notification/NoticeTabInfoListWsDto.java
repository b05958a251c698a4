package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeTabInfoListWsDto extends BaseWebServiceResponse {

    /**
     * totalNum and returnNum are strings, so parse them before comparing them.
     */
    @b_2("totalNum")
    public String totalNum;
    @b_2("returnNum")
    public String returnNum;
    @b_2("allDispF")
    public String allDispF;
    @b_2("tabInfoList")
    public List<NoticeTabInfoEntryWsDto> tabInfoList;
}
