package jp.co.solnevan.shiftboard.dto.ws.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.a.y.b_2;

/**
 * Campaign entry that can be passed between Android components in a Parcel; every field is kept as
 * a string.
 */
public class CampaignItemDto implements Parcelable{
    @b_2("campaignCd")
    public String campaignCd;
    @b_2("campaignNm")
    public String campaignNm;
    @b_2("campaignCtgry")
    public String campaignCtgry;
    @b_2("mediaCd")
    public String mediaCd;
    @b_2("campaigStartDate")
    public String campaigStartDate;
    @b_2("campaigEndDate")
    public String campaigEndDate;
    @b_2("fixedSegment")
    public String fixedSegment;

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
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together, or values land in the wrong fields.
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
        // Order must match the Parcel constructor.
        dest.writeString(campaignCd);
        dest.writeString(campaignNm);
        dest.writeString(campaignCtgry);
        dest.writeString(mediaCd);
        dest.writeString(campaigStartDate);
        dest.writeString(campaigEndDate);
        dest.writeString(fixedSegment);
    }
}
