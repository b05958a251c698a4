package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.a.y.b_2;

/**
 * One addressee of a business comment. It is Parcelable so the whole addressee list can travel
 * inside GroupCommunicationUserItemBizCmntListWsDto.
 */
public class GroupCommunicationUserItemBizCmntItemShiftUserListWsDto implements Parcelable
{
    /**ユーザID*/
    @b_2("sftUserId")
    public String sftUserId;

    /**ユーザイメージ*/
    @b_2("userImg")
    public String userImg;

    /**姓*/
    @b_2("lastNm")
    public String lastNm;

    /**名*/
    @b_2("firstNm")
    public String firstNm;

    /**
     * The read order must match writeToParcel: ID, image, last name, first name.
     */
    protected GroupCommunicationUserItemBizCmntItemShiftUserListWsDto(Parcel in)
    {
        sftUserId = in.readString();
        userImg = in.readString();
        lastNm = in.readString();
        firstNm = in.readString();
    }

    /**
     * Found through the class loader that the enclosing list DTO passes to readList.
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

    /**
     * No file descriptors are written.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(sftUserId);
        parcel.writeString(userImg);
        parcel.writeString(lastNm);
        parcel.writeString(firstNm);
    }
}
