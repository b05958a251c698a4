package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Wraps one PrefShiftDto under the SerializedName value shift.
 */
public final class DetailPrefShiftDto extends BaseWebServiceResponse {

    @SerializedName("shift")
    public PrefShiftDto shift;
}
