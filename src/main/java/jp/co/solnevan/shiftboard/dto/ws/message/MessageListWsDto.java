/*
 * Message-list response with the caller's staff id, a page of messages and a flag saying whether
 * more remain. It also carries two counters and a change-staff text.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * WS for message list.
 */
public class MessageListWsDto extends BaseWebServiceResponse {

    @SerializedName("myStaffId")
    public String myStaffId;

    @SerializedName("hasMoreMessage")
    public boolean hasMoreMessage;

    @SerializedName("messages")
    public List<MessageDto> messages;

    /**
     * Both counts come back as strings, so they must be parsed before any arithmetic.
     */
    @SerializedName("unansweredCount")
    public String unansweredCount;

    @SerializedName("approvalPendingCount")
    public String approvalPendingCount;

    @SerializedName("changeStaffText")
    public String changeStaffText;
}
