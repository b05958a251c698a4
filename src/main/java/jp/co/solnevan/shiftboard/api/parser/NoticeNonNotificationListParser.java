/*
 * Builds a NoticeNonNotificationListWsDto from the response string with JsonDecoder. It then
 * copies the decoder's error code onto this parser so the caller can check getErrorCode after
 * parse returns.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeNonNotificationListWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * お知らせ非通知一覧の通信結果文字列をデコードするパーサクラス
 */
public class NoticeNonNotificationListParser implements Parser<NoticeNonNotificationListWsDto> {

    private int errorCode;

    @Override
    public NoticeNonNotificationListWsDto parse(String response) {
        JsonDecoder<NoticeNonNotificationListWsDto> decoder =
                new JsonDecoder<NoticeNonNotificationListWsDto>();
        NoticeNonNotificationListWsDto ret =
                decoder.fromJson(response, NoticeNonNotificationListWsDto.class);
        // This is copied after fromJson returns, since the decoder sets its code only within that
        // call.
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
