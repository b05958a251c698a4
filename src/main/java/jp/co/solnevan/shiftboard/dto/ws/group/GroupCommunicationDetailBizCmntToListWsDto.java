/*
 * Gson-mapped user entry of the TO list in a communication detail, holding ID, surname, given name
 * and image as strings.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

public class GroupCommunicationDetailBizCmntToListWsDto
{
	/**ユーザID*/
	@SerializedName("sftUserId")
	public String sftUserId;

	/**姓*/
	@SerializedName("lastNm")
	public String lastNm;

	/**名*/
	@SerializedName("firstNm")
	public String firstNm;

	/**ユーザイメージ*/
	@SerializedName("userImg")
	public String userImg;
}
