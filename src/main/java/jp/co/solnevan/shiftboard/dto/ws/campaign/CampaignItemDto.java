/*
 * Holds one campaign entry that Gson reads from JSON, with each field bound to its key by
 * @SerializedName, and lets it be passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel handle the seven string fields in one fixed order, so the two must
 * always be changed together.
 */
package jp.co.solnevan.shiftboard.dto.ws.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CampaignItemDto implements Parcelable{
    @SerializedName("campaignCd")
    public String campaignCd;
    @SerializedName("campaignNm")
    public String campaignNm;
    @SerializedName("campaignCtgry")
    public String campaignCtgry;
    @SerializedName("mediaCd")
    public String mediaCd;
    @SerializedName("campaigStartDate")
    public String campaigStartDate;
    @SerializedName("campaigEndDate")
    public String campaigEndDate;
    @SerializedName("fixedSegment")
    public String fixedSegment;

    /**
     * Parcelable needs this static CREATOR: the platform uses it to rebuild instances, including
     * each item of the list that CampaignListDto reads back.
     */
    public static final Creator<CampaignItemDto> CREATOR = new Creator<CampaignItemDto>() {
        @Override
        public CampaignItemDto createFromParcel(Parcel in) {
            return new CampaignItemDto(in);
        }

        @Override
        public CampaignItemDto[] newArray(int size) {
            return new CampaignItemDto[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Every field is a string, so a
     * swap here would not fail; it would quietly put values into the wrong fields.
     */
    protected CampaignItemDto(Parcel in) {
        campaignCd = in.readString();
        campaignNm = in.readString();
        campaignCtgry = in.readString();
        mediaCd = in.readString();
        campaigStartDate = in.readString();
        campaigEndDate = in.readString();
        fixedSegment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignCd);
        dest.writeString(campaignNm);
        dest.writeString(campaignCtgry);
        dest.writeString(mediaCd);
        dest.writeString(campaigStartDate);
        dest.writeString(campaigEndDate);
        dest.writeString(fixedSegment);
    }
}
