/*
 * Decodes a response into the shared ResponseDto type through JsonDecoder and exposes the
 * decoder's error code through getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * APIの共通レスポンスパーサークラス
 *
 */
public class ResponseDtoParser implements Parser<ResponseDto> {

	private int errorCode;

	@Override
	public ResponseDto parse(String response) {
		JsonDecoder<ResponseDto> decoder = new JsonDecoder<ResponseDto>();
		ResponseDto ret = decoder.fromJson(response, ResponseDto.class);	
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

}
