/*
 * Work-time range with start and end as longs, plus a type and display text, shared by shifts and
 * operations.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

/**
 * Dto for message time.
 */
public class MessageTimeDto {
	@SerializedName("start")
	public long start;
	@SerializedName("end")
	public long end;
	@SerializedName("type")
	public String type;
	@SerializedName("text")
	public String text;
}
