/*
 * Login response that Gson fills from JSON. It adds an access token, a user id and a user state,
 * all strings, to the base response fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.login;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Success/Error dto for login.
 */
public class SendLoginDto extends BaseWebServiceResponse {

	@SerializedName("sftAccessToken")
	public String sftAccessToken;
	@SerializedName("sftUserId")
	public String sftUserId;
	@SerializedName("userState")
	public String userState;
}
