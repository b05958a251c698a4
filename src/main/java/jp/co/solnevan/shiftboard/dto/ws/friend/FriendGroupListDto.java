package jp.co.solnevan.shiftboard.dto.ws.friend;

import h.a.a.a.y.b_2;

/**
 * Group entry nested in AccountInfoListDto.groupList: id, group name, shop name.
 */
public class FriendGroupListDto {

	@b_2("groupId")
	public String groupId;
	@b_2("groupNm")
	public String groupNm;
	@b_2("shopNm")
	public String shopNm;

}
