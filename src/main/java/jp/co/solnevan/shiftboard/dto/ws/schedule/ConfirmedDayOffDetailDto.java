package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Wraps a single ConfirmedDayOffDto under the b_2 value shift.
 */
final public class ConfirmedDayOffDetailDto extends BaseWebServiceResponse {

    @b_2("shift")
    public ConfirmedDayOffDto shift;
}
