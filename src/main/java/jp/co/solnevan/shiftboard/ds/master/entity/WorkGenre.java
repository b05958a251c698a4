/*
 * Holds a work genre code and name, stores them as a database row, and can be passed between
 * Android components as a Parcelable.
 */
package jp.co.solnevan.shiftboard.ds.master.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.shiftboard.database.Entity;

public class WorkGenre extends Entity implements Parcelable {

	public WorkGenre() {

	}

	public String genreCode;

	public String genreName;

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("WK_GEN_CD", this.genreCode);
		values.put("WK_GEN_NM", this.genreName);
		return values;
	}

	@Override
	public String toString() {
		// Converting the object to text yields only the name, which may be null.
		return this.genreName;
	}

	public void updateDataFromCursor(Cursor cur) {
		this.genreCode = cur.getString(cur.getColumnIndex("WK_GEN_CD"));
		this.genreName = cur.getString(cur.getColumnIndex("WK_GEN_NM"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in the order code, name; the Parcel constructor reads them back
		// in that same order, and changing one without the other swaps the values.
		dest.writeString(this.genreCode);
		dest.writeString(this.genreName);
	}

	protected WorkGenre(Parcel in) {
		this.genreCode = in.readString();
		this.genreName = in.readString();
	}

	/**
	 * Android uses this to rebuild WorkGenre objects, and arrays of them, from a Parcel.
	 */
	public static final Creator<WorkGenre> CREATOR = new Creator<WorkGenre>() {
		@Override
		public WorkGenre createFromParcel(Parcel source) {
			return new WorkGenre(source);
		}

		@Override
		public WorkGenre[] newArray(int size) {
			return new WorkGenre[size];
		}
	};
}
