package jp.co.solnevan.shiftboard.dto.ws.message;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class MessageSendWsDto extends BaseWebServiceResponse {
    /**
     * The single message returned, shaped like each entry in MessageListWsDto.messages.
     */
    @b_2("message")
    public MessageDto message;
}
