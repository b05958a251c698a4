package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

/**
 * Dto for shift.
 */
public class MessageShiftDto {
	@b_2("id")
	public String id;
	@b_2("groupId")
	public String groupId;
	@b_2("date")
	public String date;
	@b_2("staffId")
	public String staffId;
	@b_2("status")
	public String status;
	/**
	 * The same MessageTimeDto that MessageOperationDto uses for its before and after work times.
	 */
	@b_2("workTime")
	public MessageTimeDto workTime;
	@b_2("operation")
	public MessageOperationDto operation;
}
