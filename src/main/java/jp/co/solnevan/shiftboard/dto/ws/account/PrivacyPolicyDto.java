/*
 * Adds to the base response the msgPrivacyPolicyStatus string that Gson reads from the JSON key of
 * the same name.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class PrivacyPolicyDto extends BaseWebServiceResponse {
    @SerializedName("msgPrivacyPolicyStatus")
    public String msgPrivacyPolicyStatus;
}
