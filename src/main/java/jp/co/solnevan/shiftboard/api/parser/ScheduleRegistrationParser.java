/*
 * Turns the response text into a ScheduleRegistrationDto through JsonDecoder. It then copies the
 * decoder's error code so the caller can check the outcome through getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleRegistrationDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * 予定登録の通信結果文字列をデコードするパーサクラス
 */
public class ScheduleRegistrationParser implements Parser<ScheduleRegistrationDto>{

    private int errorCode;

    @Override
    public ScheduleRegistrationDto parse(String response) {
        JsonDecoder<ScheduleRegistrationDto> decoder = new JsonDecoder<ScheduleRegistrationDto>();
        final ScheduleRegistrationDto ret = decoder.fromJson(response, ScheduleRegistrationDto.class);
        // Overwritten on every parse, so a success after a failure reports 0.
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
