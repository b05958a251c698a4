package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール本実績入力画面-詳細情報取得DTO
 */
public class ScheduleDetailDto extends BaseWebServiceResponse {
    // スケジュール記録
    @b_2("schedule")
    public ScheduleDto schedule;

    // 並び順情報リスト
    @b_2("onTimeUserList")
    public List<OnTimeUserListDto> onTimeUserList;

    // コメントリスト
    @b_2("cmntList")
    public List<CmnListDto> cmntList;

    // ユーザ日別設定
    @b_2("accountInfo")
    public ScheduleAccountInfoDto accountInfo;
}
