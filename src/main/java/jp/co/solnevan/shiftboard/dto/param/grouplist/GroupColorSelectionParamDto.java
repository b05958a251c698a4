/*
 * Immutable parameter pairing a group color string with the ColorSource it came from, parcelled as
 * two strings with the enum written by name and restored through valueOf.
 */
package jp.co.solnevan.shiftboard.dto.param.grouplist;

import android.os.Parcel;
import android.os.Parcelable;

public final class GroupColorSelectionParamDto implements Parcelable {

    public enum ColorSource {SHOP, ONE_SHOT}

    public final String groupColor;
    public final ColorSource from;

    public GroupColorSelectionParamDto(String groupColor, ColorSource from) {
        this.groupColor = groupColor;
        this.from = from;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(groupColor);
        // from must be non-null here, since name() is called on it.
        out.writeString(from.name());
    }

    public static final Creator<GroupColorSelectionParamDto> CREATOR = new Creator<GroupColorSelectionParamDto>() {
        @Override
        public GroupColorSelectionParamDto createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException when the stored name matches no ColorSource
            // constant, so renaming a constant breaks reading parcels written under the old name.
            return new GroupColorSelectionParamDto(parcel.readString(), ColorSource.valueOf(parcel.readString()));
        }

        @Override
        public GroupColorSelectionParamDto[] newArray(int size) {
            return new GroupColorSelectionParamDto[size];
        }
    };
}
