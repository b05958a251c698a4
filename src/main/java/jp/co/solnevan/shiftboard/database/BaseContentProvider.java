/*
 * Serves an SQLite database through the ContentProvider interface. Each matched URI maps to the
 * table named by its first path segment, and plain insert, query, update and delete run against
 * that table. Subclasses supply the URI patterns and the SQLiteOpenHelper, which onCreate
 * collects. getDatabase opens the database lazily and caches the handle in a field, so operations
 * share it. bulkInsert and applyBatch wrap their work in transactions, and the insert, update or
 * delete calls inside them run in those transactions because they get the same cached handle.
 */
package jp.co.solnevan.shiftboard.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public abstract class BaseContentProvider extends ContentProvider {
    private SQLiteOpenHelper dbHelper;
    private UriMatcher uriMatcher;
    /**
     * Cached handle returned by getDatabase. It stays null until the first operation and is
     * replaced only when a writable handle is asked for and the cached one is read-only.
     */
    private SQLiteDatabase database;

    /**
     * トランザクション内でINSERTの実行をする。tableName のテーブルに incomingValues
     * の値を元にINSERTをする。
     *
     * @param db
     * @param tableName
     * @param incomingValues
     * @return INSERT 行数
     */
    private long bulkInsertRows(SQLiteDatabase db, String tableName, ContentValues[] incomingValues) {
        int numberInserted = 0;
        try {
            db.beginTransaction();
            int numValues = incomingValues.length;
            for (int i = 0; i < numValues; i++) {
                // A null element becomes an empty ContentValues, and every other element is
                // inserted from a copy rather than from the caller's object.
                ContentValues cv =
                        incomingValues[i] == null ? new ContentValues() : new ContentValues(
                                incomingValues[i]);

                // SQLiteDatabase.insert returns -1 on failure, so only rows given a positive row
                // ID are counted; with two elements where the second fails, the count is 1.
                if (this.insertRow(db, tableName, cv) > 0) {
                    numberInserted++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The SQLException is recorded and not rethrown. setTransactionSuccessful is then
            // skipped, so endTransaction closes this nested level without success.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            db.endTransaction();
        }
        return numberInserted;
    }

    /**
     * 1行分 INSERT をする。単一INSERT。
     *
     * @param db
     * @param tableName
     * @param values
     * @return 行ID
     */
    private long insertRow(SQLiteDatabase db, String tableName, ContentValues values) {
        long rowId = -1;
        rowId = db.insert(tableName, null, values);
        return rowId;
    }

    /**
     * ApplyBatchのオーバーライド
     *
     */
    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase(true);
        // One transaction covers the whole batch, because super.applyBatch dispatches each
        // operation to this provider's insert, update or delete, which reuse this cached handle.
        // If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls
        // everything back.
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);

            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SQLiteOpenHelperからSQLiteDatabaseを取得する
     *
     * @param writable
     * @return SQLiteDatabase
     */
    protected SQLiteDatabase getDatabase(boolean writable) {
        // すでに保持しているインスタンスがなければ
        if (database == null) {
            // 新規にインスタンスを取得。
        } else {
            // Example: a query first caches a readable handle, and a later insert asks for a
            // writable one. The handle is re-fetched only if the cached one reports read-only;
            // otherwise one handle serves both.
            if (database.isReadOnly() && writable) {
                // 保持している既存インスタンスがreadonly、かつ要求が書き込み可能時のみ、再作成。
            } else {
                // とりあえず存在しているインスタンスを返す
                return database;
            }
        }

        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
        // 新規インスタンスを返す
        return database;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] incomingValues) {
        int numberInserted = 0;
        SQLiteDatabase db = this.getDatabase(true);
        // bulkInsertRows begins its own transaction on this handle, nested inside this one, so
        // both levels must be marked successful for the rows to be committed.
        db.beginTransaction();
        try {
            numberInserted = (int) bulkInsertRows(db, getTableName(uri), incomingValues);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Returns the number of rows actually inserted.
        return numberInserted;
    }

    /**
     * URIを元にテーブル名を返す。
     *
     * @param uri
     * @return String
     */
    protected String getTableName(Uri uri) {
        String tableName = null;
        if (uriMatcher.match(uri) != UriMatcher.NO_MATCH) {
            if (!uri.getPathSegments().isEmpty()) {
                tableName = uri.getPathSegments().get(0);
            }
        }
        //とりあえずテーブル名をそのまま返す。
        return tableName;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.getDatabase(true);
        return db.delete(getTableName(uri), where, whereArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //insertの処理 1件ずつ実行される。
        long rowId = 0;
        SQLiteDatabase db = this.getDatabase(true);
        rowId = db.insert(getTableName(uri), null, values);
        // The row ID is appended to the request URI, so .../shift becomes .../shift/12. When
        // insert fails the ID is -1 and the URI ends in /-1, which EntityDao.insertEntity parses
        // back as -1.
        return Uri.parse(uri + "/" + rowId);
    }

    @Override
    public final boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        setupUriMatcher(uriMatcher);

        dbHelper = createDbHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = this.getDatabase(false);

        // The query is DISTINCT and passes no GROUP BY, HAVING or LIMIT, so any limit has to
        // arrive inside sortOrder, as EntityDao.queryListLimit does.
        Cursor cursor =
                db.query(true, getTableName(uri), projection, selection, selectionArgs, null,
                        null, sortOrder, null);
        // The cursor is told of changes reported for the request URI, so observers holding it can
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getDatabase(true);
        return db.update(getTableName(uri), values, selection, selectionArgs);
    }

    protected abstract void setupUriMatcher(UriMatcher uriMatcher);

    protected abstract SQLiteOpenHelper createDbHelper();
}
