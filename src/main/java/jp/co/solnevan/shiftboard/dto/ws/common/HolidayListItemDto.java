/*
 * One holiday entry: the holiday string and its name, both mapped from JSON by Gson.
 */
package jp.co.solnevan.shiftboard.dto.ws.common;

import com.google.gson.annotations.SerializedName;

public class HolidayListItemDto {
    @SerializedName("holiday")
    public String holiday;
    @SerializedName("holidayName")
    public String holidayName;

}
