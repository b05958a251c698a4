/*
 * Decodes the goal list response into a GoalListDto through JsonDecoder and keeps the decoder's
 * error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.goal.GoalListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GoalListParser implements Parser<GoalListDto> {

	private int errorCode;

	@Override
	public GoalListDto parse(String response) {
		JsonDecoder<GoalListDto> decoder = new JsonDecoder<GoalListDto>();
		final GoalListDto ret = decoder.fromJson(response, GoalListDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		// A value of 0 means an object was decoded.
		return errorCode;
	}
}
