/*
 * Carries a recruitment id, shop name and cell index between Android components as a Parcelable.
 * The values are written in a fixed order, and the Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package jp.co.solnevan.shiftboard.dto.param.jq

import android.os.Parcel
import android.os.Parcelable

data class JqRecruitmentDetailParamDto(
  val recruitmentId: String,
  val shopName: String,
  val cellIndex: Int
) : Parcelable {
  /**
   * Reads in the order writeToParcel wrote. A null string fails the cast to String instead of
   * producing a null field.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString() as String,
    parcel.readString() as String,
    parcel.readInt()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(recruitmentId)
    parcel.writeString(shopName)
    parcel.writeInt(cellIndex)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<JqRecruitmentDetailParamDto> = object : Parcelable.Creator<JqRecruitmentDetailParamDto> {
      override fun createFromParcel(parcel: Parcel): JqRecruitmentDetailParamDto {
        return JqRecruitmentDetailParamDto(parcel)
      }

      override fun newArray(size: Int): Array<JqRecruitmentDetailParamDto?> {
        return arrayOfNulls(size)
      }
    }
  }
}
