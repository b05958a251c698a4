/*
 * Converts a response string to a LinkedGroupDetailAirDto via a fresh JsonDecoder, and copies the
 * decoder's error code into a field that getErrorCode reports.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.LinkedGroupDetailAirDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class LinkedGroupDetailAirParser implements BaseApiTask.Parser<LinkedGroupDetailAirDto> {
	private int mErrorCode;

	@Override
	public LinkedGroupDetailAirDto parse(String response) {
		final JsonDecoder<LinkedGroupDetailAirDto> jsonDecoder = new JsonDecoder<LinkedGroupDetailAirDto>();
		final LinkedGroupDetailAirDto dto = jsonDecoder.fromJson(response, LinkedGroupDetailAirDto.class);
		// Copied after fromJson so it belongs to this response; 0 before any parse.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

}
