/*
 * Decodes a response into a LinkedTutorialDto through a new JsonDecoder, keeping that decoder's
 * error code to be read with getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.account.LinkedTutorialDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class LinkedTutorialParser implements BaseApiTask.Parser<LinkedTutorialDto>{

	private int mErrorCode;
	@Override
	public LinkedTutorialDto parse(String response) {
		JsonDecoder<LinkedTutorialDto> jsonDecoder = new JsonDecoder<LinkedTutorialDto>();
		LinkedTutorialDto dto = jsonDecoder.fromJson(response, LinkedTutorialDto.class);
		// Overwritten per call; the int default 0 applies before the first parse.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
