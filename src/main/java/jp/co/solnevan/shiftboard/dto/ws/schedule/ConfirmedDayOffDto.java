package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * preUpdtDtLong is a primitive long, so it stays 0 when unset; the other shift DTOs use a nullable
 * Long.
 */
final public class ConfirmedDayOffDto extends BaseWebServiceResponse {

    /** 所属名称 */
    @b_2("shopNm")
    public String shopNm;
    /** スタッフID */
    @b_2("staffId")
    public String staffId;
    /** 所属ID */
    @b_2("groupId")
    public String groupId;
    /** 基準日付 */
    @b_2("baseDateYmd")
    public String baseDateYmd;
    /** シフトID（スケジュールID） */
    @b_2("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @b_2("linkCancelledFlg")
    public String linkCancelledFlg;
    /** コピーフラグ */
    @b_2("copiedFlg")
    public String copiedFlg;
    /** シフトの最終更新日時 */
    @b_2("preUpdtDtLong")
    public long preUpdtDtLong;
}
