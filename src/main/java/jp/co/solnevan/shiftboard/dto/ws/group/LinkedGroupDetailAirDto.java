package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * 連携グループ詳細情報DTO
 */
public class LinkedGroupDetailAirDto extends BaseWebServiceResponse {
    //連携グループ ID
    @SerializedName("groupId")
    public String groupId;
    //連携グループ 名
    @SerializedName("shopNm")
    public String shopNm;
    //リンク区分
    @SerializedName("linkFg")
    public String linkFg;
    //店番
    @SerializedName("airStoreNo")
    public String airStoreNo;
}
