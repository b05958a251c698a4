/*
 * Holds one campaign notice as public fields and flattens it into an Android Parcel and back, with
 * the parcel constructor reading the fields in exactly the order writeToParcel writes them.
 */
package jp.co.solnevan.shiftboard.dto.notice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NoticeCampaignDto implements Parcelable {

    public int id;
    public String title;
    public String message;
    public String imageUrl;
    public String linkUrl;
    public String label;
    public Date publishDate;

    /**
     * Leaves id at 0 and every other field null for callers to fill in.
     */
    public NoticeCampaignDto() {
    }

    private NoticeCampaignDto(Parcel source) {
        id = source.readInt();
        title = source.readString();
        message = source.readString();
        imageUrl = source.readString();
        linkUrl = source.readString();
        label = source.readString();
        // The date travels as a Serializable, so a null publishDate comes back as null.
        publishDate = (Date) source.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order or count of writes here without the same change in the parcel
        // constructor would shift every later field.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(label);
        dest.writeSerializable(publishDate);
    }

    public static final Creator<NoticeCampaignDto> CREATOR = new Creator<NoticeCampaignDto>() {

        @Override
        public NoticeCampaignDto createFromParcel(Parcel source) {
            return new NoticeCampaignDto(source);
        }

        @Override
        public NoticeCampaignDto[] newArray(int size) {
            return new NoticeCampaignDto[size];
        }
    };
}
