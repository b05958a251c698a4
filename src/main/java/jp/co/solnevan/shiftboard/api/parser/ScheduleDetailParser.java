/*
 * Parses the schedule detail response into a ScheduleDetailDto with JsonDecoder and copies the
 * decoder's result code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDetailDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class ScheduleDetailParser implements Parser<ScheduleDetailDto> {

	private int errorCode;

	@Override
	public ScheduleDetailDto parse(String response) {
		JsonDecoder<ScheduleDetailDto> decoder = new JsonDecoder<ScheduleDetailDto>();
		final ScheduleDetailDto ret = decoder.fromJson(response, ScheduleDetailDto.class);
		// The code must be read from the same decoder that ran fromJson.
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
