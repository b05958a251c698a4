/*
 * Holds one prefecture row (JIS code, kanji name, English name) and maps it to and from
 * ContentValues and a Cursor under the same three column names.
 */
package jp.co.solnevan.shiftboard.ds.master.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.database.Entity;

public class PrefectureEntity extends Entity {
	public int prefectureJisCode;

	/** 都道府県名漢字 */
	public String prefectureName;

	/** 都道府県名英字 */
	public String prefectureNameEng;

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("PFE_JIS_CD", this.prefectureJisCode);
		values.put("PFE_NM", this.prefectureName);
		values.put("PFE_NM_ENG", this.prefectureNameEng);
		return values;
	}

	/**
	 * Reads by column name from the cursor's current row, so the query must select all three
	 * columns.
	 */
	public void updateDataFromCursor(Cursor cur) {
		this.prefectureJisCode = cur.getInt(cur.getColumnIndex("PFE_JIS_CD"));
		this.prefectureName = cur.getString(cur.getColumnIndex("PFE_NM"));
		this.prefectureNameEng = cur.getString(cur.getColumnIndex("PFE_NM_ENG"));
	}
}
