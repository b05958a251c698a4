package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import java.util.ArrayList;

/**
 * Dto for room.
 */
public class MessageRoomDto {
	@b_2("id")
	public String id;
	@b_2("name")
	public String name;
	@b_2("type")
	public String type;
	@b_2("shopNm")
	public String shopNm;
	@b_2("members")
	public ArrayList<MessageStaffDto> members;
	@b_2("unreadCount")
	public int unreadCount;
	/**
	 * Its own Timestamp type, separate from MessageDto.TimeStamp and MessageStaffDto.Timestamp
	 * despite equal fields; values do not convert between them.
	 */
	@b_2("lastMsgTimestamp")
	public Timestamp lastMsgTimestamp;
	@b_2("lastMessage")
	public String lastMessage;
	@b_2("requestCount")
	public int requestCount;
	@b_2("privacyStatus")
	public String privacyStatus;
	@b_2("groupId")
	public String groupId;
	@b_2("groupType")
	public String groupType;

	public class Timestamp {
		@b_2("unixTimestamp")
		public long unixTimestamp;
		@b_2("text")
		public String text;
	}

}
