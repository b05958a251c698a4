/*
 * One shift listed in a message: group, date, staff, status, work time and any operation performed
 * on it.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

/**
 * Dto for shift.
 */
public class MessageShiftDto {
	@SerializedName("id")
	public String id;
	@SerializedName("groupId")
	public String groupId;
	@SerializedName("date")
	public String date;
	@SerializedName("staffId")
	public String staffId;
	@SerializedName("status")
	public String status;
	@SerializedName("workTime")
	public MessageTimeDto workTime;
	@SerializedName("operation")
	public MessageOperationDto operation;
}
