package jp.co.solnevan.shiftboard.dto.ws.invite;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for invite/issue.
 */
public class InviteIssueWsDto extends BaseWebServiceResponse {

    /**
     * Invite key.
     */
    @b_2("inviteKey")
    public String inviteKey;
}
