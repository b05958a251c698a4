/*
 * Response listing a linked group's staff, with group ID, shop name and StaffListDto entries from
 * the schedule package, on top of the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.schedule.StaffListDto;

public class GroupLinkedGroupMemListDto extends BaseWebServiceResponse
{

    /** グループID */
    @SerializedName("groupId")
    public String groupId;

    /** 店舗名 */
    @SerializedName("shopNm")
    public String shopNm;

    /** スタッフ */
    @SerializedName("staffs")
    public List<StaffListDto> staffs;

}
