/*
 * Holds one comment entry as Gson maps it from JSON: its type, ids, the author's name and image
 * URL, the text and two timestamps, all as strings. writeToParcel, the protected constructor and
 * CREATOR copy these nine fields to and from a Parcel in one fixed order.
 */
package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CmnListDto implements Parcelable {

    /** コメント種類 */
    @SerializedName("cmntType")
    public String cmntType;
    /** コメントID */
    @SerializedName("cmntId")
    public String cmntId;
    /** シフトユーザー一意 ID */
    @SerializedName("sftUserId")
    public String sftUserId;
    /** シフトユーザー画像 URL */
    @SerializedName("userImg")
    public String userImg;
    /** シフトユーザーの姓 */
    @SerializedName("lastNm")
    public String lastNm;
    /** シフトユーザーの名 */
    @SerializedName("firstNm")
    public String firstNm;
    /** コメント内容 */
    @SerializedName("cmnt")
    public String cmnt;
    /** 作成日時 */
    @SerializedName("crtDt")
    public String crtDt;
    /** 更新日時 */
    @SerializedName("preUpdtDtLong")
    public String preUpdtDtLong;

    /**
     * Protected, so code outside this package and its subclasses reaches it only through CREATOR;
     * the reads follow writeToParcel's order exactly.
     */
    protected CmnListDto(Parcel in) {
        cmntType = in.readString();
        cmntId = in.readString();
        sftUserId = in.readString();
        userImg = in.readString();
        lastNm = in.readString();
        firstNm = in.readString();
        cmnt = in.readString();
        crtDt = in.readString();
        preUpdtDtLong = in.readString();
    }

    /**
     * 要素保存用のparcelableクリエータ
     */
    public final static Creator<CmnListDto> CREATOR = new Creator<CmnListDto>() {
        @Override
        public CmnListDto createFromParcel(Parcel in) {
            return new CmnListDto(in);
        }

        @Override
        public CmnListDto[] newArray(int size) {
            return new CmnListDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the constructor, or values land in the wrong fields after a
     * round trip. preUpdtDtLong goes through writeString because the field is declared String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmntType);
        dest.writeString(cmntId);
        dest.writeString(sftUserId);
        dest.writeString(userImg);
        dest.writeString(lastNm);
        dest.writeString(firstNm);
        dest.writeString(cmnt);
        dest.writeString(crtDt);
        dest.writeString(preUpdtDtLong);
    }
}
