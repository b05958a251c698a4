/*
 * Group actual-salary response holding group-wide totals plus a year, month and group tree of
 * totals, all Gson strings. getActualSalary and getTransportationCost walk the tree the same way.
 * They take the first year entry equal to the given year, and for kind 1 the first matching month
 * in it. They return that level's cutOff total, or "0" when data is missing.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupSalaryActualDto extends BaseWebServiceResponse
{
    /**最後の月に表示してる日付*/
    @SerializedName("lastDispDateMonth")
    public String lastDispDateMonth;

    /**最後の年に表示してる日付*/
    @SerializedName("lastDispDateYear")
    public String lastDispDateYear;

    /**給与の合計(このグループの中のすべてのメンバーの合計)*/
    @SerializedName("salarySumAll")
    public String salarySumAll;

    /**交通費の合計(このグループの中のすべてのメンバーの合計)*/
    @SerializedName("transpSumAll")
    public String transpSumAll;

    /**勤務時間の合計(このグループの中のすべてのメンバーの合計)*/
    @SerializedName("workMinutesSumAll")
    public String workMinutesSumAll;

    /**実績給与（年度-月-メンバ-給与）*/
    @SerializedName("actualSalaryYearList")
    public List<ActualSalaryYearListDto> actualSalaryYearList;

    /**実績の金額を取れてくる(kind 1：月 それ以外：年)*/
    public String getActualSalary(int kind, String lastDispDateYear, String lastDispDateMonth)
    {
        if(actualSalaryYearList == null)
        {
            return "0";
        }

        String salary = "0";

        yearLoop:
        for(ActualSalaryYearListDto actualSalaryYear : actualSalaryYearList)
        {
            // This is an exact string match, and each entry's year must be non-null, since equals
            // is called on it.
            if(!actualSalaryYear.year.equals(lastDispDateYear))
            {
                continue;
            }

            if(kind == 1)
            {
                // Returns "0" at once and skips any later entry with the same year.
                if(actualSalaryYear.actualSalaryMonthList == null)
                {
                    return "0";
                }

                for(ActualSalaryMonthListDto actualSalaryMonth : actualSalaryYear.actualSalaryMonthList)
                {
                    if(!actualSalaryMonth.month.equals(lastDispDateMonth))
                    {
                        continue;
                    }

                    // A matching month with a null cutOff salary still ends the search and leaves
                    // "0".
                    if(actualSalaryMonth.cutOffSalarySumMonth != null)
                    {
                        salary = actualSalaryMonth.cutOffSalarySumMonth;
                    }
                    // The label ends the year loop too; a plain break would fall into the continue
                    // below and keep scanning years.
                    break yearLoop;
                }
                // 該当する月がなければ次の年を探す
                continue;
            }
            else
            {
                if(actualSalaryYear.cutOffSalarySumYear != null)
                {
                    salary = actualSalaryYear.cutOffSalarySumYear;
                }
            }
            // Reached only in year mode, where the first matching year decides; a null cutOff
            // total there leaves "0".
            break;
        }
        // Example: with kind 1 and entries [year Y without month M, year Y with M at "5000"], the
        // result is "5000" because the first entry is passed over by the continue.
        return salary;
    }

    /**実績の交通費を取れてくる(kind 1：月 それ以外：年)*/
    public String getTransportationCost(int kind, String lastDispDateYear, String lastDispDateMonth)
    {
        // Mirrors getActualSalary but returns cutOff transport totals; keep the two walks in step.
        if(actualSalaryYearList == null)
        {
            return "0";
        }

        String transpSumAll = "0";

        yearLoop:
        for(ActualSalaryYearListDto actualSalaryYear : actualSalaryYearList)
        {
            if(!actualSalaryYear.year.equals(lastDispDateYear))
            {
                continue;
            }

            if(kind == 1)
            {
                if(actualSalaryYear.actualSalaryMonthList == null)
                {
                    return "0";
                }

                for(ActualSalaryMonthListDto actualSalaryMonth : actualSalaryYear.actualSalaryMonthList)
                {
                    if(!actualSalaryMonth.month.equals(lastDispDateMonth))
                    {
                        continue;
                    }

                    // A matching month with a null transport total still ends the search and
                    // leaves "0".
                    if(actualSalaryMonth.cutOffTranspSumMonth!= null)
                    {
                        transpSumAll = actualSalaryMonth.cutOffTranspSumMonth;
                    }
                    break yearLoop;
                }
                // 該当する月がなければ次の年を探す
                continue;
            }
            else
            {
                if(actualSalaryYear.cutOffTranspSumYear != null)
                {
                    transpSumAll = actualSalaryYear.cutOffTranspSumYear;
                }
            }
            break;
        }
        return transpSumAll;
    }

    /**
     * Depends only on salarySumAll through StringUtils.isBlank; the year and month tree plays no
     * part.
     */
    public boolean isEnabled()
    {
        return !StringUtils.isBlank(salarySumAll);
    }
}
