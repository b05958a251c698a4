/*
 * Decodes the AddPrefShift response into an AddPrefShiftDto through JsonDecoder and remembers the
 * resulting error code until the next parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.AddPrefShiftDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public final class AddPrefShiftParser implements Parser<AddPrefShiftDto> {
    private int errorCode;

    @Override
    public AddPrefShiftDto parse(String response) {
        // A new decoder is made per call, since JsonDecoder only writes its code on failure and
        // never sets it back to 0.
        JsonDecoder<AddPrefShiftDto> decoder = new JsonDecoder<>();
        final AddPrefShiftDto ret = decoder.fromJson(response, AddPrefShiftDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
