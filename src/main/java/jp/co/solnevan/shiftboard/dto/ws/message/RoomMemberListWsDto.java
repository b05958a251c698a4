package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for Room Staff.
 */

public class RoomMemberListWsDto extends BaseWebServiceResponse {

    @b_2("groupId")
    public String groupId;

    @b_2("includeManagerFlg")
    public String includeManagerFlg;

    /**
     * Kept as a plain string here, while MessageStaffDto holds its read timestamp as a Timestamp
     * object.
     */
    @b_2("mngLastReadMsgTimestamp")
    public String mngLastReadMsgTimestamp;

    @b_2("shopNm")
    public String shopNm;

    @b_2("staffList")
    public List<Staff> staffList;

    /**
     * Inner, not static, so each Staff needs an enclosing RoomMemberListWsDto instance.
     */
    public class Staff {

        @b_2("staffId")
        public String staffId;

        @b_2("lastName")
        public String lastName;

        @b_2("firstName")
        public String firstName;

        @b_2("nickname")
        public String nickname;

        @b_2("userImg")
        public String userImg;

        @b_2("lastReadMsgTimestamp")
        public String lastReadMsgTimestamp;
    }
}
