package jp.co.solnevan.shiftboard.dto.ws.salary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SalarySumMonthListDto implements Parcelable {

    /** 月 */
    @SerializedName("month")
    public String month;

    /*
     * 集計値
     */
    /** 勤務時間（分換算） 月（合計） */
    @SerializedName("workMinutesSumMonth")
    public String workMinutesSumMonth;
    /** 給与 月（合計） */
    @SerializedName("salarySumMonth")
    public String salarySumMonth;
    /** 交通費 月（合計） */
    @SerializedName("transpSumMonth")
    public String transpSumMonth;
    /**
     * 所属毎の集計したリスト
     *
     * @see SalarySumGroupMonthListDto
     */
    @SerializedName("salarySumGroupMonthList")
    public List<SalarySumGroupMonthListDto> salarySumGroupMonthList;
    /** 実績の給与合計（月単位） */
    @SerializedName("salaryActualSumMonth")
    public String salaryActualSumMonth;

    /**
     * コンストラクタ
     */
    public SalarySumMonthListDto() {
    }

    /**
     * 給与合計
     *
     * @return 給与と交通費の合計
     */
    public long getSalarySumMonth() {
        // Salary plus transport for the month, with 0 for each field StringUtils.isNotBlank rejects. Example:
        // "200000" and "8000" give 208000.
        long ret = 0;
        if (StringUtils.isNotBlank(this.salarySumMonth)) {
            ret += Long.parseLong(this.salarySumMonth);
        }
        if (StringUtils.isNotBlank(this.transpSumMonth)) {
            ret += Long.parseLong(this.transpSumMonth);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order differs from the field order: salary and transport come before work
        // minutes. The Parcel constructor follows this order, not the declarations.
        parcel.writeString(month);
        parcel.writeString(salarySumMonth);
        parcel.writeString(transpSumMonth);
        parcel.writeString(workMinutesSumMonth);
        // The group list goes after the amounts and is read back into a new ArrayList, so a null
        // list returns empty. The actual salary follows it.
        parcel.writeList(salarySumGroupMonthList);
        parcel.writeString(salaryActualSumMonth);
    }

    public static final Parcelable.Creator<SalarySumMonthListDto> CREATOR = new Parcelable.Creator<SalarySumMonthListDto>() {
        @Override
        public SalarySumMonthListDto createFromParcel(Parcel parcel) {
            return new SalarySumMonthListDto(parcel);
        }

        @Override
        public SalarySumMonthListDto[] newArray(int size) {
            return new SalarySumMonthListDto[size];
        }
    };

    public SalarySumMonthListDto(Parcel parcel) {
        month = parcel.readString();
        salarySumMonth = parcel.readString();
        transpSumMonth = parcel.readString();
        workMinutesSumMonth = parcel.readString();
        this.salarySumGroupMonthList = new ArrayList<SalarySumGroupMonthListDto>();
        // This class loader resolves SalarySumGroupMonthListDto when each element is rebuilt
        // through its CREATOR.
        parcel.readList(this.salarySumGroupMonthList,
                SalarySumGroupMonthListDto.class.getClassLoader());
        salaryActualSumMonth = parcel.readString();
    }

}
