package jp.co.solnevan.shiftboard.dto.ws.common;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Response carrying holiday entries together with a changeHistory string.
 */
public class HolidayListDto extends BaseWebServiceResponse {
    @b_2("changeHistory")
    public String changeHistory;
    @b_2("holidayList")
    public List<HolidayListItemDto> holidayList;

}
