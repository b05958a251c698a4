/*
 * Holds one A/B test entry from a web service response: its type string and its parameter string,
 * each mapped from a JSON key.
 */
package jp.co.solnevan.shiftboard.dto.ws.common;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class ABTestItemDto extends BaseWebServiceResponse {
    @SerializedName("abTestType")
    public String abTestType;
    @SerializedName("abTestParam")
    public String abTestParam;
}
