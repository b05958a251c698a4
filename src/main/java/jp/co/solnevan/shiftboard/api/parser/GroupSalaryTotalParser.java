/*
 * Maps an API response to a GroupSalaryTotalDto through a new JsonDecoder and saves the decoder's
 * error code, which getErrorCode returns afterwards.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask;

public class GroupSalaryTotalParser  implements BaseApiTask.Parser<GroupSalaryTotalDto>{
	private int mErrorCode;
	@Override
	public GroupSalaryTotalDto parse(String response) {
		JsonDecoder<GroupSalaryTotalDto> jsonDecoder = new JsonDecoder<GroupSalaryTotalDto>();
		GroupSalaryTotalDto dto = jsonDecoder.fromJson(response, GroupSalaryTotalDto.class);
		// Read getErrorCode after parse; it holds only the latest call's code.
		mErrorCode = jsonDecoder.errorCode;
		return dto;
	}
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
