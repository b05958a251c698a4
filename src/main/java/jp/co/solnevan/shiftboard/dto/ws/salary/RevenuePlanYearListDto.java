/*
 * Holds one year's revenue plan as Gson maps it from JSON: the year, a tax kind code and twelve
 * monthly amounts, all kept as strings exactly as received. writeToParcel and the Parcel
 * constructor move the fourteen strings in one fixed order. CREATOR lets Parcel rebuild instances,
 * including the entries of RevenuePlanAllListDto's list.
 */
package jp.co.solnevan.shiftboard.dto.ws.salary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 年別の月別売上予算の情報
 */
public class RevenuePlanYearListDto implements Parcelable {

    /** 年 */
    @SerializedName("year")
    public String year;
    /** 課税区分 */
    @SerializedName("taxKbn")
    public String taxKbn;
    /** 1月の売上予算 */
    @SerializedName("revenueMonth01")
    public String revenueMonth01;
    /** 2月の売上予算 */
    @SerializedName("revenueMonth02")
    public String revenueMonth02;
    /** 3月の売上予算 */
    @SerializedName("revenueMonth03")
    public String revenueMonth03;
    /** 4月の売上予算 */
    @SerializedName("revenueMonth04")
    public String revenueMonth04;
    /** 5月の売上予算 */
    @SerializedName("revenueMonth05")
    public String revenueMonth05;
    /** 6月の売上予算 */
    @SerializedName("revenueMonth06")
    public String revenueMonth06;
    /** 7月の売上予算 */
    @SerializedName("revenueMonth07")
    public String revenueMonth07;
    /** 8月の売上予算 */
    @SerializedName("revenueMonth08")
    public String revenueMonth08;
    /** 9月の売上予算 */
    @SerializedName("revenueMonth09")
    public String revenueMonth09;
    /** 10月の売上予算 */
    @SerializedName(value = "revenueMonth10")
    public String revenueMonth10;
    /** 11月の売上予算 */
    @SerializedName("revenueMonth11")
    public String revenueMonth11;
    /** 12月の売上予算 */
    @SerializedName("revenueMonth12")
    public String revenueMonth12;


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
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the Parcel layout: year, taxKbn, then months 01 to 12. The constructor
        // reads in the same order, so a field inserted here without the matching read shifts every
        // later value; for example, a new string written before taxKbn would be read back into
        // taxKbn.
        dest.writeString(year);
        dest.writeString(taxKbn);
        dest.writeString(revenueMonth01);
        dest.writeString(revenueMonth02);
        dest.writeString(revenueMonth03);
        dest.writeString(revenueMonth04);
        dest.writeString(revenueMonth05);
        dest.writeString(revenueMonth06);
        dest.writeString(revenueMonth07);
        dest.writeString(revenueMonth08);
        dest.writeString(revenueMonth09);
        dest.writeString(revenueMonth10);
        dest.writeString(revenueMonth11);
        dest.writeString(revenueMonth12);
    }

    /**
     * parcelable生成クラス
     */
    public static final Creator<RevenuePlanYearListDto> CREATOR = new Creator<RevenuePlanYearListDto>() {

        /**
         * {@inheritDoc}
         */
        @Override
        public RevenuePlanYearListDto createFromParcel(Parcel in) {
            // Parcel looks this field up by name when it reads the class back, as readList in
            // RevenuePlanAllListDto does; it delegates to the public Parcel constructor.
            return new RevenuePlanYearListDto(in);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RevenuePlanYearListDto[] newArray(int size) {
            // Returns an array of nulls of the requested length for Parcel to fill.
            return new RevenuePlanYearListDto[size];
        }
    };

    /**
     * コンストラクタ
     *
     * @param in parcel
     */
    public RevenuePlanYearListDto(Parcel in) {
        // writeString accepts null, so any month absent from the JSON is written as null and read
        // back here as null.
        this.year = in.readString();
        this.taxKbn = in.readString();
        this.revenueMonth01 = in.readString();
        this.revenueMonth02 = in.readString();
        this.revenueMonth03 = in.readString();
        this.revenueMonth04 = in.readString();
        this.revenueMonth05 = in.readString();
        this.revenueMonth06 = in.readString();
        this.revenueMonth07 = in.readString();
        this.revenueMonth08 = in.readString();
        this.revenueMonth09 = in.readString();
        this.revenueMonth10 = in.readString();
        this.revenueMonth11 = in.readString();
        this.revenueMonth12 = in.readString();
    }
}
