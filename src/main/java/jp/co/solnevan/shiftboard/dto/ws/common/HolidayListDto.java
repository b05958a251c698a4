/*
 * Response body that holds a changeHistory string and the list of holidays, each a
 * HolidayListItemDto with a holiday string and a name.
 */
package jp.co.solnevan.shiftboard.dto.ws.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class HolidayListDto extends BaseWebServiceResponse {
    @SerializedName("changeHistory")
    public String changeHistory;
    @SerializedName("holidayList")
    public List<HolidayListItemDto> holidayList;

}
