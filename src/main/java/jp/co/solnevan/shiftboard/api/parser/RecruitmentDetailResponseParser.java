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
            // Only IOException is turned into -104; unchecked exceptions from this chain propagate
            // out of parse, and a null result sets no code.
            instance = (RecruitmentDetailResponseDto) new b.c.a.u.a_2().a(new b.c.a.a0.a.b_2()).c()
                    .c(RecruitmentDetailResponseDto.class).b(response);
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
