package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

/**
 * Dto for message time.
 */
public class MessageTimeDto {
	/**
	 * These are primitive longs, so they stay 0 when never set and are never null.
	 */
	@b_2("start")
	public long start;
	@b_2("end")
	public long end;
	@b_2("type")
	public String type;
	@b_2("text")
	public String text;
}
