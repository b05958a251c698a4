/*
 * Decodes the privacy policy response into a PrivacyPolicyDto through JsonDecoder and keeps the
 * decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.account.PrivacyPolicyDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * プライバシーポリシーのレスポンスパーサークラス
 *
 */
public class PrivacyPolicyParser implements Parser<PrivacyPolicyDto> {

	private int errorCode;

	@Override
	public PrivacyPolicyDto parse(String response) {
		JsonDecoder<PrivacyPolicyDto> decoder = new JsonDecoder<PrivacyPolicyDto>();
		PrivacyPolicyDto ret = decoder.fromJson(response, PrivacyPolicyDto.class);
		errorCode = decoder.errorCode;
		// This is null when decoding produced no object; getErrorCode says why.
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
