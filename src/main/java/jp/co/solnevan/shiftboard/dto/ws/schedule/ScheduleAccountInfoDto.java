package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * Plain holder, not Parcelable; fullNm comes as its own field alongside lastNm and firstNm.
 */
public class ScheduleAccountInfoDto {
    /**
     * スタッフ姓
     */
    @b_2("lastNm")
    public String lastNm;
    /**
     * スタッフ名
     */
    @b_2("firstNm")
    public String firstNm;
    /**
     * スタッフ姓名 全て表記
     */
    @b_2("fullNm")
    public String fullNm;
    /**
     * アカウントID
     */
    @b_2("accountId")
    public String accountId;
    /**
     * シフトユーザーID
     */
    @b_2("sftUserId")
    public String sftUserId;
    /**
     * SNSアカウント画像URL
     */
    @b_2("snsAccountImg")
    public String snsAccountImg;
    /**
     * SNSアカウントID
     */
    @b_2("snsAccountId")
    public String snsAccountId;
}
