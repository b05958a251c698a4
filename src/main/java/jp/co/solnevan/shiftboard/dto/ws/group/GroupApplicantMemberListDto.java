/*
 * Applicant member record for a group that Gson fills from JSON and that Android components pass
 * to each other as a Parcelable. The parcel constructor and writeToParcel read and write the nine
 * string fields in one fixed order, and that order is the parcel format. Reordering one side
 * without the other shifts every later value into the wrong field. saveParcel copies all fields
 * over from another instance.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupApplicantMemberListDto implements Parcelable
{
	/**グループ申請メンバID*/
    @SerializedName("groupApplicantMemId")
	public String groupApplicantMemId;

	/**ユーザID*/
    @SerializedName("sftUserId")
	public String sftUserId;

	/**アカウントID*/
    @SerializedName("accountId")
	public String accountId;

	/**姓*/
    @SerializedName("lastNm")
	public String lastNm;

	/**名*/
    @SerializedName("firstNm")
	public String firstNm;

	/**フルネーム*/
    @SerializedName("fullNm")
	public String fullNm;

	/**SNSの種類*/
    @SerializedName("snsKind")
	public String snsKind;

	/**SNSアカウントID*/
    @SerializedName("snsAccountId")
	public String snsAccountId;

	/**SNSアカウントのアイコンイメージ*/
    @SerializedName("snsAccountImg")
	public String snsAccountImg;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; CREATOR calls this.
     */
    public GroupApplicantMemberListDto(Parcel in)
    {
        groupApplicantMemId = in.readString();
        sftUserId = in.readString();
        accountId = in.readString();
        lastNm = in.readString();
        firstNm = in.readString();
        fullNm = in.readString();
        snsKind = in.readString();
        snsAccountId = in.readString();
        snsAccountImg = in.readString();
    }

    /**
     * Overwrites all nine fields with the references held by f, so f must not be null.
     */
    public void saveParcel(GroupApplicantMemberListDto f)
    {
        groupApplicantMemId = f.groupApplicantMemId;
        sftUserId = f.sftUserId;
        accountId = f.accountId;
        lastNm = f.lastNm;
        firstNm = f.firstNm;
        fullNm = f.fullNm;
        snsKind = f.snsKind;
        snsAccountId = f.snsAccountId;
        snsAccountImg = f.snsAccountImg;
    }

    /**
     * Required by the Parcelable contract; Android calls createFromParcel when unparcelling and
     * newArray to build typed arrays.
     */
    public static final Parcelable.Creator<GroupApplicantMemberListDto> CREATOR = new Parcelable.Creator<GroupApplicantMemberListDto>() {
        public GroupApplicantMemberListDto createFromParcel(Parcel in) {
            return new GroupApplicantMemberListDto(in);
        }

        public GroupApplicantMemberListDto[] newArray(int size) {
            return new GroupApplicantMemberListDto[size];
        }
    };

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor; flags are not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(groupApplicantMemId);
        parcel.writeString(sftUserId);
        parcel.writeString(accountId);
        parcel.writeString(lastNm);
        parcel.writeString(firstNm);
        parcel.writeString(fullNm);
        parcel.writeString(snsKind);
        parcel.writeString(snsAccountId);
        parcel.writeString(snsAccountImg);
    }
}
