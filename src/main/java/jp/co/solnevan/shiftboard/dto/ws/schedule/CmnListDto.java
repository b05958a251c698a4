package jp.co.solnevan.shiftboard.dto.ws.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.a.y.b_2;

/**
 * One comment entry. Its Parcel layout is the nine strings in declaration order, from cmntType to
 * preUpdtDtLong.
 */
public class CmnListDto implements Parcelable {

    /** コメント種類 */
    @b_2("cmntType")
    public String cmntType;
    /** コメントID */
    @b_2("cmntId")
    public String cmntId;
    /** シフトユーザー一意 ID */
    @b_2("sftUserId")
    public String sftUserId;
    /** シフトユーザー画像 URL */
    @b_2("userImg")
    public String userImg;
    /** シフトユーザーの姓 */
    @b_2("lastNm")
    public String lastNm;
    /** シフトユーザーの名 */
    @b_2("firstNm")
    public String firstNm;
    /** コメント内容 */
    @b_2("cmnt")
    public String cmnt;
    /** 作成日時 */
    @b_2("crtDt")
    public String crtDt;
    /** 更新日時 */
    @b_2("preUpdtDtLong")
    public String preUpdtDtLong;

    /**
     * Reads must stay in the same order as writeToParcel; a moved read shifts every later field.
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
        // preUpdtDtLong is a String here, unlike the Long or long used by the shift DTOs.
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
        // Zero: only strings are written, and none is a file descriptor.
        return 0;
    }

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
