/*
 * Response body that carries the list of A/B test entries under the key validAbParames, each
 * parsed as an ABTestItemDto.
 */
package jp.co.solnevan.shiftboard.dto.ws.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class ABTestListDto extends BaseWebServiceResponse{
    @SerializedName("validAbParames")
    public List<ABTestItemDto> validAbParames;
}
