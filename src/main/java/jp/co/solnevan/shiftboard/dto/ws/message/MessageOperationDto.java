package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

public class MessageOperationDto {

    @b_2("id")
    public String id;

    @b_2("operatedBy")
    public MessageStaffDto operatedBy;

    @b_2("type")
    public String type;

    @b_2("status")
    public String status;

    @b_2("shiftId")
    public String shiftId;

    @b_2("shiftStatus")
    public String shiftStatus;

    /**
     * After and Before have identical fields but are separate types, so one parameter type cannot
     * take both.
     */
    @b_2("after")
    public After after;

    @b_2("before")
    public Before before;

    /**
     * Reuses MessageDto.TimeStamp rather than declaring its own type.
     */
    @b_2("time")
    public MessageDto.TimeStamp time;

    @b_2("text")
    public String text;

    public static class After {

        @b_2("staff")
        public MessageStaffDto staff;

        @b_2("workTime")
        public MessageTimeDto workTime;
    }

    public static class Before {

        @b_2("staff")
        public MessageStaffDto staff;

        @b_2("workTime")
        public MessageTimeDto workTime;
    }
}
