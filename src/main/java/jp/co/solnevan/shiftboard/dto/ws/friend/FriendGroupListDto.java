/*
 * One group entry inside an account: group id, group name and shop name, all strings read from
 * JSON.
 */
package jp.co.solnevan.shiftboard.dto.ws.friend;

import com.google.gson.annotations.SerializedName;

public class FriendGroupListDto {

	@SerializedName("groupId")
	public String groupId;
	@SerializedName("groupNm")
	public String groupNm;
	@SerializedName("shopNm")
	public String shopNm;

}
