/*
 * Decodes the notice tab list response into a NoticeTabInfoListWsDto through JsonDecoder and keeps
 * the decoder's error code for getErrorCode.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabInfoListWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * お知らせ一覧取得APIの通信結果文字列をデコードするパーサクラス
 */
public class NoticeTabInfoListParser implements Parser<NoticeTabInfoListWsDto> {

    private int errorCode;

    @Override
    public NoticeTabInfoListWsDto parse(String response) {
        JsonDecoder<NoticeTabInfoListWsDto> decoder = new JsonDecoder<NoticeTabInfoListWsDto>();
        NoticeTabInfoListWsDto ret = decoder.fromJson(response, NoticeTabInfoListWsDto.class);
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
