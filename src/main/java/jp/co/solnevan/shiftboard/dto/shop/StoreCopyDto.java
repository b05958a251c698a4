/*
 * Carries a store's name, address and phone number through a Parcel. The three strings are written
 * in that order and read back in the same order by the constructor that CREATOR uses.
 */
package jp.co.solnevan.shiftboard.dto.shop;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreCopyDto implements Parcelable {

    public String name;
    public String address;
    public String phone;

    public StoreCopyDto() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
    }

    /**
     * Changing the field order here without making the same change in writeToParcel would put the
     * address into phone and shift the other values.
     */
    protected StoreCopyDto(Parcel in) {
        name = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    public static final Creator<StoreCopyDto> CREATOR = new Creator<StoreCopyDto>() {
        @Override
        public StoreCopyDto createFromParcel(Parcel in) {
            return new StoreCopyDto(in);
        }

        @Override
        public StoreCopyDto[] newArray(int size) {
            return new StoreCopyDto[size];
        }
    };
}
