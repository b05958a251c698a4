package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール本実績入力画面-詳細情報取得DTO
 */
public class ScheduleDetailDto extends BaseWebServiceResponse {
    // スケジュール記録
    @SerializedName("schedule")
    public ScheduleDto schedule;

    // 並び順情報リスト
    @SerializedName("onTimeUserList")
    public List<OnTimeUserListDto> onTimeUserList;

    // コメントリスト
    @SerializedName("cmntList")
    public List<CmnListDto> cmntList;

    // ユーザ日別設定
    @SerializedName("accountInfo")
    public ScheduleAccountInfoDto accountInfo;
}
