package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeNonNotificationListWsDto extends BaseWebServiceResponse {
    @b_2("cassetteKindList")
    public List<CassetteKindListDto> cassetteKindList;

    /**
     * Inner, not static; each entry wraps a single cassetteKind string.
     */
    public class CassetteKindListDto {
        @b_2("cassetteKind")
        public String cassetteKind;
    }
}
