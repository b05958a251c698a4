/*
 * Carries one integer salary type through a Parcel. The value is written and read as a single int,
 * so any value round-trips unchanged, including the default 0 from the no-argument constructor.
 */
package jp.co.solnevan.shiftboard.dto.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class SalarySettingDetailDto implements Parcelable {

    /**
     * Nothing in this class limits its range.
     */
    public int salaryType;

    public SalarySettingDetailDto() {
        super();
    }

    protected SalarySettingDetailDto(Parcel in) {
        salaryType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(salaryType);
    }

    public static final Creator<SalarySettingDetailDto> CREATOR = new Creator<SalarySettingDetailDto>() {
        @Override
        public SalarySettingDetailDto createFromParcel(Parcel in) {
            return new SalarySettingDetailDto(in);
        }

        @Override
        public SalarySettingDetailDto[] newArray(int size) {
            return new SalarySettingDetailDto[size];
        }
    };
}
