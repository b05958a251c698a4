/*
 * Holds a title, body text and two on/off flags for mail and SMS, and passes them through a
 * Parcel. The two booleans go through paired AppUtils helpers, because reading and writing must
 * use the same encoding.
 */
package jp.co.solnevan.shiftboard.dto.setting;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.util.AppUtils;

public class AccountRegistrationInstructDto implements Parcelable {

    public String title;
    public String body;
    public boolean mailEnabled;
    public boolean smsEnabled;

    public AccountRegistrationInstructDto() {
        super();
    }

    protected AccountRegistrationInstructDto(Parcel in) {
        title = in.readString();
        body = in.readString();
        // Reads must mirror writeToParcel: title, body, then mailEnabled before smsEnabled.
        // Swapping the two helper calls would silently exchange the flags.
        mailEnabled = AppUtils.readBoolean(in);
        smsEnabled = AppUtils.readBoolean(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        AppUtils.writeBoolean(dest, mailEnabled);
        AppUtils.writeBoolean(dest, smsEnabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountRegistrationInstructDto> CREATOR = new Creator<AccountRegistrationInstructDto>() {
        @Override
        public AccountRegistrationInstructDto createFromParcel(Parcel in) {
            return new AccountRegistrationInstructDto(in);
        }

        @Override
        public AccountRegistrationInstructDto[] newArray(int size) {
            return new AccountRegistrationInstructDto[size];
        }
    };
}
