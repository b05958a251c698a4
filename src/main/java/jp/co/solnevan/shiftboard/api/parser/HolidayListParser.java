/*
 * Parses a response into a HolidayListDto with a per-call JsonDecoder and remembers the decoder's
 * errorCode for the next getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.common.HolidayListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public final class HolidayListParser implements BaseApiTask.Parser<HolidayListDto> {
	private int mErrorCode;
	@Override
	public HolidayListDto parse(String response) {
		JsonDecoder<HolidayListDto> jsonDecoder = new JsonDecoder<HolidayListDto>();
		HolidayListDto dto = jsonDecoder.fromJson(response, HolidayListDto.class);
		// Each parse overwrites the previous code.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

}
