package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Not Parcelable. preUpdtDtLong is a nullable Long, so a missing value stays null rather than 0.
 * The SerializedName value "linkCancelledFlag" differs from the field name linkCancelledFlg. dayOffFlg and
 * allDayFlg are strings, not booleans.
 */
public class PrefShiftDto {

    /** スタッフID */
    @SerializedName("staffId")
    public String staffId;
    /** 所属名称 */
    @SerializedName("shopNm")
    public String shopNm;
    /** 所属ID */
    @SerializedName("groupId")
    public String groupId;

    /** シフトの状況 */
    @SerializedName("status")
    public String status;
    /** シフト開始日時 */
    @SerializedName("startDt")
    public String startDt;

    /** シフト終了日時 */
    @SerializedName("endDt")
    public String endDt;
    /** 基準日付 yyyyMMdd */
    @SerializedName("baseDateYmd")
    public String baseDateYmd;
    /** 更新日時 */
    @SerializedName("preUpdtDt")
    public String preUpdtDt;
    /** 更新日時(時間形式） */
    @SerializedName("preUpdtDtLong")
    public Long preUpdtDtLong;

    /** シフトID（スケジュールID） */
    @SerializedName("sftId")
    public String sftId;
    /** 連携解除フラグ */
    @SerializedName("linkCancelledFlag")
    public String linkCancelledFlg;
    /**
     * 休みフラグ
     */
    @SerializedName(value = "dayOffFlg")
    public String dayOffFlg;
    /**
     * 終日フラグ
     */
    @SerializedName(value = "allDayFlg")
    public String allDayFlg;
    /** シフトの追加種類 */
    @SerializedName("sftAddKind")
    public String sftAddKind;
    /** シフト作成日時 */
    @SerializedName("sftCreatDtLong")
    public String sftCreatDtLong;
    /** コピーフラグ */
    @SerializedName("copiedFlag")
    public String copiedFlag;
    /** 削除フラグ */
    @SerializedName(value = "sbDelFlg")
    public String sbDelFlg;
}
