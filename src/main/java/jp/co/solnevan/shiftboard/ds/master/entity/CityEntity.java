/*
 * Holds one city row (JIS codes, market area, name and kana) and copies it between ContentValues
 * and a Cursor, using the same five column names both ways.
 */
package jp.co.solnevan.shiftboard.ds.master.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.database.Entity;

public class CityEntity extends Entity {

	public int cityJisCode;

	public int prefectureJisCode;

	public int marketAreaCode;

	public String cityName;

	public String cityNameKana;

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("CTY_JIS_CD", this.cityJisCode);
		values.put("CTY_NM", this.cityName);
		values.put("PFE_JIS_CD", this.prefectureJisCode);
		values.put("MKN_AREA_CD", this.marketAreaCode);
		values.put("CTY_NM_KANA", this.cityNameKana);
		return values;
	}

	/**
	 * Looks up columns by name, so the query's column order does not matter, but the cursor must
	 * already be on a row.
	 */
	public void updateDataFromCursor(Cursor cur) {
		this.cityJisCode = cur.getInt(cur.getColumnIndex("CTY_JIS_CD"));
		this.prefectureJisCode = cur.getInt(cur.getColumnIndex("PFE_JIS_CD"));
		this.marketAreaCode = cur.getInt(cur.getColumnIndex("MKN_AREA_CD"));
		this.cityName = cur.getString(cur.getColumnIndex("CTY_NM"));
		this.cityNameKana = cur.getString(cur.getColumnIndex("CTY_NM_KANA"));
	}
}
