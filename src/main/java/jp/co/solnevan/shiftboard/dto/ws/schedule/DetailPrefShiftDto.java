package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Wraps one PrefShiftDto under the b_2 value shift.
 */
public final class DetailPrefShiftDto extends BaseWebServiceResponse {

    @b_2("shift")
    public PrefShiftDto shift;
}
