/*
 * Gson-mapped monthly entry of the actual-salary data, holding a month key, the per-group
 * breakdown, and this person's totals across all groups, all as strings. getSalarySum turns the
 * cutOff salary and transport totals into one number.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *実績給料の「年」の中の「月」のデータ
 */
public class ActualSalaryMonthListDto
{
    /**
     * GroupSalaryActualDto matches this key against the displayed month with equals, so both must
     * be formatted exactly alike.
     */
    @SerializedName("month")
    public String month;

    /**
     * Per-group breakdown for this month; Gson leaves it null when the JSON omits it.
     */
    @SerializedName("actualSalaryGroupMonthList")
    public List<ActualSalaryGroupMonthListDto> actualSalaryGroupMonthList;


    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffSalarySumMonth")
    public String cutOffSalarySumMonth;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffTranspSumMonth")
    public String cutOffTranspSumMonth;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffShiftCntSumMonth")
    public String cutOffShiftCntSumMonth;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("cutOffWorkMinutesSumMonth")
    public String cutOffWorkMinutesSumMonth;


    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginSalarySumMonth")
    public String beginSalarySumMonth;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginTranspSumMonth")
    public String beginTranspSumMonth;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginShiftCntSumMonth")
    public String beginShiftCntSumMonth;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @SerializedName("beginWorkMinutesSumMonth")
    public String beginWorkMinutesSumMonth;


    /**最終更新で直近の更新したグループの給与の合計*/
    @SerializedName("lastUpdateShiftSumMoneyMonth")
    public String lastUpdateShiftSumMoneyMonth;

    /**
     * Adds cutOff salary and cutOff transport, so "1200" and "300" give 1500, and returns -1 when
     * the salary total is missing.
     */
    public long getSalarySum()
    {
        if(cutOffSalarySumMonth == null)
        {
            return -1;
        }

        long sum  = 0;
        // Long.parseLong throws NumberFormatException for text that is not a plain integer, such
        // as a decimal or a grouped "1,200".
        sum += Long.parseLong(cutOffSalarySumMonth);

        // A missing transport total counts as zero and does not turn the result into -1.
        if(cutOffTranspSumMonth != null)
        {
            sum += Long.parseLong(cutOffTranspSumMonth);
        }

        return sum;
    }
}
