package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.ArrayList;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール下書き確定 起動時API通信の中身
 */
public class ScheduleShiftDraftRegisterDto extends BaseWebServiceResponse {
    // シフト情報リスト
    @b_2("shifts")
    public ArrayList<ScheduleShiftDraftRegsiterErrorShiftDto> shifts;
}
