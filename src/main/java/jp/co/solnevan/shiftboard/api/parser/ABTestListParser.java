/*
 * Decodes a JSON response into an ABTestListDto with a new JsonDecoder and keeps that decoder's
 * error code, which the caller reads after parse.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.common.ABTestListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class ABTestListParser implements Parser<ABTestListDto> {
    private int errorCode;

    @Override
    public ABTestListDto parse(String response) {
        JsonDecoder<ABTestListDto> decoder = new JsonDecoder<ABTestListDto>();
        ABTestListDto ret = decoder.fromJson(response, ABTestListDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        // Returns 0 after a successful parse, 10 when nothing was decoded, and -104 when Gson
        // threw.
        return errorCode;
    }
}
