/*
 * Decodes a response into an UpdateLinkedShiftDto via a fresh JsonDecoder and saves the decoder's
 * errorCode so getErrorCode can report it after parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public final class UpdateLinkedShiftParser implements BaseApiTask.Parser<UpdateLinkedShiftDto>{
	private int mErrorCode;
	@Override
	public UpdateLinkedShiftDto parse(String response) {
		JsonDecoder<UpdateLinkedShiftDto> jsonDecoder = new JsonDecoder<UpdateLinkedShiftDto>();
		UpdateLinkedShiftDto dto = jsonDecoder.fromJson(response, UpdateLinkedShiftDto.class);
		// Each call replaces the saved code; 0 before any call.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

}
