/*
 * Holds a pager's position, scroll state and pending position as a Parcelable; the three ints are
 * written and read back in the same order.
 */
package jp.co.solnevan.shiftboard.dto.view;

import android.os.Parcel;
import android.os.Parcelable;

public class SBViewPagerDto implements Parcelable {
    public int position;
    public int scrollState;
    public int pendingPosition;

    /**
     * Starts at newPage with the scroll state and pending position both reset to 0.
     */
    public SBViewPagerDto(int newPage) {
        position = newPage;
        scrollState = 0;
        pendingPosition = 0;
    }

    /**
     * Private, so outside code restores an instance only through CREATOR.
     */
    private SBViewPagerDto(Parcel in) {
        position = in.readInt();
        scrollState = in.readInt();
        pendingPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(scrollState);
        dest.writeInt(pendingPosition);
    }

    public static final Parcelable.Creator<SBViewPagerDto> CREATOR = new Parcelable.Creator<SBViewPagerDto>() {

        public SBViewPagerDto createFromParcel(Parcel in) {
            return new SBViewPagerDto(in);
        }

        public SBViewPagerDto[] newArray(int size) {
            return new SBViewPagerDto[size];
        }

    };
}
