/*
 * Parses the group list response into a GroupListDto with JsonDecoder and keeps the decoding
 * result code on this instance for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GroupListParser implements Parser<GroupListDto> {

    /**
     * Starts at 0 and takes the decoder's code on each parse.
     */
    private int errorCode;

    @Override
    public GroupListDto parse(String response) {
        JsonDecoder<GroupListDto> decoder = new JsonDecoder<GroupListDto>();
        final GroupListDto ret = decoder.fromJson(response, GroupListDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
