/*
 * Decodes the notice denial API response into a NoticeDenialDto through JsonDecoder. It keeps the
 * decoder's error code, which getErrorCode returns until parse runs again.
 */
package jp.co.solnevan.shiftboard.api.parser;

import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeDenialDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

/**
 * お知らせ否認APIレスポンスパーサクラス
 */
public class NoticeDenialParser implements Parser<NoticeDenialDto> {

    private int errorCode;

    @Override
    public NoticeDenialDto parse(String response) {
        JsonDecoder<NoticeDenialDto> decoder = new JsonDecoder<NoticeDenialDto>();
        // This is null if no object was decoded, and errorCode then holds 10 or -104.
        NoticeDenialDto ret = decoder.fromJson(response, NoticeDenialDto.class);
        errorCode = decoder.errorCode;
        return ret;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
