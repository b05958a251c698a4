/*
 * Extends the base response with the sftUserId and sftAccessToken strings that Gson fills from the
 * JSON reply.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class AccountCreateDto extends BaseWebServiceResponse
{
	@SerializedName("sftUserId")
	public String sftUserId;
	
	@SerializedName("sftAccessToken")
	public String sftAccessToken;
}
