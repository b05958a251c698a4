/*
 * Web-service response listing a group's TO entries for communications; Gson maps it and Android
 * components pass it as a Parcelable. It extends BaseWebServiceResponse, so both writing and
 * reading begin with the base class's fields, followed by this class's four strings and then the
 * entry list. Both sides must keep the same order.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class GroupCommunicationUserListWsDto extends BaseWebServiceResponse implements Parcelable
{
	/**グループID*/
	@SerializedName("groupId")
	public String groupId;

	/**グループ名*/
	@SerializedName("groupNm")
	public String groupNm;

	/**ショップ名*/
	@SerializedName("shopNm")
	public String shopNm;

	/**次回取得情報*/
	@SerializedName("getDt")
	public String getDt;

	/**TO特定ユーザーリスト（bizCmntToList）*/
	@SerializedName("bizCmntToList")
	public List<GroupCommunicationUserItemBizCmntListWsDto> bizCmntToList;

    /**
     * No-argument constructor for building instances outside the parcel path; Gson also uses a
     * no-argument constructor when one exists.
     */
    public GroupCommunicationUserListWsDto()
    {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The base fields go first, and super(in) in the Parcel constructor reads them back from
        // that same position.
        super.writeToParcel(out, flags);
        out.writeString(groupId);
        out.writeString(groupNm);
        out.writeString(shopNm);
        out.writeString(getDt);
        out.writeList(bizCmntToList);
    }

    protected GroupCommunicationUserListWsDto(Parcel in)
    {
        super(in);
        groupId = in.readString();
        groupNm = in.readString();
        shopNm = in.readString();
        getDt = in.readString();
        // This is always true for a new object, since the field has no initializer; readList needs
        // an existing list to append to.
        if (bizCmntToList == null) {
            bizCmntToList = new ArrayList<GroupCommunicationUserItemBizCmntListWsDto>();
        }
        // The class loader lets readList find the element CREATOR; each entry in turn rebuilds its
        // own user list.
        in.readList(bizCmntToList, GroupCommunicationUserItemBizCmntListWsDto.class.getClassLoader());
    }

    public static final Creator<GroupCommunicationUserListWsDto> CREATOR = new Creator<GroupCommunicationUserListWsDto>() {
        public GroupCommunicationUserListWsDto createFromParcel(Parcel in) {
            return new GroupCommunicationUserListWsDto(in);
        }

        public GroupCommunicationUserListWsDto[] newArray(int size) {
            return new GroupCommunicationUserListWsDto[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
