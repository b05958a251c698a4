package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Paged group list. totalNum counts all groups and returnNum counts those in groupList; both are
 * strings.
 */
public class GroupListDto extends BaseWebServiceResponse
{
    /** 全件表示フラグ */
    @b_2("allDispF")
    public String allDispF;

    /** トータル件数 */
    @b_2("totalNum")
    public String totalNum;

    /** 取得件数 */
    @b_2("returnNum")
    public String returnNum;

    /** グループリスト */
    @b_2("groupList")
    public List<GroupDto> groupList;

}
