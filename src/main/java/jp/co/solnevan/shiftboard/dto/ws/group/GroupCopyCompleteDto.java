/*
 * Response to a group copy that carries the copied shift count as a string, alongside the base
 * response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupCopyCompleteDto extends BaseWebServiceResponse
{
    /** コピーしたシフトの件数 */
    @SerializedName("copiedShiftNum")
    public String copiedShiftNum;
}
