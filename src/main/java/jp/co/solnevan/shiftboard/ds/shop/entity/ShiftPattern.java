/*
 * Holds one shift pattern, a named start and end time at a work place. It moves between an SQLite
 * row (updateDataFromCursor, getContentValues), a Parcel, and the table and index DDL. Times are
 * kept as "H:MM" strings whose hour may pass 24, and the display getters fold such hours back onto
 * the clock. Equality ignores the row id and the work place.
 */
package jp.co.solnevan.shiftboard.ds.shop.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Arrays;

import jp.co.solnevan.shiftboard.database.Entity;

/**
 * 勤務パターン
 */
public class ShiftPattern extends Entity implements Parcelable {

	/**
	 * The table name is the class's simple name, "ShiftPattern", so renaming the class changes
	 * both the table and the URI path that ShopContentProvider registers.
	 */
	public static final String TABLE_NAME = ShiftPattern.class.getSimpleName();
	public static final Parcelable.Creator<ShiftPattern> CREATOR = new Parcelable.Creator<ShiftPattern>() {
		public ShiftPattern createFromParcel(Parcel in) {
			return new ShiftPattern(in);
		}
		public ShiftPattern[] newArray(int size) {
			return new ShiftPattern[size];
		}
	};
	private String name;
	private String workPlaceId;
	private String startHm;
	private String endHm;

	public ShiftPattern() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            Parcel
	 */
	public ShiftPattern(Parcel in) {
		// Fields are read in the same order writeToParcel writes them; changing the order on only
		// one side silently swaps values.
		workPlaceId = in.readString();
		name = in.readString();
		startHm = in.readString();
		endHm = in.readString();

	}

	public String createIndexSchema() {
		return createIndexSchema("shift_pattern", TABLE_NAME, "work_place_id", "start_hm", "end_hm");
	}

	public String createTableSchema() {
		StringBuilder exec = createTableSyntax(TABLE_NAME);
		putNotNullSchema(exec, "work_place_id", " TEXT ", true);
		putNotNullSchema(exec, "name", " TEXT ", true);
		putNotNullSchema(exec, "start_hm", " TEXT ", true);
		// end_hm is the last column and the only one passed false.
		putNotNullSchema(exec, "end_hm", " TEXT ", false);
		exec.append(" ");
		exec.append(")");
		exec.append(";");
		return exec.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Compares name, start and end only, so patterns at different work places with the same name
	 * and times are equal; hashCode hashes the same three fields to stay consistent with this.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ShiftPattern)) {
			return false;
		}

		ShiftPattern shiftPattern = (ShiftPattern) o;

		if (!TextUtils.equals(getName(), shiftPattern.getName())) {
			return false;
		}
		if (!TextUtils.equals(getStartHm(), shiftPattern.getStartHm())) {
			return false;
		}
		return TextUtils.equals(getEndHm(), shiftPattern.getEndHm());
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// An id of 0 or less is left out, so the row is written without an explicit _ID.
		if (id > 0) {
			values.put(BaseColumns._ID, Long.valueOf(id));
		}
		values.put("work_place_id", workPlaceId);
		values.put("name", name);
		values.put("start_hm", startHm);
		values.put("end_hm", endHm);

		return values;
	}

	/**
	 * 終了時刻を取得.
	 *
	 * @return 終了時刻
	 */
	public String getDisplayEndHm() {
		return createDisplayHm(endHm);
	}

	/**
	 * 開始時刻を取得.
	 *
	 * @return 開始時刻
	 */
	public String getDisplayStartHm() {
		return createDisplayHm(startHm);
	}

	/**
	 * 終了時刻を取得.
	 * 
	 * @return 終了時刻
	 */
	public String getEndHm() {
		return endHm;
	}

	public String getName() {
		return name;
	}

	/**
	 * 開始時刻を取得.
	 *
	 * @return 開始時刻
	 */
	public String getStartHm() {
		return startHm;
	}

	public String getWorkPlaceId() {
		return workPlaceId;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new String[] { this.getName(), this.getStartHm(), this.getEndHm() });
	}

	public void setWorkPlaceId(String workPlaceId) {
		this.workPlaceId = workPlaceId;
	}

	public void updateDataFromCursor(Cursor cursor) {
		id = getIntColumnValue(cursor, BaseColumns._ID);
		workPlaceId = getStringColumnValue(cursor, "work_place_id");
		name = getStringColumnValue(cursor, "name");
		startHm = getStringColumnValue(cursor, "start_hm");
		endHm = getStringColumnValue(cursor, "end_hm");
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeString(workPlaceId);
		dest.writeString(name);
		dest.writeString(startHm);
		dest.writeString(endHm);
	}

	/** 24時以降の時刻は時から24を引いて表示用に変換する */
	private String createDisplayHm(String hm) {
		// Null or empty gives "". Otherwise the hour before the first colon is parsed: "25:30"
		// becomes "1:30", "24:05" becomes "0:05" with no zero padding, and "09:00" is returned
		// unchanged. A non-numeric hour throws NumberFormatException.
		if (TextUtils.isEmpty(hm)) {
			return "";
		} else {
			String[] joinTimes = hm.split(":");
			int iHm = Integer.parseInt(joinTimes[0]);
			if (iHm >= 24) {
				return String.valueOf((iHm - 24)) + ":" + hm.split(":")[1];
			} else {
				return hm;
			}
		}
	}
}
