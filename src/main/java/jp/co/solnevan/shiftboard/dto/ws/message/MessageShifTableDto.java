package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

/**
 * Dto for shift table.
 */
public class MessageShifTableDto {
	@b_2("id")
	public String id;
	@b_2("text")
	public String text;
	@b_2("period")
	public Period period;

	/**
	 * Same fields as MessageRemindDto.Period, but a separate type that cannot stand in for it.
	 */
	public class Period {
		@b_2("start")
		public long start;
		@b_2("end")
		public long end;
		@b_2("text")
		public String text;
	}

}
