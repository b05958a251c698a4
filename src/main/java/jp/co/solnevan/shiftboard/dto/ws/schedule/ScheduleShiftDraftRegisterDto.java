package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール下書き確定 起動時API通信の中身
 */
public class ScheduleShiftDraftRegisterDto extends BaseWebServiceResponse {
    // シフト情報リスト
    @SerializedName("shifts")
    public ArrayList<ScheduleShiftDraftRegsiterErrorShiftDto> shifts;
}
