/*
 * One account as Gson parses it from a web service response: its ids, its full and split names,
 * app invite and use flags stored as strings, the linked SNS account and its image, and its groups
 * as FriendGroupListDto entries.
 */
package jp.co.solnevan.shiftboard.dto.ws.friend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInfoListDto {

	@SerializedName("accountId")
	public String accountId;
	@SerializedName("sftUserId")
	public String sftUserId;
	@SerializedName("fullNm")
	public String fullNm;
	@SerializedName("lastNm")
	public String lastNm;
	@SerializedName("firstNm")
	public String firstNm;
	@SerializedName("appInviteStatus")
	public String appInviteStatus;
	@SerializedName("appUseStartF")
	public String appUseStartF;
	@SerializedName("appUseF")
	public String appUseF;
	@SerializedName("snsKind")
	public String snsKind;
	@SerializedName("snsAccountId")
	public String snsAccountId;
	@SerializedName("snsAccountImg")
	public String snsAccountImg;
	@SerializedName("groupList")
	public List<FriendGroupListDto> groupList;

}
