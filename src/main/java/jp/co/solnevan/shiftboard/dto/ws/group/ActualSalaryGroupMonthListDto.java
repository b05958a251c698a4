package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

/**
 *実績給料の「年」の中の「月」の中にあるグループごとのデータ
 */
public class ActualSalaryGroupMonthListDto
{
    /**職員ID*/
    @b_2("staffId")
    public String staffId;

    /**グループ固有のID*/
    @b_2("groupId")
    public String groupId;

    /**給与の合計*/
    @b_2("cutOffSalarySumGroupMonth")
    public String cutOffSalarySumGroupMonth;

    /**交通費の合計*/
    @b_2("cutOffTranspSumGroupMonth")
    public String cutOffTranspSumGroupMonth;

    /**シフトの件数*/
    @b_2("cutOffShiftCntSumGroupMonth")
    public String cutOffShiftCntSumGroupMonth;

    /**勤務時間の合計*/
    @b_2("cutOffWorkMinutesSumGroupMonth")
    public String cutOffWorkMinutesSumGroupMonth;





    /**
     * The begin* fields mirror the four cutOff* fields above under a second prefix. All values
     * arrive as strings and must be parsed before any arithmetic.
     */
    @b_2("beginSalarySumGroupMonth")
    public String beginSalarySumGroupMonth;

    @b_2("beginTranspSumGroupMonth")
    public String beginTranspSumGroupMonth;

    @b_2("beginShiftCntSumGroupMonth")
    public String beginShiftCntSumGroupMonth;

    @b_2("beginWorkMinutesSumGroupMonth")
    public String beginWorkMinutesSumGroupMonth;
}
