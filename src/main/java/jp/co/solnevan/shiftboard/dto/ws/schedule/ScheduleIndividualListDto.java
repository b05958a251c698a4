package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール個人シフト一覧のレスポンス
 */
public class ScheduleIndividualListDto extends BaseWebServiceResponse {

    /**
     * 確定シフトリスト
     */
    @SerializedName("scheduleList")
    public List<ScheduleDto> scheduleList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("scheduleListAllDispF")
    public String scheduleListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @SerializedName("scheduleListReturnNum")
    public String scheduleListReturnNum;

    /**
     * 交替予請リスト
     */
    @SerializedName("linkedList")
    public List<LinkedShiftDto> linkedList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("linkedListAllDispF")
    public String linkedListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @SerializedName("linkedListReturnNum")
    public String linkedListReturnNum;

    /**
     * 交替予請一覧リスト（過去）
     */
    @SerializedName("linkCancelledList")
    public List<LinkedShiftDto> linkCancelledList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("linkCancelledListAllDispF")
    public String linkCancelledListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @SerializedName("linkCancelledListReturnNum")
    public String linkCancelledListReturnNum;

    /**
     *  希望シフトリスト
     */
    @SerializedName("prefList")
    public List<PrefShiftDto> prefList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("prefListAllDispF")
    public String prefListAllDispF;

    /**
     *  チェックボックスON/OFF時の取得件数
     *  ※スクロールの読み込みの取得件数
     */
    @SerializedName("prefListReturnNum")
    public String prefListReturnNum;

    /**
     *  希望シフトリスト（過去）
     */
    @SerializedName("linkCancelledPrefList")
    public List<PrefShiftDto> linkCancelledPrefList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("linkCancelledPrefListAllDispF")
    public String linkCancelledPrefListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @SerializedName("linkCancelledPrefListReturnNum")
    public String linkCancelledPrefListReturnNum;

    /**
     * 確定休暇申請一覧リスト
     */
    @SerializedName("confirmedDayOffList")
    public List<ConfirmedDayOffDto> confirmedDayOffList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @SerializedName("confirmedDayOffListAllDispF")
    public String confirmedDayOffListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @SerializedName("confirmedDayOffListReturnNum")
    public String confirmedDayOffListReturnNum;

}
