package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * sftUserImgUrl is not written by the inherited writeToParcel.
 */
public class AccountProfileDto extends BaseWebServiceResponse
{
	@b_2("sftUserImgUrl")
	public String sftUserImgUrl;
}
