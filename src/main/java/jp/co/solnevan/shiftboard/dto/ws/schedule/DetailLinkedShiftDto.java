package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Wraps one LinkedShiftDto under the SerializedName value shift.
 */
public final class DetailLinkedShiftDto extends BaseWebServiceResponse {

    @SerializedName("shift")
    public LinkedShiftDto shift;
}
