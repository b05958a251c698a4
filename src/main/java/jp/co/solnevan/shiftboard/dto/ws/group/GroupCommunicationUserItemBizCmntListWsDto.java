/*
 * One TO list entry of a communication, holding its kind, user count, display text and target
 * users; Gson maps it and Android parcels carry it. Writing and reading go field by field in the
 * same order, ending with the user list, whose elements are Parcelable themselves.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupCommunicationUserItemBizCmntListWsDto implements Parcelable
{
	/**TOリスト種別 1：全員 2：個別選択 3：役職・性別・年代選択*/
	@SerializedName("toListKind")
	public String toListKind;

	/**ユーザ数 toListKindが2、3の場合のみ入る*/
	@SerializedName("userNum")
	public String userNum;

	/**表示文言 toListKindが1の場合：全員　2の場合：個別選択、3の場合：その選択文言*/
	@SerializedName("display")
	public String display;

	/**TO対象ユーザリスト*/
	@SerializedName("toSftUserList")
	public List<GroupCommunicationUserItemBizCmntItemShiftUserListWsDto> toSftUserList;

    protected GroupCommunicationUserItemBizCmntListWsDto(Parcel in)
    {
        toListKind = in.readString();
        userNum = in.readString();
        display = in.readString();
        // The field has no initializer, so it is still null here, and this branch always creates
        // the list that readList appends to.
        if (toSftUserList == null) {
            toSftUserList = new ArrayList<GroupCommunicationUserItemBizCmntItemShiftUserListWsDto>();
        }
        // The class loader lets readList resolve the element class and its CREATOR for each entry.
        in.readList(toSftUserList, GroupCommunicationUserItemBizCmntItemShiftUserListWsDto.class.getClassLoader());
    }

    public static final Creator<GroupCommunicationUserItemBizCmntListWsDto> CREATOR = new Creator<GroupCommunicationUserItemBizCmntListWsDto>()
    {
        @Override
        public GroupCommunicationUserItemBizCmntListWsDto createFromParcel(Parcel in)
        {
            return new GroupCommunicationUserItemBizCmntListWsDto(in);
        }

        @Override
        public GroupCommunicationUserItemBizCmntListWsDto[] newArray(int size)
        {
            return new GroupCommunicationUserItemBizCmntListWsDto[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(toListKind);
        parcel.writeString(userNum);
        parcel.writeString(display);
        // The list is written last, so the constructor must read it last; each element goes out
        // through its own writeToParcel.
        parcel.writeList(toSftUserList);
    }
}
