/*
 * Describes a store by name and code plus three flags, passes it through a Parcel, and shows its
 * name when printed as text.
 */
package jp.co.solnevan.shiftboard.dto.shift;

import android.os.Parcel;
import android.os.Parcelable;

public class ShiftStoreDto implements Parcelable {

    public String name;
    public String code;
    public boolean favorite;
    public boolean hidden;
    public boolean pinned;

    public ShiftStoreDto() {
        super();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
    }

    protected ShiftStoreDto(Parcel in) {
        name = in.readString();
        code = in.readString();
        // Any non-zero byte reads back as true, so only 0 gives false.
        favorite = in.readByte() != 0;
        hidden = in.readByte() != 0;
        pinned = in.readByte() != 0;
    }

    public static final Creator<ShiftStoreDto> CREATOR = new Creator<ShiftStoreDto>() {
        @Override
        public ShiftStoreDto createFromParcel(Parcel in) {
            return new ShiftStoreDto(in);
        }

        @Override
        public ShiftStoreDto[] newArray(int size) {
            return new ShiftStoreDto[size];
        }
    };
}
