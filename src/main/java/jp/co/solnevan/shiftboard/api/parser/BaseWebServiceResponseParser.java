/*
 * Decodes a response into BaseWebServiceResponse with JsonDecoder. Gson fills only the fields that
 * type declares, and the decoder's error code is kept for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class BaseWebServiceResponseParser implements Parser<BaseWebServiceResponse> {
	private int errorCode;

	@Override
	public BaseWebServiceResponse parse(String response) {
		JsonDecoder<BaseWebServiceResponse> decoder = new JsonDecoder<BaseWebServiceResponse>();
		final BaseWebServiceResponse ret = decoder.fromJson(response, BaseWebServiceResponse.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
