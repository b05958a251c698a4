/*
 * Converts the DetailPrefShift response into a DetailPrefShiftDto with JsonDecoder and holds the
 * decoder's result code for a later getErrorCode call.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailPrefShiftDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public final class DetailPrefShiftParser implements Parser<DetailPrefShiftDto> {
    /**
     * Each parse overwrites this, so it describes only the most recent response.
     */
    private int errorCode;

    @Override
    public DetailPrefShiftDto parse(String response) {
        JsonDecoder<DetailPrefShiftDto> decoder = new JsonDecoder<>();
        final DetailPrefShiftDto ret = decoder.fromJson(response, DetailPrefShiftDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
