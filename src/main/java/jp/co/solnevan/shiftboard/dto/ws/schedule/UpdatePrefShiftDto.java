/*
 * Response of a preferred-shift update: the base response fields plus the resulting PrefShiftDto
 * list and the update count as a String, both filled by Gson.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public final class UpdatePrefShiftDto extends BaseWebServiceResponse {
	/**
	 * スケジュール一覧リスト。
	 */
	@SerializedName("sftPrefList")
	public List<PrefShiftDto> sftPrefList;

	/**
	 * レスポンスの更新件数
	 */
	@SerializedName("updtNum")
	public String updtNum;
}
