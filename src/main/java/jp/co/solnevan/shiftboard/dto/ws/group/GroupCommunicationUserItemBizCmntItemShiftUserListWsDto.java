/*
 * One TO target user (ID, image, surname, given name) that Gson fills from JSON and that travels
 * inside GroupCommunicationUserItemBizCmntListWsDto through Android parcels. The parcel
 * constructor reads the four strings in the order writeToParcel writes them. Changing either order
 * without the other assigns values to the wrong fields.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupCommunicationUserItemBizCmntItemShiftUserListWsDto implements Parcelable
{
    /**ユーザID*/
    @SerializedName("sftUserId")
    public String sftUserId;

    /**ユーザイメージ*/
    @SerializedName("userImg")
    public String userImg;

    /**姓*/
    @SerializedName("lastNm")
    public String lastNm;

    /**名*/
    @SerializedName("firstNm")
    public String firstNm;

    /**
     * Read order is ID, image, surname, given name, matching writeToParcel.
     */
    protected GroupCommunicationUserItemBizCmntItemShiftUserListWsDto(Parcel in)
    {
        sftUserId = in.readString();
        userImg = in.readString();
        lastNm = in.readString();
        firstNm = in.readString();
    }

    /**
     * Parcel.readList in the containing list DTO finds this CREATOR through the class loader and
     * uses it to rebuild each element.
     */
    public static final Creator<GroupCommunicationUserItemBizCmntItemShiftUserListWsDto> CREATOR = new Creator<GroupCommunicationUserItemBizCmntItemShiftUserListWsDto>()
    {
        @Override
        public GroupCommunicationUserItemBizCmntItemShiftUserListWsDto createFromParcel(
                Parcel in)
        {
            return new GroupCommunicationUserItemBizCmntItemShiftUserListWsDto(in);
        }

        @Override
        public GroupCommunicationUserItemBizCmntItemShiftUserListWsDto[] newArray(int size)
        {
            return new GroupCommunicationUserItemBizCmntItemShiftUserListWsDto[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Each element that the containing DTO writes with writeList passes through here.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(sftUserId);
        parcel.writeString(userImg);
        parcel.writeString(lastNm);
        parcel.writeString(firstNm);
    }
}
