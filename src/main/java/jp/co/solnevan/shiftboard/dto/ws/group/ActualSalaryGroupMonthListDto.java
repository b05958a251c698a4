/*
 * Gson-mapped record of one staff member's totals in one group for one month, held in the
 * per-group list of each monthly entry of the actual-salary data. Every value arrives as a string,
 * counts and minutes included, so callers must parse it; there are two parallel sets of totals,
 * one prefixed cutOff and one prefixed begin.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

/**
 *実績給料の「年」の中の「月」の中にあるグループごとのデータ
 */
public class ActualSalaryGroupMonthListDto
{
    /**職員ID*/
    @SerializedName("staffId")
    public String staffId;

    /**グループ固有のID*/
    @SerializedName("groupId")
    public String groupId;

    /**給与の合計*/
    @SerializedName("cutOffSalarySumGroupMonth")
    public String cutOffSalarySumGroupMonth;

    /**交通費の合計*/
    @SerializedName("cutOffTranspSumGroupMonth")
    public String cutOffTranspSumGroupMonth;

    /**シフトの件数*/
    @SerializedName("cutOffShiftCntSumGroupMonth")
    public String cutOffShiftCntSumGroupMonth;

    /**勤務時間の合計*/
    @SerializedName("cutOffWorkMinutesSumGroupMonth")
    public String cutOffWorkMinutesSumGroupMonth;





    /**
     * The begin-prefixed totals mirror the cutOff ones above field for field: salary, transport,
     * shift count and work minutes.
     */
    @SerializedName("beginSalarySumGroupMonth")
    public String beginSalarySumGroupMonth;

    @SerializedName("beginTranspSumGroupMonth")
    public String beginTranspSumGroupMonth;

    @SerializedName("beginShiftCntSumGroupMonth")
    public String beginShiftCntSumGroupMonth;

    @SerializedName("beginWorkMinutesSumGroupMonth")
    public String beginWorkMinutesSumGroupMonth;
}
