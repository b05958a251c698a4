package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

/**
 * Addressee entry of a group communication detail, holding only ID, name and image.
 */
public class GroupCommunicationDetailBizCmntToListWsDto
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
