package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Response to adding a group. Every field, including the flag, is a string.
 */
public class ShiftGroupAdd extends BaseWebServiceResponse {
    @b_2("groupId")
    public String groupId; //グループID
    @b_2("staffId")
    public String staffId; //メンバーID
    @b_2("groupEntryFirstF")
    public String groupEntryFirstF; //初回登録フラグ
}
