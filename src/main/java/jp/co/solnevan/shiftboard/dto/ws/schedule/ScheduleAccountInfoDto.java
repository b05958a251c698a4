/*
 * Plain Gson-mapped holder, not Parcelable, for a staff account: last, first and full names,
 * account and shift-user ids, and an SNS account id with its image URL. fullNm arrives as its own
 * JSON value and is not built from lastNm and firstNm here.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import com.google.gson.annotations.SerializedName;

public class ScheduleAccountInfoDto {
    /**
     * スタッフ姓
     */
    @SerializedName("lastNm")
    public String lastNm;
    /**
     * スタッフ名
     */
    @SerializedName("firstNm")
    public String firstNm;
    /**
     * スタッフ姓名 全て表記
     */
    @SerializedName("fullNm")
    public String fullNm;
    /**
     * アカウントID
     */
    @SerializedName("accountId")
    public String accountId;
    /**
     * シフトユーザーID
     */
    @SerializedName("sftUserId")
    public String sftUserId;
    /**
     * SNSアカウント画像URL
     */
    @SerializedName("snsAccountImg")
    public String snsAccountImg;
    /**
     * SNSアカウントID
     */
    @SerializedName("snsAccountId")
    public String snsAccountId;
}
