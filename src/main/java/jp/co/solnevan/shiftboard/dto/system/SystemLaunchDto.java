/*
 * Records a launch mode number and a notified flag, passes both through a Parcel, and lets callers
 * switch the mode with chained setters.
 */
package jp.co.solnevan.shiftboard.dto.system;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.util.AppUtils;

public class SystemLaunchDto implements Parcelable {

    /**
     * This class only ever sets 1 or 2. A fresh instance holds 0, which isAdvancedMode reports as
     * false.
     */
    public int mode;

    public boolean notified;

    public SystemLaunchDto() {
        super();
    }

    protected SystemLaunchDto(Parcel in) {
        mode = in.readInt();
        notified = AppUtils.readBoolean(in);
    }

    public boolean isAdvancedMode() {
        return mode == 2;
    }

    /**
     * Returns this so the setter can be chained. For example, new
     * SystemLaunchDto().setAdvancedMode() yields an instance whose isAdvancedMode() is true.
     */
    public SystemLaunchDto setBasicMode() {
        mode = 1;
        return this;
    }

    public SystemLaunchDto setAdvancedMode() {
        mode = 2;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        AppUtils.writeBoolean(dest, notified);
    }

    public static final Creator<SystemLaunchDto> CREATOR = new Creator<SystemLaunchDto>() {
        @Override
        public SystemLaunchDto createFromParcel(Parcel in) {
            return new SystemLaunchDto(in);
        }

        @Override
        public SystemLaunchDto[] newArray(int size) {
            return new SystemLaunchDto[size];
        }
    };
}
