package jp.co.solnevan.shiftboard.dto.ws.salary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SalarySumYearListDto implements Parcelable {

    /** 年 */
    @SerializedName(value = "year")
    public String year;

    /*
     * 集計値
     */
    /** 勤務時間（分換算） 年（合計） */
    @SerializedName(value = "workMinutesSumYear")
    public String workMinutesSumYear;
    /** 給与 年（合計） */
    @SerializedName(value = "salarySumYear")
    public String salarySumYear;
    /** 交通費 年（合計） */
    @SerializedName(value = "transpSumYear")
    public String transpSumYear;
    /**
     * 月毎の集計したリスト
     *
     * @see SalarySumMonthListDto
     */
    @SerializedName("salarySumMonthList")
    public List<SalarySumMonthListDto> salarySumMonthList;

    /** 実績の給与合計（年単位） */
    @SerializedName("salaryActualSumYear")
    public String salaryActualSumYear;

    /**
     * コンストラクタ
     */
    public SalarySumYearListDto() {
    }

    /**
     * 給与合計
     *
     * @return 給与と交通費の合計
     */
    public long getSalarySumYear() {
        // Yearly salary plus transport; each field StringUtils.isNotBlank rejects counts as 0. Example: "2400000" and
        // "96000" give 2496000.
        long ret = 0;
        if (StringUtils.isNotBlank(this.salarySumYear)) {
            // If StringUtils.isNotBlank accepts a string that is not a decimal long, Long.parseLong throws
            // NumberFormatException.
            ret += Long.parseLong(this.salarySumYear);
        }
        if (StringUtils.isNotBlank(this.transpSumYear)) {
            ret += Long.parseLong(this.transpSumYear);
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
        // Same layout as the monthly DTO: year, salary, transport, work minutes, the month list,
        // then the actual salary. The reads must match this order.
        parcel.writeString(year);
        parcel.writeString(salarySumYear);
        parcel.writeString(transpSumYear);
        parcel.writeString(workMinutesSumYear);
        parcel.writeList(salarySumMonthList);
        parcel.writeString(salaryActualSumYear);
    }

    public static final Parcelable.Creator<SalarySumYearListDto> CREATOR = new Parcelable.Creator<SalarySumYearListDto>() {
        @Override
        public SalarySumYearListDto createFromParcel(Parcel parcel) {
            return new SalarySumYearListDto(parcel);
        }

        @Override
        public SalarySumYearListDto[] newArray(int size) {
            return new SalarySumYearListDto[size];
        }
    };

    public SalarySumYearListDto(Parcel parcel) {
        year = parcel.readString();
        salarySumYear = parcel.readString();
        transpSumYear = parcel.readString();
        workMinutesSumYear = parcel.readString();
        this.salarySumMonthList = new ArrayList<SalarySumMonthListDto>();
        // Each month element is rebuilt through its own CREATOR, which in turn reads its nested
        // group list.
        parcel.readList(this.salarySumMonthList, SalarySumMonthListDto.class.getClassLoader());
        salaryActualSumYear = parcel.readString();
    }

}
