package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * account is not written by the inherited writeToParcel, even though AccountDto is Parcelable.
 */
public class AccountReferenceDto extends BaseWebServiceResponse {
    @b_2("account")
    public AccountDto account;
}
