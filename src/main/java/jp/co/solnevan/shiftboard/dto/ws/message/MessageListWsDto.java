package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * WS for message list.
 */
public class MessageListWsDto extends BaseWebServiceResponse {

    @b_2("myStaffId")
    public String myStaffId;

    @b_2("hasMoreMessage")
    public boolean hasMoreMessage;

    @b_2("messages")
    public List<MessageDto> messages;

    /**
     * Both counts are strings, not numbers, so parse them before doing arithmetic.
     */
    @b_2("unansweredCount")
    public String unansweredCount;

    @b_2("approvalPendingCount")
    public String approvalPendingCount;

    @b_2("changeStaffText")
    public String changeStaffText;
}
