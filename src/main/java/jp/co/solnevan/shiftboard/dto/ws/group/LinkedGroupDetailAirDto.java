package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * 連携グループ詳細情報DTO
 */
public class LinkedGroupDetailAirDto extends BaseWebServiceResponse {
    //連携グループ ID
    @b_2("groupId")
    public String groupId;
    //連携グループ 名
    @b_2("shopNm")
    public String shopNm;
    //リンク区分
    @b_2("linkFg")
    public String linkFg;
    //店番
    @b_2("airStoreNo")
    public String airStoreNo;
}
