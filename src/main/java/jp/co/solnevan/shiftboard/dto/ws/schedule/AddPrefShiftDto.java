/*
 * Gson fills this response with a list of PrefShiftDto read from the JSON key sftPrefList.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * シフト希望追加の応答
 */
final public class AddPrefShiftDto extends BaseWebServiceResponse {

    @SerializedName("sftPrefList")
    public List<PrefShiftDto> sftPrefList;
}
