package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * スケジュール/個人
 */
public class ScheduleDto {

    //メンバーアカウントID
    @b_2("dstAccountId")
    public String dstAccountId;

    // シフトユーザーID
    @b_2("dstSftUserId")
    public String dstSftUserId;

    // グループID
    @b_2("groupId")
    public String groupId;

    // シフト変更リクエストID
    @b_2("sftChgReqId")
    public String sftChgReqId;

    //相手シフトありF
    @b_2("changeReqF")
    public String changeReqF;

    //交代済みのシフトありF
    @b_2("changeCompF")
    public String changeCompF;

    // シャッフル対象シフトF
    @b_2("sftRecalcF")
    public String sftRecalcF;

    // シフトID
    @b_2("sftId")
    public String sftId;

    // シフト名
    @b_2("sftNm")
    public String sftNm;

    // シフト開始日時
    @b_2("startDt")
    public String startDt;

    // シフト終了日時
    @b_2("endDt")
    public String endDt;

    // グループ名
    @b_2("groupNm")
    public String groupNm;

    // 店舗名
    @b_2("shopNm")
    public String shopNm;

    // シフトコメント
    @b_2("sftCmnt")
    public String sftCmnt;

    // 休憩時間
    @b_2("breakTime")
    public String breakTime;

    // 深夜休憩時間
    @b_2("nightBreakTime")
    public String nightBreakTime;

    // シフト給与
    @b_2("sftSalary")
    public String sftSalary;

    // 給与単価
    @b_2("salary")
    public String salary;

    // 交通費計算パターン
    @b_2("transpCalcType")
    public String transpCalcType;

    // 交通費金額
    @b_2("transp")
    public String transp;

    // 手当ID
    @b_2("allowanceKind")
    public String allowanceKind;

    // 手当金額
    @b_2("allowance")
    public String allowance;

    // 合計勤務時間
    @b_2("presWorkTime")
    public String presWorkTime;

    // 基本給与
    @b_2("salCtgry")
    public String salCtgry;

    // ARRANGE_ID
    @b_2("sftAddKind")
    public String sftAddKind;

    // 最終更新日時
    @b_2("preUpdtDt")
    public String preUpdtDt;

    // 最終更新日時(long型)
    @b_2("preUpdtDtLong")
    public Long preUpdtDtLong;

    // 本実績登録時に指定するLong型の対象シフト更新日時
    @b_2("sftCreatDtLong")
    public long sftCreatDtLong;

    // 深夜時間帯開始時間
    @b_2("nightWorkStart")
    public String nightWorkStart;

    // 深夜時間帯終了時間
    @b_2("nightWorkEnd")
    public String nightWorkEnd;

    // 深夜給与
    @b_2("nightSalary")
    public String nightSalary;

    // 支払日
    @b_2("payDay")
    public String payDay;
}
