package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * Each "After" field pairs with the field of the same base name, such as startDt with
 * startDtAfter. The b_2 value for linkCancelledFlg is "linkCancelledFlag", unlike
 * ConfirmedDayOffDto's "linkCancelledFlg"; keep each value as it stands when renaming fields.
 */
public class LinkedShiftDto {

    /** スタッフID */
    @b_2("staffId")
    public String staffId;
    /** 所属名称 */
    @b_2("shopNm")
    public String shopNm;
    /** 所属ID */
    @b_2("groupId")
    public String groupId;
    /** 連携先のグループ名称 */
    @b_2("airShiftGroupNm")
    public String airShiftGroupNm;

    /** シフトの状況 */
    @b_2("status")
    public String status;
    /** シフト開始日時 */
    @b_2("startDt")
    public String startDt;
    /** 変更後のシフト開始日時 */
    @b_2("startDtAfter")
    public String startDtAfter;
    /** シフト終了日時 */
    @b_2("endDt")
    public String endDt;
    /** 変更後のシフト終了日時 */
    @b_2("endDtAfter")
    public String endDtAfter;
    /** 基準日付 yyyyMMdd */
    @b_2("baseDateYmd")
    public String baseDateYmd;
    /** 給与支払い日 */
    @b_2("payDay")
    public String payDay;
    /** 休憩時間 */
    @b_2("sftBreakTime")
    public String sftBreakTime;
    /** 給与 */
    @b_2("sftSalary")
    public String sftSalary;
    /** 再計算フラグ */
    @b_2("sftRecalcF")
    public String sftRecalcF;
    /** シフトのコメント */
    @b_2("sftCmnt")
    public String sftCmnt;
    /** 更新日時 */
    @b_2("preUpdtDt")
    public String preUpdtDt;
    /** 更新日時(時間形式） */
    @b_2("preUpdtDtLong")
    public Long preUpdtDtLong;
    /** シフトの追加種類 */
    @b_2("sftAddKind")
    public String sftAddKind;
    /** シフトID（スケジュールID） */
    @b_2("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @b_2("linkCancelledFlag")
    public String linkCancelledFlg;
    /** コピーフラグ */
    @b_2("copiedFlag")
    public String copiedFlag;
    /**
     * Delete flag, as in PrefShiftDto, which uses the same b_2 value.
     */
    @b_2(value = "sbDelFlg")
    public String sbDelFlg;

    /** スタッフ姓 */
    @b_2("staffLastName")
    public String staffLastName;
    /** スタッフ名 */
    @b_2("staffFirstName")
    public String staffFirstName;
    /** 変更後のスタッフ姓 */
    @b_2("staffLastNameAfter")
    public String staffLastNameAfter;
    /** 変更後のスタッフ名 */
    @b_2("staffFirstNameAfter")
    public String staffFirstNameAfter;
    /** nickname */
    @b_2("staffNickname")
    public String staffNickname;
    /** 変更後のnickname */
    @b_2("staffNicknameAfter")
    public String staffNicknameAfter;
    /** 変更後のスタッフID */
    @b_2("staffIdAfter")
    public String staffIdAfter;
}
