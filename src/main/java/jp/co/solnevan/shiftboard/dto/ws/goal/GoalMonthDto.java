/*
 * Holds one month's target figure inside a GoalYearDto, parsed from JSON and parcelable. The
 * parcel constructor reads month and then targetFigure, the same order in which writeToParcel
 * writes them.
 */
package jp.co.solnevan.shiftboard.dto.ws.goal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GoalMonthDto implements Parcelable {

	@SerializedName("month")
	public String month;

	@SerializedName("targetFigure")
	public String targetFigure;


	public GoalMonthDto(Parcel in) {
		month = in.readString();
		targetFigure = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(month);
		dest.writeString(targetFigure);
	}

    /**
     * GoalYearDto's readList uses this to rebuild each month entry from the parcel.
     */
    public static final Parcelable.Creator<GoalMonthDto> CREATOR = new Parcelable.Creator<GoalMonthDto>() {
        @Override
        public GoalMonthDto createFromParcel(Parcel in) {
            return new GoalMonthDto(in);
        }

        @Override
        public GoalMonthDto[] newArray(int size) {
            return new GoalMonthDto[size];
        }
    };
}
