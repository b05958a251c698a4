package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール交代入力-交代登録
 */
public class ScheduleRegistrationDto extends BaseWebServiceResponse{
    // シフト情報リスト
    @b_2("scheduleList")
    public List<ScheduleDto> scheduleList;

    //更新件数
    @b_2("updtNum")
    public String updtNum;
}
