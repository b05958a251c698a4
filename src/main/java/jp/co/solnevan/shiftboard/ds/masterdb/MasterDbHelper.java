/*
 * Builds the bundled master database, master.db at schema version 5, from SQL scripts shipped
 * under assets/db. One shared helper is handed out, and it keeps the Resources of the first
 * context it was given. Creation and every upgrade both run all scripts, line by line, inside a
 * single transaction.
 */
package jp.co.solnevan.shiftboard.ds.masterdb;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import jp.co.solnevan.shiftboard.util.DebugDump;

public class MasterDbHelper extends SQLiteOpenHelper {

    private static final List<String> transactionStatements = Arrays.asList("BEGIN TRANSACTION;", "COMMIT;");

    private static MasterDbHelper instance = null;
    private Resources resources;

    /**
     * Synchronized, so concurrent first calls still create only one helper. Any later context is
     * ignored.
     */
    public static synchronized MasterDbHelper getInstance(Context context) {

        if (null == instance) {
            instance = new MasterDbHelper(context);
        }
        return instance;
    }

    private MasterDbHelper(Context context) {
        super(context, "master.db", null, 5);
        resources = context.getResources();
    }

    // Runs every line of the SQL scripts under assets/db, skipping the scripts' own transaction markers.
    @Override
    public void onCreate(SQLiteDatabase db) {

        BufferedReader br = null;
        // One transaction covers every script, so a failure anywhere leaves none of them applied.
        db.beginTransaction();
        try {
            AssetManager assets = resources.getAssets();
            // Each line is run as its own statement, so a script statement must not span lines.
            for (String assetFilename : assets.list("db")) {
                br = new BufferedReader(new InputStreamReader(assets.open("db/" + assetFilename), "UTF-8"));
                String sql = null;
                while ((sql = br.readLine()) != null) {
                    // Only blank lines and lines that exactly equal the two listed markers are
                    // skipped. The outer transaction is already open, and SQLite refuses a nested
                    // BEGIN. A marker in a different case or with extra spaces would still be
                    // executed.
                    if (!TextUtils.isEmpty(sql) && !transactionStatements.contains(sql)) {
                        db.execSQL(sql);
                    }
                }
                br.close();
            }
            // Reached only if every line ran. After an exception the transaction is not marked
            // successful, so endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
            // Closes the last reader if the loop stopped before closing it itself.
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    DebugDump.logException(MasterDbHelper.class, e);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same scripts as creation, whatever the old and new versions are.
        onCreate(db);
    }
}
