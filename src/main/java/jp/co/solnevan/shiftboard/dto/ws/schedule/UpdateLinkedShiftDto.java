/*
 * Response of a linked-shift update: the base response fields plus the resulting LinkedShiftDto
 * list and the update count as a String, both filled by Gson.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public final class UpdateLinkedShiftDto extends BaseWebServiceResponse {
	/**
	 * スケジュール一覧リスト。
	 */
	@SerializedName("shiftList")
	public List<LinkedShiftDto> shiftList;

	/**
	 * レスポンスの更新件数
	 */
	@SerializedName("updtNum")
	public String updtNum;
}
