/*
 * Extends the base response with an account object that Gson builds as an AccountDto from the JSON
 * key account.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class AccountReferenceDto extends BaseWebServiceResponse {
    @SerializedName("account")
    public AccountDto account;
}
