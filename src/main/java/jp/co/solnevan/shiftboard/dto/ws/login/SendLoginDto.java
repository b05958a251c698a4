package jp.co.solnevan.shiftboard.dto.ws.login;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Success/Error dto for login.
 */
public class SendLoginDto extends BaseWebServiceResponse {

	/**
	 * Shared by success and error responses, so any of these fields may be null.
	 */
	@b_2("sftAccessToken")
	public String sftAccessToken;
	@b_2("sftUserId")
	public String sftUserId;
	@b_2("userState")
	public String userState;
}
