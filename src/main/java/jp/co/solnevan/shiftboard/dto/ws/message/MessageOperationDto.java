/*
 * Operation attached to a message or shift: who performed it, its type and status, the shift it
 * touches and that shift's status, and when it happened.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

public class MessageOperationDto {

    @SerializedName("id")
    public String id;

    @SerializedName("operatedBy")
    public MessageStaffDto operatedBy;

    @SerializedName("type")
    public String type;

    @SerializedName("status")
    public String status;

    @SerializedName("shiftId")
    public String shiftId;

    @SerializedName("shiftStatus")
    public String shiftStatus;

    @SerializedName("after")
    public After after;

    @SerializedName("before")
    public Before before;

    @SerializedName("time")
    public MessageDto.TimeStamp time;

    @SerializedName("text")
    public String text;

    /**
     * After and Before have the same shape, holding the staff and work time after and before the
     * change. Either part stays null when the JSON omits it.
     */
    public static class After {

        @SerializedName("staff")
        public MessageStaffDto staff;

        @SerializedName("workTime")
        public MessageTimeDto workTime;
    }

    public static class Before {

        @SerializedName("staff")
        public MessageStaffDto staff;

        @SerializedName("workTime")
        public MessageTimeDto workTime;
    }
}
