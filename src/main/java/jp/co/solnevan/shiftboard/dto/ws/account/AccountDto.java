package jp.co.solnevan.shiftboard.dto.ws.account;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.a.y.b_2;

/**
 * Holds fourteen nullable strings. The only declared constructor takes a Parcel, so code outside
 * this package and subclasses gets instances through CREATOR.
 */
public class AccountDto implements Parcelable {

    @b_2("accountStatus")
    public String accountStatus;

    @b_2("accountId")
    public String accountId;

    @b_2("lastNm")
    public String lastNm;

    @b_2("firstNm")
    public String firstNm;

    @b_2("mailAddr")
    public String mailAddr;

    @b_2("birthday")
    public String birthday;

    @b_2("birthdayLong")
    public String birthdayLong;

    @b_2("snsAccountImg")
    public String snsAccountImg;

    @b_2("snsAccountCoverImg")
    public String snsAccountCoverImg;

    @b_2("telNo")
    public String telNo;

    @b_2("nmUpdtStatus")
    public String nmUpdtStatus;

    @b_2("jobOfferStatus")
    public String jobOfferStatus;

    @b_2("linkStatus")
    public String linkStatus;

    @b_2("snsAccountImgFb")
    public String snsAccountImgFb;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourteen writes pair one to one with the reads in the Parcel constructor. A new
        // field must go in both places at the same position, or every later field shifts.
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

    protected AccountDto(Parcel in) {
        this.accountStatus = in.readString();
        this.accountId = in.readString();
        this.lastNm = in.readString();
        this.firstNm = in.readString();
        this.mailAddr = in.readString();
        this.birthday = in.readString();
        // birthdayLong is kept as a separate string beside birthday; nothing here derives one from
        // the other.
        this.birthdayLong = in.readString();
        this.snsAccountImg = in.readString();
        this.snsAccountCoverImg = in.readString();
        this.telNo = in.readString();
        this.nmUpdtStatus = in.readString();
        this.jobOfferStatus = in.readString();
        this.linkStatus = in.readString();
        this.snsAccountImgFb = in.readString();
    }

    public static final Parcelable.Creator<AccountDto> CREATOR = new Parcelable.Creator<AccountDto>() {
        public AccountDto createFromParcel(Parcel source) {
            return new AccountDto(source);
        }

        public AccountDto[] newArray(int size) {
            return new AccountDto[size];
        }
    };
}
