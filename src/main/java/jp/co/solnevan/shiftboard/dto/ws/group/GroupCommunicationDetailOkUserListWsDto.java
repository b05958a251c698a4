package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

/**
 * User in a communication detail's OK list. Its fields are the same as the addressee DTO's.
 */
public class GroupCommunicationDetailOkUserListWsDto
{
	/**ユーザID*/
	@b_2("sftUserId")
	public String sftUserId;

	/**姓*/
	@b_2("lastNm")
	public String lastNm;

	/**名*/
	@b_2("firstNm")
	public String firstNm;

	/**ユーザイメージ*/
	@b_2("userImg")
	public String userImg;
}
