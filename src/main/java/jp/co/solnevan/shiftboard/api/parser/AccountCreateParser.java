/*
 * Parses the account-creation response string into an AccountCreateDto through JsonDecoder and
 * exposes the decoding result code through getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.account.AccountCreateDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * アカウント新規作成登録のレスポンスパーサークラス
 *
 */
public class AccountCreateParser implements Parser<AccountCreateDto> {

	private int errorCode;

	@Override
	public AccountCreateDto parse(String response) {
		JsonDecoder<AccountCreateDto> decoder = new JsonDecoder<AccountCreateDto>();
		// This is null when the text decoded to nothing (code 10) or could not be decoded (code
		// -104).
		AccountCreateDto ret = decoder.fromJson(response, AccountCreateDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
