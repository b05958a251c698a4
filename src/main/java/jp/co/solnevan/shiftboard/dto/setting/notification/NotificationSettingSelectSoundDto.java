/*
 * Passes one selected sound id between components through a Parcel. The id is a single int that
 * writeToParcel writes and the Parcel constructor called by CREATOR reads back.
 */
package jp.co.solnevan.shiftboard.dto.setting.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettingSelectSoundDto implements Parcelable {

    public int soundId;

    /**
     * The no-argument constructor leaves soundId at 0, and the int constructor sets it directly
     * without any check.
     */
    public NotificationSettingSelectSoundDto() {
        super();
    }

    public NotificationSettingSelectSoundDto(int soundId) {
        this.soundId = soundId;
    }

    protected NotificationSettingSelectSoundDto(Parcel in) {
        soundId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(soundId);
    }

    public static final Creator<NotificationSettingSelectSoundDto> CREATOR = new Creator<NotificationSettingSelectSoundDto>() {
        @Override
        public NotificationSettingSelectSoundDto createFromParcel(Parcel in) {
            return new NotificationSettingSelectSoundDto(in);
        }

        @Override
        public NotificationSettingSelectSoundDto[] newArray(int size) {
            return new NotificationSettingSelectSoundDto[size];
        }
    };
}
