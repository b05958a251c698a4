/*
 * Parses a response into a MessageListWsDto with a JsonDecoder built per call, and records the
 * decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.message.MessageListWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class MessageListParser implements BaseApiTask.Parser<MessageListWsDto> {
	private int mErrorCode;

	@Override
	public MessageListWsDto parse(String response) {
		final JsonDecoder<MessageListWsDto> jsonDecoder = new JsonDecoder<MessageListWsDto>();
		final MessageListWsDto dto = jsonDecoder.fromJson(response, MessageListWsDto.class);
		// Holds only the most recent parse's code.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
