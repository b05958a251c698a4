/*
 * Decodes the recruitment list response into a RecruitmentListResponseDto with Moshi and
 * KotlinJsonAdapterFactory rather than Gson. If Moshi throws an IOException, it records -104 as
 * the error code.
 */
package jp.co.solnevan.shiftboard.api.parser;

import java.io.IOException;

import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListResponseDto;
import jp.co.solnevan.shiftboard.image.net.BaseApiTask.Parser;

public final class RecruitmentListResponseParser implements Parser<RecruitmentListResponseDto> {
    /**
     * Only the IOException branch writes this field; otherwise it keeps its earlier value,
     * starting at 0.
     */
    private int errorCode;

    @Override
    public RecruitmentListResponseDto parse(String response) {
        RecruitmentListResponseDto instance = null;
        try {
            // The Kotlin reflection factory is registered before build, so the adapter for this
            // DTO class comes from it.
            instance = new com.squareup.moshi.Moshi.Builder().add(new com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build()
                    .adapter(RecruitmentListResponseDto.class).fromJson(response);
        } catch (IOException e) {
            // JSONの解析に失敗
            errorCode = -104;
        }
        return instance;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
