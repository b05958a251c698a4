/*
 * Converts the DetailLinkedShift response into a DetailLinkedShiftDto through JsonDecoder and
 * saves the decoder's status so callers can check it after parse returns.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailLinkedShiftDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public final class DetailLinkedShiftParser implements Parser<DetailLinkedShiftDto> {
    private int errorCode;

    @Override
    public DetailLinkedShiftDto parse(String response) {
        JsonDecoder<DetailLinkedShiftDto> decoder = new JsonDecoder<>();
        final DetailLinkedShiftDto ret = decoder.fromJson(response, DetailLinkedShiftDto.class);
        errorCode = decoder.errorCode;
        // When this is null, getErrorCode returns 10 (nothing decoded) or -104 (Gson threw).
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
