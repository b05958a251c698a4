package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Response of a linked-shift update. The update count stays a string.
 */
public final class UpdateLinkedShiftDto extends BaseWebServiceResponse {
	/**
	 * スケジュール一覧リスト。
	 */
	@b_2("shiftList")
	public List<LinkedShiftDto> shiftList;

	/**
	 * レスポンスの更新件数
	 */
	@b_2("updtNum")
	public String updtNum;
}
