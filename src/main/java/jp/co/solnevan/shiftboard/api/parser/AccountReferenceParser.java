/*
 * Parses the account-reference response string into an AccountReferenceDto with a one-use
 * JsonDecoder and keeps the decoder's error code on this parser.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.account.AccountReferenceDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * アカウント情報参照のレスポンスパーサークラス
 *
 */
public class AccountReferenceParser implements Parser<AccountReferenceDto> {

	/**
	 * Holds the result code of the last parse; it stays 0 until parse has run.
	 */
	private int errorCode;

	@Override
	public AccountReferenceDto parse(String response) {
		JsonDecoder<AccountReferenceDto> decoder = new JsonDecoder<AccountReferenceDto>();
		AccountReferenceDto ret = decoder.fromJson(response, AccountReferenceDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
