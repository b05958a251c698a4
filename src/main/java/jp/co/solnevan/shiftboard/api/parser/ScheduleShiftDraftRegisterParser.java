/*
 * Turns the response text into a ScheduleShiftDraftRegisterDto through JsonDecoder. It copies the
 * decoder's error code so the caller can tell a decoded object from a failed one through
 * getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleShiftDraftRegisterDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * シフト下書き登録の通信結果文字列をデコードするパーサクラス
 */
public class ScheduleShiftDraftRegisterParser implements Parser<ScheduleShiftDraftRegisterDto> {

    private int errorCode;

    @Override
    public ScheduleShiftDraftRegisterDto parse(String response) {
        JsonDecoder<ScheduleShiftDraftRegisterDto> decoder = new JsonDecoder<ScheduleShiftDraftRegisterDto>();
        final ScheduleShiftDraftRegisterDto ret = decoder.fromJson(response, ScheduleShiftDraftRegisterDto.class);
        // This is copied right after fromJson, because the decoder sets its code only inside that
        // call.
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
