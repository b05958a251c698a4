/*
 * Turns a response into a SendLoginDto with a per-call JsonDecoder and stores the decoder's error
 * code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.login.SendLoginDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class SendLoginParser implements BaseApiTask.Parser<SendLoginDto> {
	private int mErrorCode;
	@Override
	public SendLoginDto parse(String response) {
		JsonDecoder<SendLoginDto> jsonDecoder = new JsonDecoder<SendLoginDto>();
		SendLoginDto dto = jsonDecoder.fromJson(response, SendLoginDto.class);
		// Set after decoding, so check it once parse returns.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

}
