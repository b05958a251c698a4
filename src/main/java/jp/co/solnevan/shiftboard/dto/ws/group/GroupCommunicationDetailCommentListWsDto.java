package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

/**
 * One comment of a group communication. Both dates arrive as strings and are not parsed here.
 */
public class GroupCommunicationDetailCommentListWsDto
{
	/**コメントID*/
	@b_2("cmntId")
	public String  cmntId;

	/**コメント*/
	@b_2("cmnt")
	public String  cmnt;

	/**ユーザID*/
	@b_2("sftUserId")
	public String  sftUserId;

	/**姓*/
	@b_2("lastNm")
	public String  lastNm;

	/**名*/
	@b_2("firstNm")
	public String  firstNm;

	/**ユーザイメージ*/
	@b_2("userImg")
	public String  userImg;

	/**コメント更新日時*/
	@b_2("preUpdtDtLong")
	public String  preUpdtDtLong;

	/**コメント作成日時*/
	@b_2("crtDt")
	public String  crtDt;
}
