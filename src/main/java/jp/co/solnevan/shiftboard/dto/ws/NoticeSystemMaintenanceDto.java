/*
 * Holds a system maintenance notice (a number, title, content, type and a dateFrom/dateTo pair
 * kept as strings) and passes it through a Parcel. Its fields carry no @SerializedName, so any
 * Gson mapping uses the field names as they stand.
 */
package jp.co.solnevan.shiftboard.dto.ws;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeSystemMaintenanceDto implements Parcelable {
    public int number;
    public String title;
    public String content;
    public String type;
    public String dateFrom;
    public String dateTo;

    public NoticeSystemMaintenanceDto() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
    }

    /**
     * The int comes first, then the five strings, matching the write order exactly; reordering
     * either side would shift every later field.
     */
    protected NoticeSystemMaintenanceDto(Parcel in) {
        number = in.readInt();
        title = in.readString();
        content = in.readString();
        type = in.readString();
        dateFrom = in.readString();
        dateTo = in.readString();
    }

    public static final Creator<NoticeSystemMaintenanceDto> CREATOR = new Creator<NoticeSystemMaintenanceDto>() {
        public NoticeSystemMaintenanceDto createFromParcel(Parcel in) {
            return new NoticeSystemMaintenanceDto(in);
        }

        public NoticeSystemMaintenanceDto[] newArray(int size) {
            return new NoticeSystemMaintenanceDto[size];
        }
    };
}
