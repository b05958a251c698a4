/*
 * Parses an API response string into a ConfirmedDayOffDetailDto with a new JsonDecoder per call,
 * and keeps the decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ConfirmedDayOffDetailDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class ConfirmedDayOffDetailParser implements BaseApiTask.Parser<ConfirmedDayOffDetailDto>{
	private int mErrorCode;
	@Override
	public ConfirmedDayOffDetailDto parse(String response) {
		JsonDecoder<ConfirmedDayOffDetailDto> jsonDecoder = new JsonDecoder<ConfirmedDayOffDetailDto>();
		ConfirmedDayOffDetailDto dto = jsonDecoder.fromJson(response, ConfirmedDayOffDetailDto.class);
		// Overwritten by each parse; getErrorCode reads 0 before any parse.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
