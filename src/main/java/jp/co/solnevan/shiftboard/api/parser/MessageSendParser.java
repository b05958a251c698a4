/*
 * Reads a response string into a MessageSendWsDto using a new JsonDecoder and keeps its error
 * code, which getErrorCode hands back.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.message.MessageSendWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class MessageSendParser implements BaseApiTask.Parser<MessageSendWsDto> {
	private int mErrorCode;

	@Override
	public MessageSendWsDto parse(String response) {
		JsonDecoder<MessageSendWsDto> jsonDecoder = new JsonDecoder<MessageSendWsDto>();
		MessageSendWsDto dto = jsonDecoder.fromJson(response, MessageSendWsDto.class);
		// Replaced on every parse call.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
