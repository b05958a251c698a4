/*
 * One chat room in a room list: its identity, type, shop name and members. It also holds the
 * unread and request counts, the last message and its time, the privacy status and the owning
 * group.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Dto for room.
 */
public class MessageRoomDto {
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("type")
	public String type;
	@SerializedName("shopNm")
	public String shopNm;
	@SerializedName("members")
	public ArrayList<MessageStaffDto> members;
	/**
	 * Unlike the string counts elsewhere in these responses, unreadCount and requestCount are ints
	 * and keep 0 when the key is absent.
	 */
	@SerializedName("unreadCount")
	public int unreadCount;
	@SerializedName("lastMsgTimestamp")
	public Timestamp lastMsgTimestamp;
	@SerializedName("lastMessage")
	public String lastMessage;
	@SerializedName("requestCount")
	public int requestCount;
	@SerializedName("privacyStatus")
	public String privacyStatus;
	@SerializedName("groupId")
	public String groupId;
	@SerializedName("groupType")
	public String groupType;

	public class Timestamp {
		@SerializedName("unixTimestamp")
		public long unixTimestamp;
		@SerializedName("text")
		public String text;
	}

}
