/*
 * Carries an email to launch (recipient address, an HTML flag, subject and body) between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: address, flag, subject, body.
 */
package jp.co.solnevan.shiftboard.dto.utils;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.util.AppUtils;

public class EmailLauncherDto implements Parcelable {
    public String mailAddress;
    public boolean isHtml;
    public String subject;
    public String body;

    protected EmailLauncherDto(Parcel in) {
        mailAddress = in.readString();
        // Uses the AppUtils helper that pairs with the writeBoolean call below, so both sides
        // encode the flag the same way.
        isHtml = AppUtils.readBoolean(in);
        subject = in.readString();
        body = in.readString();
    }

    public EmailLauncherDto() {}

    public static final Creator<EmailLauncherDto> CREATOR = new Creator<EmailLauncherDto>() {
        @Override
        public EmailLauncherDto createFromParcel(Parcel in) {
            return new EmailLauncherDto(in);
        }

        @Override
        public EmailLauncherDto[] newArray(int size) {
            return new EmailLauncherDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailAddress);
        AppUtils.writeBoolean(dest, isHtml);
        dest.writeString(subject);
        dest.writeString(body);
    }
}
