/*
 * Holds a group role, an activity class to start and a Bundle of tab settings, and flattens them
 * into a Parcel for passing between screens. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: role, activity class, the InviteGroupSchemeDto entry, then the
 * TabDto entry.
 */
package jp.co.solnevan.shiftboard.dto.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.dto.scheme.InviteGroupSchemeDto;
import jp.co.solnevan.shiftboard.util.AppUtils;

/**
 * マネージャ内の情報の保持クラス
 */
public class ManagerDto implements Parcelable {

    /**
     * グループ権限
     */
    public int role;

    /**
     * 遷移先起動Activity
     */
    public Class<?> startActivity;

    /**
     * 遷移先設定情報
     * <br>
     * InviteGroupSchemeDto と TabDto を保持する
     */
    public Bundle tabExtras;

    public ManagerDto() {
    }

    protected ManagerDto(Parcel in) {
        this.role = in.readInt();
        // Class objects are Serializable, so the activity class travels by serialization and is
        // cast back here.
        this.startActivity = (Class<?>) in.readSerializable();
        // tabExtras is still null at this point. The bundle returned from this first read is the
        // one handed to the second read for TabDto, and the result of that read is what tabExtras
        // finally holds.
        this.tabExtras = AppUtils.readParcelableIntoBundle(in, this.tabExtras, InviteGroupSchemeDto.class);
        this.tabExtras = AppUtils.readParcelableIntoBundle(in, this.tabExtras, TabDto.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A change to this order must be matched in the Parcel constructor, or the fields are read
        // back into the wrong places.
        dest.writeInt(this.role);
        dest.writeSerializable(this.startActivity);
        AppUtils.writeParcelableFromBundle(dest, flags, this.tabExtras, InviteGroupSchemeDto.class);
        AppUtils.writeParcelableFromBundle(dest, flags, this.tabExtras, TabDto.class);
    }

    public static final Creator<ManagerDto> CREATOR = new Creator<ManagerDto>() {
        @Override
        public ManagerDto createFromParcel(Parcel source) {
            return new ManagerDto(source);
        }

        @Override
        public ManagerDto[] newArray(int size) {
            return new ManagerDto[size];
        }
    };
}
