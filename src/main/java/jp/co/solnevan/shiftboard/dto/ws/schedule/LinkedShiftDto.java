package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Each "After" field pairs with the field of the same base name, such as startDt with
 * startDtAfter. The SerializedName value for linkCancelledFlg is "linkCancelledFlag", unlike
 * ConfirmedDayOffDto's "linkCancelledFlg"; keep each value as it stands when renaming fields.
 */
public class LinkedShiftDto {

    /** スタッフID */
    @SerializedName("staffId")
    public String staffId;
    /** 所属名称 */
    @SerializedName("shopNm")
    public String shopNm;
    /** 所属ID */
    @SerializedName("groupId")
    public String groupId;
    /** 連携先のグループ名称 */
    @SerializedName("airShiftGroupNm")
    public String airShiftGroupNm;

    /** シフトの状況 */
    @SerializedName("status")
    public String status;
    /** シフト開始日時 */
    @SerializedName("startDt")
    public String startDt;
    /** 変更後のシフト開始日時 */
    @SerializedName("startDtAfter")
    public String startDtAfter;
    /** シフト終了日時 */
    @SerializedName("endDt")
    public String endDt;
    /** 変更後のシフト終了日時 */
    @SerializedName("endDtAfter")
    public String endDtAfter;
    /** 基準日付 yyyyMMdd */
    @SerializedName("baseDateYmd")
    public String baseDateYmd;
    /** 給与支払い日 */
    @SerializedName("payDay")
    public String payDay;
    /** 休憩時間 */
    @SerializedName("sftBreakTime")
    public String sftBreakTime;
    /** 給与 */
    @SerializedName("sftSalary")
    public String sftSalary;
    /** 再計算フラグ */
    @SerializedName("sftRecalcF")
    public String sftRecalcF;
    /** シフトのコメント */
    @SerializedName("sftCmnt")
    public String sftCmnt;
    /** 更新日時 */
    @SerializedName("preUpdtDt")
    public String preUpdtDt;
    /** 更新日時(時間形式） */
    @SerializedName("preUpdtDtLong")
    public Long preUpdtDtLong;
    /** シフトの追加種類 */
    @SerializedName("sftAddKind")
    public String sftAddKind;
    /** シフトID（スケジュールID） */
    @SerializedName("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @SerializedName("linkCancelledFlag")
    public String linkCancelledFlg;
    /** コピーフラグ */
    @SerializedName("copiedFlag")
    public String copiedFlag;
    /**
     * Delete flag, as in PrefShiftDto, which uses the same SerializedName value.
     */
    @SerializedName(value = "sbDelFlg")
    public String sbDelFlg;

    /** スタッフ姓 */
    @SerializedName("staffLastName")
    public String staffLastName;
    /** スタッフ名 */
    @SerializedName("staffFirstName")
    public String staffFirstName;
    /** 変更後のスタッフ姓 */
    @SerializedName("staffLastNameAfter")
    public String staffLastNameAfter;
    /** 変更後のスタッフ名 */
    @SerializedName("staffFirstNameAfter")
    public String staffFirstNameAfter;
    /** nickname */
    @SerializedName("staffNickname")
    public String staffNickname;
    /** 変更後のnickname */
    @SerializedName("staffNicknameAfter")
    public String staffNicknameAfter;
    /** 変更後のスタッフID */
    @SerializedName("staffIdAfter")
    public String staffIdAfter;
}
