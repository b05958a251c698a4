package jp.co.solnevan.shiftboard.dto.ws.invite;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for invite/issue.
 */
public class InviteIssueWsDto extends BaseWebServiceResponse {

    /**
     * Invite key.
     */
    @SerializedName("inviteKey")
    public String inviteKey;
}
