/*
 * Hands the response text to JsonDecoder for a GroupLinkDto and copies the decoder's code. That
 * lets a caller tell a null return from empty input (10) apart from a decode error (-104).
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * グループ連携の通信結果文字列をデコードするパーサークラス。
 *
 */
public final class GroupLinkParser implements Parser<GroupLinkDto> {

	private int errorCode;

	@Override
	public GroupLinkDto parse(String response) {
		JsonDecoder<GroupLinkDto> decoder = new JsonDecoder<GroupLinkDto>();
		final GroupLinkDto ret = decoder.fromJson(response, GroupLinkDto.class);
		errorCode = decoder.errorCode;
		return ret;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
