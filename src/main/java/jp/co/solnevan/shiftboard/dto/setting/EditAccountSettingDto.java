/*
 * Wraps one account name so it can be passed through a Parcel. It can be built empty, built with a
 * name, or rebuilt by CREATOR from the single string that writeToParcel stores.
 */
package jp.co.solnevan.shiftboard.dto.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class EditAccountSettingDto implements Parcelable {

    public String accountName;

    public EditAccountSettingDto() {
        super();
    }

    public EditAccountSettingDto(String accountName) {
        this.accountName = accountName;
    }

    protected EditAccountSettingDto(Parcel in) {
        // The string is read back as it was written, so a null name stays null after the round
        // trip.
        accountName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
    }

    public static final Creator<EditAccountSettingDto> CREATOR = new Creator<EditAccountSettingDto>() {
        @Override
        public EditAccountSettingDto createFromParcel(Parcel in) {
            return new EditAccountSettingDto(in);
        }

        @Override
        public EditAccountSettingDto[] newArray(int size) {
            return new EditAccountSettingDto[size];
        }
    };
}
