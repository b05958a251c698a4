package jp.co.solnevan.shiftboard.dto.ws.salary;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * 給与更新の応答DTO
 */
public class SalaryModDto extends BaseWebServiceResponse {

    /**
     * 給与ID
     */
    @SerializedName("sftSalaryId")
    public String sftSalaryId;

}
