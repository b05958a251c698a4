package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Wraps a single ConfirmedDayOffDto under the SerializedName value shift.
 */
final public class ConfirmedDayOffDetailDto extends BaseWebServiceResponse {

    @SerializedName("shift")
    public ConfirmedDayOffDto shift;
}
