package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.schedule.StaffListDto;

/**
 * Staff of a linked group, reusing the schedule package's StaffListDto for each member.
 */
public class GroupLinkedGroupMemListDto extends BaseWebServiceResponse
{

    /** グループID */
    @b_2("groupId")
    public String groupId;

    /** 店舗名 */
    @b_2("shopNm")
    public String shopNm;

    /** スタッフ */
    @b_2("staffs")
    public List<StaffListDto> staffs;

}
