package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * スケジュール/個人
 */
public class ScheduleDto {

    //メンバーアカウントID
    @SerializedName("dstAccountId")
    public String dstAccountId;

    // シフトユーザーID
    @SerializedName("dstSftUserId")
    public String dstSftUserId;

    // メンバー姓
    @SerializedName("dstLastNm")
    public String dstLastNm;

    // メンバー名
    @SerializedName("dstFirstNm")
    public String dstFirstNm;

    // グループID
    @SerializedName("groupId")
    public String groupId;

    // シフト変更リクエストID
    @SerializedName("sftChgReqId")
    public String sftChgReqId;

    //相手シフトありF
    @SerializedName("changeReqF")
    public String changeReqF;

    //交代済みのシフトありF
    @SerializedName("changeCompF")
    public String changeCompF;

    // シャッフル対象シフトF
    @SerializedName("sftRecalcF")
    public String sftRecalcF;

    // シフトID
    @SerializedName("sftId")
    public String sftId;

    // シフト名
    @SerializedName("sftNm")
    public String sftNm;

    // シフト開始日時
    @SerializedName("startDt")
    public String startDt;

    // シフト終了日時
    @SerializedName("endDt")
    public String endDt;

    // グループ名
    @SerializedName("groupNm")
    public String groupNm;

    // 店舗名
    @SerializedName("shopNm")
    public String shopNm;

    // シフトコメント
    @SerializedName("sftCmnt")
    public String sftCmnt;

    // 休憩時間
    @SerializedName("breakTime")
    public String breakTime;

    // 深夜休憩時間
    @SerializedName("nightBreakTime")
    public String nightBreakTime;

    // シフト給与
    @SerializedName("sftSalary")
    public String sftSalary;

    // 給与単価
    @SerializedName("salary")
    public String salary;

    // 交通費計算パターン
    @SerializedName("transpCalcType")
    public String transpCalcType;

    // 交通費金額
    @SerializedName("transp")
    public String transp;

    // 手当ID
    @SerializedName("allowanceKind")
    public String allowanceKind;

    // 手当金額
    @SerializedName("allowance")
    public String allowance;

    // 合計勤務時間
    @SerializedName("presWorkTime")
    public String presWorkTime;

    // 基本給与
    @SerializedName("salCtgry")
    public String salCtgry;

    // ARRANGE_ID
    @SerializedName("sftAddKind")
    public String sftAddKind;

    // 最終更新日時
    @SerializedName("preUpdtDt")
    public String preUpdtDt;

    // 最終更新日時(long型)
    @SerializedName("preUpdtDtLong")
    public Long preUpdtDtLong;

    // 本実績登録時に指定するLong型の対象シフト更新日時
    @SerializedName("sftCreatDtLong")
    public long sftCreatDtLong;

    // 深夜時間帯開始時間
    @SerializedName("nightWorkStart")
    public String nightWorkStart;

    // 深夜時間帯終了時間
    @SerializedName("nightWorkEnd")
    public String nightWorkEnd;

    // 深夜給与
    @SerializedName("nightSalary")
    public String nightSalary;

    // 支払日
    @SerializedName("payDay")
    public String payDay;
}
