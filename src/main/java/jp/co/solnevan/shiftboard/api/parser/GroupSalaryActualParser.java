/*
 * Decodes the GroupSalaryActual response into a GroupSalaryActualDto with JsonDecoder. It stores
 * the decoder's error code so the caller can check the outcome after parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryActualDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GroupSalaryActualParser implements Parser<GroupSalaryActualDto> {

    private int errorCode;

    @Override
    public GroupSalaryActualDto parse(String response) {
        JsonDecoder<GroupSalaryActualDto> decoder = new JsonDecoder<GroupSalaryActualDto>();
        final GroupSalaryActualDto ret = decoder.fromJson(response, GroupSalaryActualDto.class);
        errorCode = decoder.errorCode;
        // This is returned even when null, and the caller tells failure apart through
        // getErrorCode.
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
