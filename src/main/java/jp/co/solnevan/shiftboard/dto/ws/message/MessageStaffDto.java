/*
 * Staff member shown in messages and rooms, read from JSON through Gson and passed between Android
 * components as a Parcelable. The parcel form writes fields in a fixed order, and the private
 * Parcel constructor reads them back in that same order. The nested Timestamp is written as its
 * own Parcelable.
 */
package jp.co.solnevan.shiftboard.dto.ws.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Dto for staff.
 */
public class MessageStaffDto implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("icon")
    public String icon;
    @SerializedName("name")
    public String name;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("lastReadMsgTimestamp")
    public Timestamp lastReadMsgTimestamp;
    @SerializedName("status")
    public String status;
    @SerializedName("isManager")
    public String isManager;

    /**
     * Timestamp writes text before unixTimestamp, and its Parcel constructor reads them in that
     * order. Changing one side without the other misreads the parcel.
     */
    public static class Timestamp implements Parcelable {
        @SerializedName("unixTimestamp")
        public long unixTimestamp;
        @SerializedName("text")
        public String text;

        public Timestamp() {
            // default
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeLong(this.unixTimestamp);
        }

        protected Timestamp(Parcel in) {
            this.text = in.readString();
            this.unixTimestamp = in.readLong();
        }

        public static final Parcelable.Creator<Timestamp> CREATOR = new Parcelable.Creator<Timestamp>() {
            @Override
            public Timestamp createFromParcel(Parcel source) {
                return new Timestamp(source);
            }

            @Override
            public Timestamp[] newArray(int size) {
                return new Timestamp[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only id, type, icon, name, nickname and lastReadMsgTimestamp go into the parcel. So status
     * and isManager come back null after a round trip through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeParcelable(this.lastReadMsgTimestamp, flags);
    }

    public MessageStaffDto() {
        // default
    }

    private MessageStaffDto(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        // The timestamp is read with its own class loader so the Parcel can find Timestamp's
        // CREATOR. A null timestamp written earlier reads back as null.
        this.lastReadMsgTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
    }

    /**
     * CREATOR is the entry point Android uses to rebuild a staff from a Parcel or to make arrays
     * of it.
     */
    public static final Parcelable.Creator<MessageStaffDto> CREATOR = new Parcelable.Creator<MessageStaffDto>() {
        @Override
        public MessageStaffDto createFromParcel(Parcel source) {
            return new MessageStaffDto(source);
        }

        @Override
        public MessageStaffDto[] newArray(int size) {
            return new MessageStaffDto[size];
        }
    };
}
