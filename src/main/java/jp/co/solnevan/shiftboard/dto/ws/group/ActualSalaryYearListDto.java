package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import java.util.List;

/**
 *実績給料の「年」のデータ
 */
public class ActualSalaryYearListDto
{
    /**
     * Compared with String.equals against the requested year in GroupSalaryActualDto, so it must
     * be non-null and match that text exactly.
     */
    @b_2("year")
    public String year;

    /**
     * A null list makes a monthly lookup in GroupSalaryActualDto return "0" at once, without
     * checking later year entries.
     */
    @b_2("actualSalaryMonthList")
    public List<ActualSalaryMonthListDto> actualSalaryMonthList;

    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("cutOffSalarySumYear")
    public String cutOffSalarySumYear;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("cutOffTranspSumYear")
    public String cutOffTranspSumYear;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @b_2("cutOffShiftCntSumYear")
    public String cutOffShiftCntSumYear;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("cutOffWorkMinutesSumYear")
    public String cutOffWorkMinutesSumYear;


    /**給与の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("beginSalarySumYear")
    public String beginSalarySumYear;

    /**交通費の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("beginTranspSumYear")
    public String beginTranspSumYear;

    /**シフトの件数(この人が加入してるすべてのグループの合計)*/
    @b_2("beginShiftCntSumYear")
    public String beginShiftCntSumYear;

    /**勤務時間の合計(この人が加入してるすべてのグループの合計)*/
    @b_2("beginWorkMinutesSumYear")
    public String beginWorkMinutesSumYear;


    /**最終更新で直近の更新したグループの給与の合計*/
    @b_2("lastUpdateShiftSumMoneyYear")
    public String lastUpdateShiftSumMoneyYear;
}
