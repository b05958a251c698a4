/*
 * Wraps one string so it can be handed between activities as a Parcelable extra; writeToParcel
 * writes it and CREATOR rebuilds it through the protected Parcel constructor.
 */
package jp.co.solnevan.shiftboard.dto.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Intentクラス間の引数のデータ転送用クラス
 */
public class CommonDataDto implements Parcelable {
	/**
	 * データ
	 */
	public String value;

	public CommonDataDto() {
	}

	protected CommonDataDto(Parcel in) {
		// value may be null, and writeString and readString carry null through unchanged.
		this.value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
	}

	public static final Parcelable.Creator<CommonDataDto> CREATOR = new Parcelable.Creator<CommonDataDto>() {
		@Override
		public CommonDataDto createFromParcel(Parcel source) {
			return new CommonDataDto(source);
		}

		@Override
		public CommonDataDto[] newArray(int size) {
			return new CommonDataDto[size];
		}
	};
}
