/*
 * Parses the group-copy completion response into a GroupCopyCompleteDto using a fresh JsonDecoder
 * per call and records that decoder's error code.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupCopyCompleteDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GroupCopyCompleteParser implements Parser<GroupCopyCompleteDto> {

	private int errorCode;

	@Override
	public GroupCopyCompleteDto parse(String response) {
		JsonDecoder<GroupCopyCompleteDto> decoder = new JsonDecoder<GroupCopyCompleteDto>();
		final GroupCopyCompleteDto ret = decoder.fromJson(response, GroupCopyCompleteDto.class);
		// This must follow fromJson, because the decoder sets its code only inside that call.
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
