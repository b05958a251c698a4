/*
 * Binds the inherited CalendarShiftStore operations to the TS_SHIFT_DATA_TEMP table, and builds
 * that table's CREATE statement with the shared helper.
 */
package jp.co.solnevan.shiftboard.ds.local.dao;

import android.content.Context;

public class TempShiftDataDao extends CalendarShiftStore {
	public TempShiftDataDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "TS_SHIFT_DATA_TEMP";
	}

	public static String getCreateTableSql() {
		return createTableSql("TS_SHIFT_DATA_TEMP");
	}
}
