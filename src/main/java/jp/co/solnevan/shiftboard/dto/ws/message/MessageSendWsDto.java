/*
 * Response for sending a message, returning the message in the same MessageDto shape used by list
 * entries.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class MessageSendWsDto extends BaseWebServiceResponse {
    @SerializedName("message")
    public MessageDto message;
}
