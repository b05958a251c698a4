/*
 * Parses the room list response into a RoomListWsDto with JsonDecoder and keeps the decoder's
 * error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.message.RoomListWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class RoomListParser implements Parser<RoomListWsDto> {

	private int errorCode;

	@Override
	public RoomListWsDto parse(String response) {
		JsonDecoder<RoomListWsDto> decoder = new JsonDecoder<>();
		RoomListWsDto ret = decoder.fromJson(response, RoomListWsDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
