package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Response of a preferred-shift update. The update count stays a string.
 */
public final class UpdatePrefShiftDto extends BaseWebServiceResponse {
	/**
	 * スケジュール一覧リスト。
	 */
	@b_2("sftPrefList")
	public List<PrefShiftDto> sftPrefList;

	/**
	 * レスポンスの更新件数
	 */
	@b_2("updtNum")
	public String updtNum;
}
