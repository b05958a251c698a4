/*
 * Wraps a list of week strings so it can travel through a Parcel. An instance is either built
 * around an existing list by fromList or rebuilt from a Parcel through CREATOR.
 */
package jp.co.solnevan.shiftboard.dto.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WeekSelectionDto implements Parcelable {
    public List<String> weeks;

    protected WeekSelectionDto(Parcel in) {
        // readStringList fills a list in place, so an empty list has to exist before it is called.
        weeks = new ArrayList<String>();
        in.readStringList(weeks);
    }

    public WeekSelectionDto() {}

    public static final Creator<WeekSelectionDto> CREATOR = new Creator<WeekSelectionDto>() {
        @Override
        public WeekSelectionDto createFromParcel(Parcel in) {
            return new WeekSelectionDto(in);
        }

        @Override
        public WeekSelectionDto[] newArray(int size) {
            return new WeekSelectionDto[size];
        }
    };

    public static WeekSelectionDto fromList(List<String> items) {
        WeekSelectionDto dto = new WeekSelectionDto();
        // Stores the caller's list itself rather than a copy, so later changes to items show
        // through this DTO.
        dto.weeks = items;
        return dto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(weeks);
    }
}
