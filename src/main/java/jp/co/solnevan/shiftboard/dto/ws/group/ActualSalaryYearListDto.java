/*
 * Gson-mapped yearly entry of the actual-salary data, holding a year key, its monthly entries, and
 * this person's totals across all groups for the year. The totals are strings and follow the same
 * cutOff and begin sets as the monthly level, plus a last-update salary total.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *実績給料の「年」のデータ
 */
public class ActualSalaryYearListDto
{
    /**
     * GroupSalaryActualDto calls equals directly on this key, so every entry needs a non-null
     * year.
     */
    @SerializedName("year")
    public String year;

    /**
     * Kept in JSON order; the lookups in GroupSalaryActualDto use the first entry whose month
     * matches.
     */
    @SerializedName("actualSalaryMonthList")
    public List<ActualSalaryMonthListDto> actualSalaryMonthList;

    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffSalarySumYear")
    public String cutOffSalarySumYear;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffTranspSumYear")
    public String cutOffTranspSumYear;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffShiftCntSumYear")
    public String cutOffShiftCntSumYear;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffWorkMinutesSumYear")
    public String cutOffWorkMinutesSumYear;


    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginSalarySumYear")
    public String beginSalarySumYear;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginTranspSumYear")
    public String beginTranspSumYear;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginShiftCntSumYear")
    public String beginShiftCntSumYear;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginWorkMinutesSumYear")
    public String beginWorkMinutesSumYear;


    /**最終更新で直近の更新したグループの給与の合計*/
    @SerializedName("lastUpdateShiftSumMoneyYear")
    public String lastUpdateShiftSumMoneyYear;
}
