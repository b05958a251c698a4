/*
 * Member list for one room's group: group id, shop name, whether managers are included, the
 * manager's last-read time and one Staff entry per member.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Dto class for Room Staff.
 */

public class RoomMemberListWsDto extends BaseWebServiceResponse {

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("includeManagerFlg")
    public String includeManagerFlg;

    @SerializedName("mngLastReadMsgTimestamp")
    public String mngLastReadMsgTimestamp;

    @SerializedName("shopNm")
    public String shopNm;

    @SerializedName("staffList")
    public List<Staff> staffList;

    /**
     * Staff here carries split first and last names and a string last-read time. MessageStaffDto
     * instead has a single name and a Timestamp object.
     */
    public class Staff {

        @SerializedName("staffId")
        public String staffId;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("userImg")
        public String userImg;

        @SerializedName("lastReadMsgTimestamp")
        public String lastReadMsgTimestamp;
    }
}
