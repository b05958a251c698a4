/*
 * Decodes the NoticeTabUnreadCnt response into a NoticeTabUnreadCntWsDto with a new JsonDecoder on
 * each call and records that decoder's error code.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeTabUnreadCntWsDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * お知らせ件数APIの通信結果文字列をデコードするパーサクラス
 */
public class NoticeTabUnreadCntParser implements Parser<NoticeTabUnreadCntWsDto> {

    /**
     * Every parse sets this, so it never carries a code over from an earlier response.
     */
    private int errorCode;

    @Override
    public NoticeTabUnreadCntWsDto parse(String response) {
        JsonDecoder<NoticeTabUnreadCntWsDto> decoder = new JsonDecoder<NoticeTabUnreadCntWsDto>();
        NoticeTabUnreadCntWsDto ret = decoder.fromJson(response, NoticeTabUnreadCntWsDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
