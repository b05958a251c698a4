/*
 * Holds one account's details as fourteen string fields. Gson fills them from the JSON keys named
 * in @SerializedName, and the object moves between components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same fields in the same order, and nothing checks that they
 * match, so a field added to one must be added to the other at the same position.
 */
package jp.co.solnevan.shiftboard.dto.ws.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountDto implements Parcelable {

    @SerializedName("accountStatus")
    public String accountStatus;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("lastNm")
    public String lastNm;

    @SerializedName("firstNm")
    public String firstNm;

    @SerializedName("mailAddr")
    public String mailAddr;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("birthdayLong")
    public String birthdayLong;

    @SerializedName("snsAccountImg")
    public String snsAccountImg;

    @SerializedName("snsAccountCoverImg")
    public String snsAccountCoverImg;

    @SerializedName("telNo")
    public String telNo;

    @SerializedName("nmUpdtStatus")
    public String nmUpdtStatus;

    @SerializedName("jobOfferStatus")
    public String jobOfferStatus;

    @SerializedName("linkStatus")
    public String linkStatus;

    @SerializedName("snsAccountImgFb")
    public String snsAccountImgFb;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string in declaration order; a null field is allowed and reads back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountStatus);
        dest.writeString(this.accountId);
        dest.writeString(this.lastNm);
        dest.writeString(this.firstNm);
        dest.writeString(this.mailAddr);
        dest.writeString(this.birthday);
        dest.writeString(this.birthdayLong);
        dest.writeString(this.snsAccountImg);
        dest.writeString(this.snsAccountCoverImg);
        dest.writeString(this.telNo);
        dest.writeString(this.nmUpdtStatus);
        dest.writeString(this.jobOfferStatus);
        dest.writeString(this.linkStatus);
        dest.writeString(this.snsAccountImgFb);
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a Parcel only
     * through CREATOR.
     */
    protected AccountDto(Parcel in) {
        this.accountStatus = in.readString();
        this.accountId = in.readString();
        this.lastNm = in.readString();
        this.firstNm = in.readString();
        this.mailAddr = in.readString();
        this.birthday = in.readString();
        this.birthdayLong = in.readString();
        this.snsAccountImg = in.readString();
        this.snsAccountCoverImg = in.readString();
        this.telNo = in.readString();
        this.nmUpdtStatus = in.readString();
        this.jobOfferStatus = in.readString();
        this.linkStatus = in.readString();
        this.snsAccountImgFb = in.readString();
    }

    /**
     * Android looks up CREATOR by name to unparcel an AccountDto; newArray only sizes a typed
     * array.
     */
    public static final Parcelable.Creator<AccountDto> CREATOR = new Parcelable.Creator<AccountDto>() {
        public AccountDto createFromParcel(Parcel source) {
            return new AccountDto(source);
        }

        public AccountDto[] newArray(int size) {
            return new AccountDto[size];
        }
    };
}
