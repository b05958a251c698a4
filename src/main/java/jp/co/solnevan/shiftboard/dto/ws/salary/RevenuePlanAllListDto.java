/*
 * Response body that Gson fills from a JSON revenuePlans array of per-year revenue plans, and that
 * crosses a Parcel as that single list.
 */
package jp.co.solnevan.shiftboard.dto.ws.salary;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * 年別の月別売上予算の一覧の応答DTO。
 */
public class RevenuePlanAllListDto extends BaseWebServiceResponse {

    /** 年別の月別売上予算の情報 */
    @SerializedName("revenuePlans")
    public List<RevenuePlanYearListDto> revenuePlans;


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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(revenuePlans);
    }

    /**
     * コンストラクタ
     *
     * @param in parcel
     */
    private RevenuePlanAllListDto(Parcel in) {
        // A new ArrayList is handed to readList to fill, so a list that was written as null comes
        // back empty rather than null.
        this.revenuePlans = new ArrayList<RevenuePlanYearListDto>();
        in.readList(this.revenuePlans, RevenuePlanAllListDto.class.getClassLoader());
    }
}
