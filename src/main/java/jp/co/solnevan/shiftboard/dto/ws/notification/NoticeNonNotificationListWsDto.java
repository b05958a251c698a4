/*
 * Response holding a list of cassette kinds, each wrapped in an object with a single cassetteKind
 * string, beside the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class NoticeNonNotificationListWsDto extends BaseWebServiceResponse {
    @SerializedName("cassetteKindList")
    public List<CassetteKindListDto> cassetteKindList;

    public class CassetteKindListDto {
        @SerializedName("cassetteKind")
        public String cassetteKind;
    }
}
