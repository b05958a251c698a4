/*
 * Base for web service responses: Gson fills the status code, title, message and error list from
 * the JSON keys named in @SerializedName, and the object can be passed through a Parcel. The error
 * list is parcelled as a typed list of ErrorMessageDto and rebuilt with that class's CREATOR.
 */
package jp.co.solnevan.shiftboard.dto.ws;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseWebServiceResponse implements Parcelable {
    @SerializedName("statusCd")
    public String statusCd;

    @SerializedName("title")
    public String title;

    @SerializedName("msg")
    public String msg;

    @SerializedName("errors")
    public List<ErrorMessageDto> errors;

    /**
     * A no-argument constructor lets Gson and subclasses create instances.
     */
    public BaseWebServiceResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(statusCd);
        parcel.writeString(title);
        parcel.writeString(msg);
        parcel.writeTypedList(errors);
    }

    public static final Parcelable.Creator<BaseWebServiceResponse> CREATOR = new Parcelable.Creator<BaseWebServiceResponse>() {
        public BaseWebServiceResponse createFromParcel(Parcel in) {
            return new BaseWebServiceResponse(in);
        }

        public BaseWebServiceResponse[] newArray(int size) {
            return new BaseWebServiceResponse[size];
        }
    };

    protected BaseWebServiceResponse(Parcel in) {
        statusCd = in.readString();
        title = in.readString();
        msg = in.readString();
        // Mirrors writeTypedList; when a null list was written this gives back null, so errors may
        // be null.
        errors = in.createTypedArrayList(ErrorMessageDto.CREATOR);
    }
}
