package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Neither field is written by the inherited writeToParcel.
 */
public class AccountCreateDto extends BaseWebServiceResponse
{
	@b_2("sftUserId")
	public String sftUserId;
	
	@b_2("sftAccessToken")
	public String sftAccessToken;
}
