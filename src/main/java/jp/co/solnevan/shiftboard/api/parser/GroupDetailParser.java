/*
 * Decodes the group detail response into a GroupDetailDto through JsonDecoder. The decoder's error
 * code is copied here for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupDetailDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GroupDetailParser implements Parser<GroupDetailDto> {

	private int errorCode;

	@Override
	public GroupDetailDto parse(String response) {
		JsonDecoder<GroupDetailDto> decoder = new JsonDecoder<GroupDetailDto>();
		final GroupDetailDto ret = decoder.fromJson(response, GroupDetailDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		// The value is only meaningful after parse has been called.
		return errorCode;
	}
}
