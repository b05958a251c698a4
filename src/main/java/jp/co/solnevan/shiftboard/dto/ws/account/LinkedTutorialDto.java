package jp.co.solnevan.shiftboard.dto.ws.account;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * isRead is a string and is not written by the inherited writeToParcel.
 */
public class LinkedTutorialDto extends BaseWebServiceResponse {
    @b_2("isRead")
    public String isRead;
}
