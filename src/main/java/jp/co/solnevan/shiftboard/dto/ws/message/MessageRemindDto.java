/*
 * Reminder attached to a message: a deadline and a period, each with display text beside its raw
 * values.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

/**
 * Dto for reminder message.
 */
public class MessageRemindDto {
	@SerializedName("deadline")
	public Deadline deadline;
	@SerializedName("period")
	public Period period;

	/**
	 * The deadline date stays a string, while Period bounds are longs.
	 */
	public class Deadline {
		@SerializedName("date")
		public String date;
		@SerializedName("text")
		public String text;
	}

	public class Period {
		@SerializedName("start")
		public long start;
		@SerializedName("end")
		public long end;
		@SerializedName("text")
		public String text;
	}
}
