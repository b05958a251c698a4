/*
 * Decodes the schedule record response into a ScheduleRecordWsDto with JsonDecoder and keeps the
 * decoder's error code on this parser.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRecordWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class ScheduleRecordParser implements Parser<ScheduleRecordWsDto> {

	private int errorCode;

	@Override
	public ScheduleRecordWsDto parse(String response) {
		JsonDecoder<ScheduleRecordWsDto> decoder = new JsonDecoder<ScheduleRecordWsDto>();
		final ScheduleRecordWsDto ret = decoder.fromJson(response, ScheduleRecordWsDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		// Reports the code from the latest parse call only.
		return errorCode;
	}
}
