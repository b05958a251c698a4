/*
 * Creates the shared database, shared.db at version 1, which holds one table, JOB_QUICKER. The
 * upgrade step does nothing.
 */
package jp.co.solnevan.shiftboard.ds.shareddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SharedDbHelper extends SQLiteOpenHelper {

    public SharedDbHelper(Context applicationContext) {
        super(applicationContext, "shared.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Both columns are declared TEXT, with no key or constraint on _id.
        db.execSQL("create table JOB_QUICKER(" +
                " _id TEXT, " +
                "SHARED_ID TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
    }
}
