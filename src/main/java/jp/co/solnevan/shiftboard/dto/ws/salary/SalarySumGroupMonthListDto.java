/*
 * Holds one group's monthly salary totals as Gson maps them from JSON, every amount a string,
 * together with group, shop and staff details. getSalarySumGroupMonth and
 * getWorkMinutesSumGroupMonth turn those strings into longs and count a value
 * StringUtils.isNotBlank rejects as 0. writeToParcel and the Parcel constructor copy all ten
 * fields in one fixed order. SalarySumMonthListDto carries a list of these and restores it through
 * CREATOR.
 */
package jp.co.solnevan.shiftboard.dto.ws.salary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

public class SalarySumGroupMonthListDto implements Parcelable {

    /** 所属ID */
    @SerializedName(value = "groupId")
    public String groupId;

    /*
     * 集計値
     */
    /** 給与 所属＋月（合計） */
    @SerializedName("salarySumGroupMonth")
    public String salarySumGroupMonth;
    /** 交通費 所属＋月（合計） */
    @SerializedName("transpSumGroupMonth")
    public String transpSumGroupMonth;
    /** 勤務時間（分換算） 所属＋月（合計） */
    @SerializedName("workMinutesSumGroupMonth")
    public String workMinutesSumGroupMonth;

    /** 給与支払い日 */
    @SerializedName(value = "payDay")
    public String payDay;

    /** 所属名称 */
    @SerializedName(value = "groupNm")
    public String groupNm;
    /** 店舗名称 */
    @SerializedName(value = "shopNm")
    public String shopNm;
    /** 所属区分 */
    @SerializedName(value = "groupType")
    public String groupType;
    /** スタッフID */
    @SerializedName("staffId")
    public String staffId;
    /** 実績の給与 所属＋月（合計） */
    @SerializedName("salaryActualSumGroupMonth")
    public String salaryActualSumGroupMonth;


    /**
     * コンストラクタ
     */
    public SalarySumGroupMonthListDto() {
    }

    /**
     * 給与（交通費含）
     *
     * @return 給与と交通費の合計
     */
    public long getSalarySumGroupMonth() {
        // Salary plus transport; a field that StringUtils.isNotBlank rejects adds 0. Example: "120000" and "5000"
        // give 125000; if both are rejected the result is 0.
        long ret = 0;
        if (StringUtils.isNotBlank(this.salarySumGroupMonth)) {
            // If StringUtils.isNotBlank accepts a string that is not a decimal long, Long.parseLong throws
            // NumberFormatException.
            ret += Long.parseLong(this.salarySumGroupMonth);
        }
        if (StringUtils.isNotBlank(this.transpSumGroupMonth)) {
            ret += Long.parseLong(this.transpSumGroupMonth);
        }

        // salaryActualSumGroupMonth and workMinutesSumGroupMonth play no part in this sum, so the
        // actual salary has to be read from its own field.
        return ret;
    }

    /**
     * 勤務時間（分換算）
     *
     * @return 勤務時間（分換算）
     */
    public long getWorkMinutesSumGroupMonth() {
        // Same pattern as the salary getter, with one field: null or a value
        // StringUtils.isNotBlank rejects gives 0, "480" gives 480, and a non-numeric value such as
        // "8h" makes Long.parseLong throw NumberFormatException.
        long ret = 0;
        if (StringUtils.isNotBlank(this.workMinutesSumGroupMonth)) {
            ret += Long.parseLong(this.workMinutesSumGroupMonth);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Returning 0 means the written contents hold no file descriptors.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the Parcel layout; the Parcel constructor reads these ten strings in the
        // same order.
        parcel.writeString(groupId);
        parcel.writeString(salarySumGroupMonth);
        parcel.writeString(transpSumGroupMonth);
        parcel.writeString(workMinutesSumGroupMonth);
        parcel.writeString(payDay);
        parcel.writeString(groupNm);
        parcel.writeString(shopNm);
        parcel.writeString(groupType);
        parcel.writeString(staffId);
        parcel.writeString(salaryActualSumGroupMonth);
    }

    /**
     * Parcel finds this field by name when it reads the class back, as readList in
     * SalarySumMonthListDto does with this class's loader; both methods only delegate.
     */
    public static final Parcelable.Creator<SalarySumGroupMonthListDto> CREATOR = new Parcelable.Creator<SalarySumGroupMonthListDto>() {
        @Override
        public SalarySumGroupMonthListDto createFromParcel(Parcel parcel) {
            return new SalarySumGroupMonthListDto(parcel);
        }

        @Override
        public SalarySumGroupMonthListDto[] newArray(int size) {
            return new SalarySumGroupMonthListDto[size];
        }
    };

    /**
     * Public, so CREATOR and other code can build an instance from a Parcel. It reads the ten
     * strings in the order writeToParcel wrote them, so both lists of fields must change together.
     * A null that was written comes back as null.
     */
    public SalarySumGroupMonthListDto(Parcel parcel) {
        groupId = parcel.readString();
        salarySumGroupMonth = parcel.readString();
        transpSumGroupMonth = parcel.readString();
        workMinutesSumGroupMonth = parcel.readString();
        payDay = parcel.readString();
        groupNm = parcel.readString();
        shopNm = parcel.readString();
        groupType = parcel.readString();
        staffId = parcel.readString();
        salaryActualSumGroupMonth = parcel.readString();
    }

}
