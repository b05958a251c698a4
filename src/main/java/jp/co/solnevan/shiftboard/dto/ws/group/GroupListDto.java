/*
 * Group list response carrying the total count, the count returned here and a display-all flag,
 * all as strings, plus the GroupDto entries themselves.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupListDto extends BaseWebServiceResponse
{
    /** 全件表示フラグ */
    @SerializedName("allDispF")
    public String allDispF;

    /** トータル件数 */
    @SerializedName("totalNum")
    public String totalNum;

    /** 取得件数 */
    @SerializedName("returnNum")
    public String returnNum;

    /** グループリスト */
    @SerializedName("groupList")
    public List<GroupDto> groupList;

}
