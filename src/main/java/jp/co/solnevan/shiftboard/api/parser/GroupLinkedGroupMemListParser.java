/*
 * Decodes the GroupLinkedGroupMemList response into a GroupLinkedGroupMemListDto through
 * JsonDecoder. It stores the decoder's error code, which getErrorCode returns until the next
 * parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupLinkedGroupMemListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class GroupLinkedGroupMemListParser implements Parser<GroupLinkedGroupMemListDto> {

    private int errorCode;

    @Override
    public GroupLinkedGroupMemListDto parse(String response) {
        JsonDecoder<GroupLinkedGroupMemListDto> decoder = new JsonDecoder<GroupLinkedGroupMemListDto>();
        // The Class argument picks the Gson target, and the decoder's cast to T is unchecked, so
        // the two must match.
        final GroupLinkedGroupMemListDto ret = decoder.fromJson(response, GroupLinkedGroupMemListDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
