package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール交代入力-交代登録
 */
public class ScheduleRegistrationDto extends BaseWebServiceResponse{
    // シフト情報リスト
    @SerializedName("scheduleList")
    public List<ScheduleDto> scheduleList;

    //更新件数
    @SerializedName("updtNum")
    public String updtNum;
}
