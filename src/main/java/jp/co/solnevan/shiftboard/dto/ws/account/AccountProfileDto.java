/*
 * Extends the base response with one field, the sftUserImgUrl string read from the JSON key of
 * that name.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class AccountProfileDto extends BaseWebServiceResponse
{
	@SerializedName("sftUserImgUrl")
	public String sftUserImgUrl;
}
