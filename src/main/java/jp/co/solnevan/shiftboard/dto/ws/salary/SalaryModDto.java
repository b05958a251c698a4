package jp.co.solnevan.shiftboard.dto.ws.salary;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * 給与更新の応答DTO
 */
public class SalaryModDto extends BaseWebServiceResponse {

    /**
     * 給与ID
     */
    @b_2("sftSalaryId")
    public String sftSalaryId;

}
