/*
 * Parses a response into an UpdatePrefShiftDto through a new JsonDecoder, keeping the decoder's
 * error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdatePrefShiftDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public final class UpdatePrefShiftParser implements BaseApiTask.Parser<UpdatePrefShiftDto> {
	private int mErrorCode;
	@Override
	public UpdatePrefShiftDto parse(String response) {
		JsonDecoder<UpdatePrefShiftDto> jsonDecoder = new JsonDecoder<UpdatePrefShiftDto>();
		UpdatePrefShiftDto dto = jsonDecoder.fromJson(response, UpdatePrefShiftDto.class);
		// Only the latest parse's code is kept; 0 until parse runs.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

}
