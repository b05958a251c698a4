/*
 * Decodes the individual schedule list response into a ScheduleIndividualListDto through
 * JsonDecoder. It stores the decoder's error code until the next parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleIndividualListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class ScheduleIndividualListParser implements Parser<ScheduleIndividualListDto> {

	private int errorCode;

	@Override
	public ScheduleIndividualListDto parse(String response) {
		JsonDecoder<ScheduleIndividualListDto> decoder = new JsonDecoder<ScheduleIndividualListDto>();
		final ScheduleIndividualListDto ret = decoder.fromJson(response, ScheduleIndividualListDto.class);
		errorCode = decoder.errorCode;
		// This may be null; getErrorCode separates empty input (10) from a decode error (-104).
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
