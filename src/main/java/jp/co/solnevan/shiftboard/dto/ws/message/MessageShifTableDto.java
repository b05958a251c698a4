/*
 * Shift table referenced by a message: its id, display text and a period whose start and end are
 * longs with their own text.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

/**
 * Dto for shift table.
 */
public class MessageShifTableDto {
	@SerializedName("id")
	public String id;
	@SerializedName("text")
	public String text;
	@SerializedName("period")
	public Period period;

	public class Period {
		@SerializedName("start")
		public long start;
		@SerializedName("end")
		public long end;
		@SerializedName("text")
		public String text;
	}

}
