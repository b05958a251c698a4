/*
 * Describes one error from a web service response, holding the parameter, code and message strings
 * that Gson reads from the JSON keys parameter, code and message.
 */
package jp.co.solnevan.shiftboard.dto.ws;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ErrorMessageDto implements Parcelable
{
	@SerializedName("parameter")
	public String parameter;
	
	@SerializedName("code")
	public String code;
	
	/**
	 * The JSON key is message, but the field is msg.
	 */
	@SerializedName("message")
	public String msg;
	
	public ErrorMessageDto(String _parameter, final String _code, final String _message)
	{
		parameter = _parameter;
		code = _code;
		msg = _message;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(parameter);
		parcel.writeString(code);
		parcel.writeString(msg);
	}

	/**
	 * Reads the three strings in the same order writeToParcel writes them.
	 */
	protected ErrorMessageDto(Parcel in) {
		parameter = in.readString();
		code = in.readString();
		msg = in.readString();
	}

	public static final Creator<ErrorMessageDto> CREATOR = new Creator<ErrorMessageDto>() {
		public ErrorMessageDto createFromParcel(Parcel in) {
			return new ErrorMessageDto(in);
		}

		public ErrorMessageDto[] newArray(int size) {
			return new ErrorMessageDto[size];
		}
	};
}
