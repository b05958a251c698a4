/*
 * Salary settings contract that GroupSalaryTermDto implements: raw string values for times,
 * category and allowance, the holiday flag list, and int rates.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import java.util.List;

public interface SalaryInterface {

    String getPresWorkTime(); //規定勤務時間

    String getNightWorkStart(); //深夜開始時刻_平日

    String getNightWorkEnd(); //深夜終了時刻_平日

    String getHolNightWorkStart(); // 深夜開始時刻休日

    String getHolNightWorkEnd(); // 深夜終了時刻休日

    String getSalCtgry(); //基準勤務時間

    int getSalaryInt();

    String getAllowance();

    String getAllowanceKind();

    //休日設定_休日
    List<String> getHolidaySetupF();

    int getNightSalaryInt();

    int getHolidaySalaryInt();

    int getHolidayNightSalaryInt();
}
