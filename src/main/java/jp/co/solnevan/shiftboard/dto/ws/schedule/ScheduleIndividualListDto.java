package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * スケジュール個人シフト一覧のレスポンス
 */
public class ScheduleIndividualListDto extends BaseWebServiceResponse {

    /**
     * 確定シフトリスト
     */
    @b_2("scheduleList")
    public List<ScheduleDto> scheduleList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("scheduleListAllDispF")
    public String scheduleListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @b_2("scheduleListReturnNum")
    public String scheduleListReturnNum;

    /**
     * 交替予請リスト
     */
    @b_2("linkedList")
    public List<LinkedShiftDto> linkedList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("linkedListAllDispF")
    public String linkedListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @b_2("linkedListReturnNum")
    public String linkedListReturnNum;

    /**
     * 交替予請一覧リスト（過去）
     */
    @b_2("linkCancelledList")
    public List<LinkedShiftDto> linkCancelledList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("linkCancelledListAllDispF")
    public String linkCancelledListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @b_2("linkCancelledListReturnNum")
    public String linkCancelledListReturnNum;

    /**
     *  希望シフトリスト
     */
    @b_2("prefList")
    public List<PrefShiftDto> prefList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("prefListAllDispF")
    public String prefListAllDispF;

    /**
     *  チェックボックスON/OFF時の取得件数
     *  ※スクロールの読み込みの取得件数
     */
    @b_2("prefListReturnNum")
    public String prefListReturnNum;

    /**
     *  希望シフトリスト（過去）
     */
    @b_2("linkCancelledPrefList")
    public List<PrefShiftDto> linkCancelledPrefList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("linkCancelledPrefListAllDispF")
    public String linkCancelledPrefListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @b_2("linkCancelledPrefListReturnNum")
    public String linkCancelledPrefListReturnNum;

    /**
     * 確定休暇申請一覧リスト
     */
    @b_2("confirmedDayOffList")
    public List<ConfirmedDayOffDto> confirmedDayOffList;

    /**
     * チェックボックスON/OFFフラグ
     * 1：ON
     * 0：OFF または 該当データなし
     */
    @b_2("confirmedDayOffListAllDispF")
    public String confirmedDayOffListAllDispF;

    /**
     * チェックボックスON/OFF時の取得件数
     * ※スクロールの読み込みの取得件数
     */
    @b_2("confirmedDayOffListReturnNum")
    public String confirmedDayOffListReturnNum;

}
