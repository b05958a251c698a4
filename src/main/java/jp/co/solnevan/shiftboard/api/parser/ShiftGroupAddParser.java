/*
 * Decodes the shift group add response into a ShiftGroupAdd with JsonDecoder and keeps the
 * decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.ShiftGroupAdd;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class ShiftGroupAddParser implements Parser<ShiftGroupAdd> {

	private int errorCode;

	@Override
	public ShiftGroupAdd parse(String response) {
		JsonDecoder<ShiftGroupAdd> decoder = new JsonDecoder<ShiftGroupAdd>();
		ShiftGroupAdd ret = decoder.fromJson(response, ShiftGroupAdd.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		// Returns 0 after a successful parse.
		return errorCode;
	}
}
