/*
 * Holds one year's target figure and its monthly entries, the structure that
 * GoalListDto.getTargetFigure searches. It is parsed from JSON by Gson and can be passed as a
 * Parcelable.
 */
package jp.co.solnevan.shiftboard.dto.ws.goal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GoalYearDto implements Parcelable {

	@SerializedName("year")
	public String year;

	@SerializedName("targetFigure")
	public String targetFigure;

	@SerializedName("targetFigureMonthList")
	public List<GoalMonthDto> targetFigureMonthList;


	public GoalYearDto(Parcel in) {
		year = in.readString();
		targetFigure = in.readString();
		// A new list is needed because readList fills one that already exists; each element is
		// rebuilt through GoalMonthDto.CREATOR, found with the class loader given.
		targetFigureMonthList = new ArrayList<GoalMonthDto>();
		in.readList(targetFigureMonthList, GoalMonthDto.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(year);
		dest.writeString(targetFigure);
		// Written after the two strings, which is the order the parcel constructor reads them back
		// in.
		dest.writeList(targetFigureMonthList);
	}

	public static final Creator<GoalYearDto> CREATOR = new Creator<GoalYearDto>() {
		@Override
		public GoalYearDto createFromParcel(Parcel in) {
			return new GoalYearDto(in);
		}

		@Override
		public GoalYearDto[] newArray(int size) {
			return new GoalYearDto[size];
		}
	};
}
