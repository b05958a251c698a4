/*
 * Decodes the recruitment detail response into a RecruitmentDetailResponseDto with Moshi and its
 * Kotlin reflection adapter instead of JsonDecoder. It sets -104 when Moshi raises an IOException.
 */
package jp.co.solnevan.shiftboard.api.parser;

import java.io.IOException;

import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentDetailResponseDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public final class RecruitmentDetailResponseParser implements Parser<RecruitmentDetailResponseDto> {
    private int errorCode;

    @Override
    public RecruitmentDetailResponseDto parse(String response) {
        RecruitmentDetailResponseDto instance = null;
        try {
            // A new Moshi instance and adapter are built on every call. Only IOException is caught
            // here, so any other exception thrown while decoding goes to the caller.
            instance = new com.squareup.moshi.Moshi.Builder().add(new com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build()
                    .adapter(RecruitmentDetailResponseDto.class).fromJson(response);
        } catch (IOException e) {
            // JSONの解析に失敗
            errorCode = -104;
        }
        // This is null after an IOException; nothing is sent to Crashlytics here.
        return instance;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
