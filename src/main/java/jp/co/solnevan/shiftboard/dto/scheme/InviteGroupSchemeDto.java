/*
 * Carries an invitation to a group (title, message, sender, the group itself, a link, a token and
 * two timestamps held as strings) between Android components by flattening it into a Parcel and
 * rebuilding it through CREATOR. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The nested group is written as a Parcelable between senderName and
 * inviteUrl.
 */
package jp.co.solnevan.shiftboard.dto.scheme;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

public class InviteGroupSchemeDto implements Parcelable {

    public String inviteTitle;
    public String inviteMessage;
    public String senderName;
    public GroupDto group;
    public String inviteUrl;
    public String token;
    public String expiresAt;
    public String createdAt;

    public InviteGroupSchemeDto() {
        super();
    }

    protected InviteGroupSchemeDto(Parcel in) {
        inviteTitle = in.readString();
        inviteMessage = in.readString();
        senderName = in.readString();
        // The GroupDto class loader is passed so that the nested Parcelable's class can be
        // resolved when the Parcel is unmarshalled in another component.
        group = in.readParcelable(GroupDto.class.getClassLoader());
        inviteUrl = in.readString();
        token = in.readString();
        expiresAt = in.readString();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inviteTitle);
        dest.writeString(inviteMessage);
        dest.writeString(senderName);
        dest.writeParcelable(group, flags);
        dest.writeString(inviteUrl);
        dest.writeString(token);
        dest.writeString(expiresAt);
        dest.writeString(createdAt);
    }

    public static final Creator<InviteGroupSchemeDto> CREATOR = new Creator<InviteGroupSchemeDto>() {
        @Override
        public InviteGroupSchemeDto createFromParcel(Parcel in) {
            return new InviteGroupSchemeDto(in);
        }

        @Override
        public InviteGroupSchemeDto[] newArray(int size) {
            return new InviteGroupSchemeDto[size];
        }
    };
}
