/*
 * Keeps the local database of shift records in two tables, TS_SHIFT_DATA and its working copy
 * TS_SHIFT_DATA_TEMP, which share one column layout. A fresh install builds both tables in
 * onCreate. An older database is brought forward in onUpgrade, which adds every column introduced
 * since oldVersion to both tables through addColumn. migrateStatus then rewrites existing rows,
 * and it runs last because it fills columns that the earlier steps add.
 */
package jp.co.solnevan.shiftboard.ds.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.local.dao.TempShiftDataDao;
import jp.co.solnevan.shiftboard.util.ShiftType;

public class TransactionDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * コンストラクター
	 * @param context ApplicationContex
	 */
	public TransactionDatabaseHelper(Context context) {
		// Schema version 11; raising it needs a matching step in onUpgrade, or existing installs
		// keep the old columns.
		super(context, "transactions.db", null, 11);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database gets the current schema straight from the DAO statements, so none of the
		// onUpgrade steps run for it.
		db.execSQL(ShiftDataDao.getCreateTableSql());
        db.execSQL(TempShiftDataDao.getCreateTableSql());
	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The SQLiteOpenHelper default throws when the stored version is newer than 11, so a
        // downgrade fails rather than opening the database.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative and not exclusive: from version 3, every block from "<= 3"
        // through "<= 10" runs in order, while the version 1 and 2 steps are skipped because those
        // columns already exist.
        if (oldVersion < newVersion) {
            if (oldVersion == 1) {
                addColumn(db, "SFT_BREAK_TIME", "INTEGER");
                addColumn(db, "SFT_NIGHT_BREAK_TIME", "INTEGER");
                addColumn(db, "SFT_SALARY", "TEXT");
            }
            if (oldVersion <= 2) {
                addColumn(db, "SFT_HISTORY_NOT_OUTPUT", "INTEGER default 0");
            }
            if (oldVersion <= 3) {
                addColumn(db, "SFT_CREATE_DT_LONG", "INTEGER");
            }
            if (oldVersion <= 4) {
                addColumn(db, "EDIT_BY_OUT_OF_RANGE", "INTEGER");
                addColumn(db, "RECALC_F", "INTEGER");
            }
            if (oldVersion <= 5) {
                addColumn(db, "DAILY_SALARY", "TEXT");
                addColumn(db, "SALCTGRY", "TEXT");
                addColumn(db, "NIGHTSALARY", "TEXT");
                addColumn(db, "NIGHTWORKSTART", "TEXT");
                addColumn(db, "NIGHTWORKEND", "TEXT");
                addColumn(db, "PAYDAY", "TEXT");
                addColumn(db, "COLUMN_PAYDAY_INDEX", "INTEGER");
                addColumn(db, "TRANSP", "TEXT");
                addColumn(db, "TRANSP_CALC_TYPE", "TEXT");
                addColumn(db, "PRESWORKTIME", "TEXT");
                addColumn(db, "ALLOWANCEKIND", "TEXT");
                addColumn(db, "ALLOWANCE", "TEXT");
            }
            if (oldVersion <= 6) {
                addColumn(db, "SB_STORE_ID", "TEXT");
                addColumn(db, "SSP_STORE_ID", "TEXT");
                addColumn(db, "STATUS", "TEXT");
                addColumn(db, "INDIVIDUAL_SALARY", "TEXT");
                addColumn(db, "START_TIME_AFTER_CHANGE", "TEXT");
                addColumn(db, "END_TIME_AFTER_CHANGE", "TEXT");
                addColumn(db, "CHANGE_NAME", "TEXT");
                addColumn(db, "CHANGE_NICK_NAME", "TEXT");
            }
            if (oldVersion <= 7) {
                addColumn(db, "CHECKED_SHIFT_RECORD", "TEXT");
            }
            if (oldVersion <= 8) {
                addColumn(db, "LINK_CANCELLED_FLG", "TEXT");
            }
            if (oldVersion <= 9) {
                addColumn(db, "COPIED_FLAG", "TEXT");
                addColumn(db, "SB_DEL_FLG", "TEXT");
            }
            if (oldVersion <= 10) {
                addColumn(db, "AIR_SHIFT_GROUP_NAME", "TEXT");
            }
            // Must run after the column additions, since it writes STATUS and LINK_CANCELLED_FLG,
            // which exist only once the version 6 and 8 steps have run.
            migrateStatus(db, oldVersion);
        }
    }

    /**
     * Applies the same ALTER to both tables so their layouts stay identical; type may carry a
     * clause such as "INTEGER default 0".
     */
    private void addColumn(SQLiteDatabase db, String columnName, String type) {
        db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s;", "TS_SHIFT_DATA", columnName, type));
        db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s;", "TS_SHIFT_DATA_TEMP", columnName, type));
    }

    private void migrateStatus(SQLiteDatabase db, int oldVersion) {
        // Rows with a PAYDAY become ONESHOT and all others NORMAL. From version 5 or lower, PAYDAY
        // was only just added and is null everywhere, so every row becomes NORMAL.
        if (oldVersion <= 6) {
            // oneshotを反映
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s NOT NULL;",
                    "TS_SHIFT_DATA", "STATUS", ShiftType.ONESHOT.getCode(), "PAYDAY"));
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s NOT NULL;",
                    "TS_SHIFT_DATA_TEMP", "STATUS", ShiftType.ONESHOT.getCode(), "PAYDAY"));
            // 通常シフトに変更
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s IS NULL;",
                    "TS_SHIFT_DATA", "STATUS", ShiftType.NORMAL.getCode(), "PAYDAY"));
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s IS NULL;",
                    "TS_SHIFT_DATA_TEMP", "STATUS", ShiftType.NORMAL.getCode(), "PAYDAY"));
        }
        // Order matters: the flag is reset to '0' before UNLINK rows become CONFIRMED with flag
        // '1'. Reversed, the first update would overwrite those new '1' flags. Rows whose STATUS
        // is NULL fail the != test and keep their flag.
        if (oldVersion <= 9) {
            // UNLINK以外のデータはリンク解除フラグを0
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s != '%5$s';",
                    "TS_SHIFT_DATA", "LINK_CANCELLED_FLG", "0", "STATUS", ShiftType.UNLINK.getCode()));
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s' WHERE %4$s != '%5$s';",
                    "TS_SHIFT_DATA_TEMP", "LINK_CANCELLED_FLG", "0", "STATUS", ShiftType.UNLINK.getCode()));
            // リンク不要の確定済みに変更
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s', %4$s = '%5$s' WHERE %6$s = '%7$s';",
                    "TS_SHIFT_DATA", "STATUS", ShiftType.CONFIRMED.getCode(), "LINK_CANCELLED_FLG", "1", "STATUS", ShiftType.UNLINK.getCode()));
            db.execSQL(String.format("UPDATE %1$s SET %2$s = '%3$s', %4$s = '%5$s' WHERE %6$s = '%7$s';",
                    "TS_SHIFT_DATA_TEMP", "STATUS", ShiftType.CONFIRMED.getCode(), "LINK_CANCELLED_FLG", "1", "STATUS", ShiftType.UNLINK.getCode()));
        }
    }
}
