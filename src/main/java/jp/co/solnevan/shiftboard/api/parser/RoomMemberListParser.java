/*
 * Decodes the RoomMemberList response into a RoomMemberListWsDto through JsonDecoder and stores
 * the decoder's code so getErrorCode can report it.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.message.RoomMemberListWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class RoomMemberListParser implements Parser<RoomMemberListWsDto> {

		private int errorCode;

		@Override
		public RoomMemberListWsDto parse(String response) {
			JsonDecoder<RoomMemberListWsDto> decoder = new JsonDecoder<>();
			RoomMemberListWsDto ret = decoder.fromJson(response, RoomMemberListWsDto.class);
			// Copying this resets any code from an earlier call.
			errorCode = decoder.errorCode;
			return ret;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}
	}
