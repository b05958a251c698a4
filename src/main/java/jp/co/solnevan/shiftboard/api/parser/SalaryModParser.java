/*
 * Decodes the SalaryMod response into a SalaryModDto through JsonDecoder and keeps the decoder's
 * error code for the caller.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.salary.SalaryModDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public class SalaryModParser implements Parser<SalaryModDto> {

    private int errorCode;

    @Override
    public SalaryModDto parse(String response) {
        JsonDecoder<SalaryModDto> decoder = new JsonDecoder<SalaryModDto>();
        final SalaryModDto ret = decoder.fromJson(response, SalaryModDto.class);
        // This is 0 unless decoding gave null (10) or threw (-104).
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
