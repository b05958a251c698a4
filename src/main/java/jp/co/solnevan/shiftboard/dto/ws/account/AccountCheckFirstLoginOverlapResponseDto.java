package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * checkResult is not written by the inherited writeToParcel.
 */
public class AccountCheckFirstLoginOverlapResponseDto extends BaseWebServiceResponse
{
	@b_2("checkResult")
	public String checkResult;
}
