/*
 * Gson-mapped comment in a communication detail, holding the comment ID and text, the author's ID,
 * name parts and image, and its update and creation dates, all kept as unparsed strings.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

public class GroupCommunicationDetailCommentListWsDto
{
	/**コメントID*/
	@SerializedName("cmntId")
	public String  cmntId;

	/**コメント*/
	@SerializedName("cmnt")
	public String  cmnt;

	/**ユーザID*/
	@SerializedName("sftUserId")
	public String  sftUserId;

	/**姓*/
	@SerializedName("lastNm")
	public String  lastNm;

	/**名*/
	@SerializedName("firstNm")
	public String  firstNm;

	/**ユーザイメージ*/
	@SerializedName("userImg")
	public String  userImg;

	/**コメント更新日時*/
	@SerializedName("preUpdtDtLong")
	public String  preUpdtDtLong;

	/**コメント作成日時*/
	@SerializedName("crtDt")
	public String  crtDt;
}
