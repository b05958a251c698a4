package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

/**
 * Dto for reminder message.
 */
public class MessageRemindDto {
	@b_2("deadline")
	public Deadline deadline;
	@b_2("period")
	public Period period;

	/**
	 * Inner, not static, so each Deadline needs an enclosing MessageRemindDto instance.
	 */
	public class Deadline {
		@b_2("date")
		public String date;
		@b_2("text")
		public String text;
	}

	public class Period {
		@b_2("start")
		public long start;
		@b_2("end")
		public long end;
		@b_2("text")
		public String text;
	}
}
