/*
 * Gson-mapped web service response that adds a group ID, a staff ID and a groupEntryFirstF flag,
 * all kept as strings, to the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class ShiftGroupAdd extends BaseWebServiceResponse {
    @SerializedName("groupId")
    public String groupId; //グループID
    @SerializedName("staffId")
    public String staffId; //メンバーID
    @SerializedName("groupEntryFirstF")
    public String groupEntryFirstF; //初回登録フラグ
}
