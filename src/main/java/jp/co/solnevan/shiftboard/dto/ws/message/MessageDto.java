/*
 * One chat message as Gson reads it, with optional shifts, reminder, room and shift table beside
 * its text and time. The sender can arrive under two JSON keys, so both sit in private fields and
 * are read only through getSentBy.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Dto class for messages.
 */
public class MessageDto {
	@SerializedName("operation")
	public MessageOperationDto operation;
	@SerializedName("id")
	public String id;
	@SerializedName("time")
	public TimeStamp time;
	@SerializedName("sentBy")
	private MessageStaffDto sentBy;
	@SerializedName("type")
	public String type;
	@SerializedName("text")
	public String text;
	@SerializedName("shifts")
	public List<MessageShiftDto> shifts;
	@SerializedName("remind")
	public MessageRemindDto remind;
	@SerializedName("room")
	public MessageRoomDto room;
	@SerializedName("shiftTable")
	public MessageShifTableDto shifTable;
	/** from is used by getSentBy when sentBy is not set.
	 *  Only the name of json key is different.
     */
	@SerializedName("from")
	private MessageStaffDto from;

	public MessageStaffDto getSentBy() {
		return sentBy == null ? from : sentBy;
	}

	/**
	 * A non-null staff stored here hides from in getSentBy. Storing null lets from show through
	 * again.
	 */
	public void setSentBy(MessageStaffDto sentBy) {
		this.sentBy = sentBy;
	}

	public static class TimeStamp {
		@SerializedName("unixTimestamp")
		public long unixTimestamp;
		@SerializedName("text")
		public String text;
	}
}
