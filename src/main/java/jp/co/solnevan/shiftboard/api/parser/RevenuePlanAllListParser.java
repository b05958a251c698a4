/*
 * Decodes the response into a RevenuePlanAllListDto through JsonDecoder and holds the decoder's
 * error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.salary.RevenuePlanAllListDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class RevenuePlanAllListParser implements Parser<RevenuePlanAllListDto> {

    /**
     * Starts at 0, so getErrorCode before any parse reports no error.
     */
    private int errorCode = 0;

    @Override
    public RevenuePlanAllListDto parse(String response) {
        JsonDecoder<RevenuePlanAllListDto> decoder = new JsonDecoder<RevenuePlanAllListDto>();
        final RevenuePlanAllListDto ret = decoder.fromJson(response, RevenuePlanAllListDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

}
