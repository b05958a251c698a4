package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupDetailDto extends BaseWebServiceResponse
{
    @b_2("group")
    public GroupDto group;

    @b_2("inviteUserInfo")
    public InviteUserInfo inviteUserInfo;

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing GroupDetailDto.
     */
    public class InviteUserInfo
    {
        @b_2("sftUserId")
        public String sftUserId;
        @b_2("firstNm")
        public String firstNm;
        @b_2("lastNm")
        public String lastNm;
        @b_2("accountId")
        public String accountId;
        @b_2("snsAccountImg")
        public String snsAccountImg;
        @b_2("snsAccountCoverImg")
        public String snsAccountCoverImg;
    }
}
