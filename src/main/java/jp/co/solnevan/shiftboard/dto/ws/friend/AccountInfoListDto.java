package jp.co.solnevan.shiftboard.dto.ws.friend;

import h.a.a.a.y.b_2;

import java.util.List;

/**
 * Account entry; flags such as appUseF stay strings, and groupList holds FriendGroupListDto
 * entries.
 */
public class AccountInfoListDto {

	@b_2("accountId")
	public String accountId;
	@b_2("sftUserId")
	public String sftUserId;
	@b_2("fullNm")
	public String fullNm;
	@b_2("lastNm")
	public String lastNm;
	@b_2("firstNm")
	public String firstNm;
	@b_2("appInviteStatus")
	public String appInviteStatus;
	@b_2("appUseStartF")
	public String appUseStartF;
	@b_2("appUseF")
	public String appUseF;
	@b_2("snsKind")
	public String snsKind;
	@b_2("snsAccountId")
	public String snsAccountId;
	@b_2("snsAccountImg")
	public String snsAccountImg;
	@b_2("groupList")
	public List<FriendGroupListDto> groupList;

}
