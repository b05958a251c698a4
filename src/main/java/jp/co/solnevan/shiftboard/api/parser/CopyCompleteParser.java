/*
 * Decodes a response string into a CopyCompleteDto using a JsonDecoder made for each call, then
 * stores the decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.notification.CopyCompleteDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class CopyCompleteParser implements BaseApiTask.Parser<CopyCompleteDto> {
	private int mErrorCode;
	@Override
	public CopyCompleteDto parse(String response) {
		JsonDecoder<CopyCompleteDto> jsonDecoder = new JsonDecoder<CopyCompleteDto>();
		CopyCompleteDto dto = jsonDecoder.fromJson(response, CopyCompleteDto.class);
		// Replaced by every parse; 0 until the first one.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
