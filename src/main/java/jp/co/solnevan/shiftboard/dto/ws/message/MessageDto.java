package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import java.util.List;

/**
 * Dto class for messages.
 */
public class MessageDto {
	@b_2("operation")
	public MessageOperationDto operation;
	@b_2("id")
	public String id;
	@b_2("time")
	public TimeStamp time;
	@b_2("sentBy")
	private MessageStaffDto sentBy;
	@b_2("type")
	public String type;
	@b_2("text")
	public String text;
	@b_2("shifts")
	public List<MessageShiftDto> shifts;
	@b_2("remind")
	public MessageRemindDto remind;
	@b_2("room")
	public MessageRoomDto room;
	@b_2("shiftTable")
	public MessageShifTableDto shifTable;
	/** from is used by getSentBy when sentBy is not set.
	 *  Only the name of json key is different.
     */
	@b_2("from")
	private MessageStaffDto from;

	/**
	 * Falls back to from only when sentBy is null. If both are present, sentBy wins, and if both
	 * are null the result is null.
	 */
	public MessageStaffDto getSentBy() {
		return sentBy == null ? from : sentBy;
	}

	/**
	 * Sets only sentBy, so passing null makes getSentBy show from again.
	 */
	public void setSentBy(MessageStaffDto sentBy) {
		this.sentBy = sentBy;
	}

	public static class TimeStamp {
		@b_2("unixTimestamp")
		public long unixTimestamp;
		@b_2("text")
		public String text;
	}
}
