package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Result of a group copy. The shift count comes back as a string.
 */
public class GroupCopyCompleteDto extends BaseWebServiceResponse
{
    /** コピーしたシフトの件数 */
    @b_2("copiedShiftNum")
    public String copiedShiftNum;
}
