/*
 * Wraps a web service response that lists campaigns: two count strings plus a list of
 * CampaignItemDto, parsed from JSON by Gson and passable as a Parcelable. The list is written with
 * writeList and read back with readList into a new ArrayList, and each item is rebuilt through
 * CampaignItemDto.CREATOR.
 */
package jp.co.solnevan.shiftboard.dto.ws.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public class CampaignListDto extends BaseWebServiceResponse implements Parcelable {
    @SerializedName("totalNum")
    public String totalNum;
    @SerializedName("returnNum")
    public String returnNum;
    @SerializedName("campaignList")
    public List<CampaignItemDto> campaignList;

    public static final Creator<CampaignListDto> CREATOR = new Creator<CampaignListDto>() {
        @Override
        public CampaignListDto createFromParcel(Parcel in) {
            return new CampaignListDto(in);
        }

        @Override
        public CampaignListDto[] newArray(int size) {
            return new CampaignListDto[size];
        }
    };

    protected CampaignListDto(Parcel in) {
        totalNum = in.readString();
        returnNum = in.readString();
        // readList adds into a list that already exists, so an empty ArrayList is made first.
        campaignList = new ArrayList<>();
        // The class loader given here is used to find each element's CREATOR by the class name
        // that writeList stored.
        in.readList(campaignList, CampaignItemDto.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalNum);
        dest.writeString(returnNum);
        dest.writeList(campaignList);
    }
}
