/*
 * Adds to the base response an isRead value, kept as a string exactly as the JSON gives it.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class LinkedTutorialDto extends BaseWebServiceResponse {
    @SerializedName("isRead")
    public String isRead;
}
