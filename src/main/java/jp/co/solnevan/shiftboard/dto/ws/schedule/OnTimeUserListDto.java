/*
 * Holds a user's id, image URL and last and first names as Gson maps them from JSON.
 * writeToParcel, the protected constructor and CREATOR copy these four strings to and from a
 * Parcel.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OnTimeUserListDto implements Parcelable {

    /** シフトユーザー一意ID */
    @SerializedName("sftUserId")
    public String sftUserId;
    /** シフトユーザー画像URL */
    @SerializedName("userImg")
    public String userImg;
    /** シフトユーザーの姓 */
    @SerializedName("lastNm")
    public String lastNm;
    /** シフトユーザーの名 */
    @SerializedName("firstNm")
    public String firstNm;

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The constructor reads in this same order, so changing one side alone moves values into
        // the wrong fields; for example, if the first write were dropped, userImg's value would be
        // read into sftUserId.
        parcel.writeString(sftUserId);
        parcel.writeString(userImg);
        parcel.writeString(lastNm);
        parcel.writeString(firstNm);
    }

    public static final Parcelable.Creator<OnTimeUserListDto> CREATOR = new Parcelable.Creator<OnTimeUserListDto>() {
        @Override
        public OnTimeUserListDto createFromParcel(Parcel parcel) {
            return new OnTimeUserListDto(parcel);
        }

        @Override
        public OnTimeUserListDto[] newArray(int size) {
            return new OnTimeUserListDto[size];
        }
    };

    /**
     * Protected, so outside this package and its subclasses only CREATOR builds instances from a
     * Parcel; a null that was written reads back as null.
     */
    protected OnTimeUserListDto(Parcel parcel) {
        sftUserId = parcel.readString();
        userImg = parcel.readString();
        lastNm = parcel.readString();
        firstNm = parcel.readString();
    }

}
