/*
 * Response for one group's detail, holding the group itself and the invite user's information,
 * both filled by Gson from nested JSON objects.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupDetailDto extends BaseWebServiceResponse
{
    @SerializedName("group")
    public GroupDto group;

    @SerializedName("inviteUserInfo")
    public InviteUserInfo inviteUserInfo;

    /**
     * Inner, non-static class holding the invite user's ID, names, account ID and two image
     * strings.
     */
    public class InviteUserInfo
    {
        @SerializedName("sftUserId")
        public String sftUserId;
        @SerializedName("firstNm")
        public String firstNm;
        @SerializedName("lastNm")
        public String lastNm;
        @SerializedName("accountId")
        public String accountId;
        @SerializedName("snsAccountImg")
        public String snsAccountImg;
        @SerializedName("snsAccountCoverImg")
        public String snsAccountCoverImg;
    }
}
