package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * msgPrivacyPolicyStatus is not written by the inherited writeToParcel.
 */
public class PrivacyPolicyDto extends BaseWebServiceResponse {
    @b_2("msgPrivacyPolicyStatus")
    public String msgPrivacyPolicyStatus;
}
