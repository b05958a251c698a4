/*
 * Adds to the base response a checkResult string that Gson reads from the JSON key checkResult.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class AccountCheckFirstLoginOverlapResponseDto extends BaseWebServiceResponse
{
	@SerializedName("checkResult")
	public String checkResult;
}
