package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * Not Parcelable. preUpdtDtLong is a nullable Long, so a missing value stays null rather than 0.
 * The b_2 value "linkCancelledFlag" differs from the field name linkCancelledFlg. dayOffFlg and
 * allDayFlg are strings, not booleans.
 */
public class PrefShiftDto {

    /** スタッフID */
    @b_2("staffId")
    public String staffId;
    /** 所属名称 */
    @b_2("shopNm")
    public String shopNm;
    /** 所属ID */
    @b_2("groupId")
    public String groupId;

    /** シフトの状況 */
    @b_2("status")
    public String status;
    /** シフト開始日時 */
    @b_2("startDt")
    public String startDt;

    /** シフト終了日時 */
    @b_2("endDt")
    public String endDt;
    /** 基準日付 yyyyMMdd */
    @b_2("baseDateYmd")
    public String baseDateYmd;
    /** 更新日時 */
    @b_2("preUpdtDt")
    public String preUpdtDt;
    /** 更新日時(時間形式） */
    @b_2("preUpdtDtLong")
    public Long preUpdtDtLong;

    /** シフトID（スケジュールID） */
    @b_2("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @b_2("linkCancelledFlag")
    public String linkCancelledFlg;
    /**
     * 休みフラグ
     */
    @b_2(value = "dayOffFlg")
    public String dayOffFlg;
    /**
     * 終日フラグ
     */
    @b_2(value = "allDayFlg")
    public String allDayFlg;
    /** シフトの追加種類 */
    @b_2("sftAddKind")
    public String sftAddKind;
    /** シフト作成日時 */
    @b_2("sftCreatDtLong")
    public String sftCreatDtLong;
    /** コピーフラグ */
    @b_2("copiedFlag")
    public String copiedFlag;
    /** 削除フラグ */
    @b_2(value = "sbDelFlg")
    public String sbDelFlg;
}
