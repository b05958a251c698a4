package jp.co.solnevan.shiftboard.database;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.res.db.QueryBuilder;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * EntityDao
 *
 * @param <E>
 */
public abstract class EntityDao<E extends Entity> implements QueryBuilder.RowReader<E> {
    protected Context context;
    /**
     * Taken once from the context in the constructor and used for every query and write.
     */
    protected final ContentResolver resolver;

    public EntityDao(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * ページングキーを指定して非同期でQueryを行う。
     */
    public AsyncTask<Void, Integer, List<E>> queryPagedAsync(int pagingKey, String selection,
            String[] selectionArgs, String sortOrder, QueryBuilder.LoadCallback<List<E>> callback,
            ProgressDialog progressDialog) {
        return buildQueryTask(pagingKey, getContentUri(), getProjection(), selection, selectionArgs, sortOrder, callback,
                progressDialog);
    }

    /**
     * ContentValuesで一括更新。
     */
    public int updateValues(ContentValues contentValues, String selection,
            String[] selectionArgs) {
        // The key is removed from the caller's own ContentValues, so the object passed in no
        // longer holds it after the call.
        if (contentValues.containsKey("SFT_CREATE_DT_LONG")) {
            contentValues.remove("SFT_CREATE_DT_LONG");
        }
        return resolver.update(getContentUri(), contentValues, selection, selectionArgs);
    }

    /**
     * 1エンティティを更新。
     */
    public int updateEntity(E entity) {
        ContentValues contentValues = entity.getContentValues();
        // _ID is removed so the update does not rewrite the primary key. The row is picked by
        // entity.id instead; id 7 becomes "_id=?" with argument "7".
        if (contentValues.containsKey(BaseColumns._ID)) {
            contentValues.remove(BaseColumns._ID);
        }
        if (contentValues.containsKey("SFT_CREATE_DT_LONG")) {
            contentValues.remove("SFT_CREATE_DT_LONG");
        }
        return resolver.update(getContentUri(), contentValues, BaseColumns._ID + "=?",
                new String[] {
                        String.valueOf(entity.id)
                });
    }


    /**
     * 1エンティティを条件つきで更新。
     */
    public int updateEntityWhere(E entity, String where, String[] whereArgs) {
        // The stripping matches updateEntity, but the caller's where clause picks the rows, so one
        // entity's values can be written to many rows.
        ContentValues contentValues = entity.getContentValues();
        if (contentValues.containsKey(BaseColumns._ID)) {
            contentValues.remove(BaseColumns._ID);
        }
        if (contentValues.containsKey("SFT_CREATE_DT_LONG")) {
            contentValues.remove("SFT_CREATE_DT_LONG");
        }
        return resolver.update(getContentUri(), contentValues, where, whereArgs);
    }

    @Override
    public E readRow(int index, Cursor cursor) {
        // index is ignored; the entity comes from the cursor's current row.
        return this.readEntity(cursor);
    }

    /**
     * IDで削除。
     */
    public int deleteById(long id) {
        // ContentResolverを通して削除。
        return resolver.delete(this.getContentUri(), BaseColumns._ID + "=?", new String[] {
                String.valueOf(id)
        });
    }

    /**
     * 条件を指定して削除。
     */
    public int deleteWhere(String where, String[] selectionArgs) {
        return resolver.delete(this.getContentUri(), where, selectionArgs);
    }

    /**
     * 全件削除。
     */
    public int deleteAll() {
        // A null selection matches every row of the table.
        return resolver.delete(this.getContentUri(), null, null);
    }

    /**
     * Queryの非同期処理を設定して取得する。
     *
     * @param pagingKey
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param callback
     * @param progressDialog
     * @return
     */
    protected AsyncTask<Void, Integer, List<E>> buildQueryTask(int pagingKey, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder,
            QueryBuilder.LoadCallback<List<E>> callback, ProgressDialog progressDialog) {
        QueryBuilder<E> builder = null;
        String defaultSortOrder = getSortOrder();

        // 優先順位は引数として渡された sortOrder, getSortOrder の順序。
        String sort =
                (sortOrder == null && defaultSortOrder != null) ? defaultSortOrder : sortOrder;

        // A new QueryBuilder is made for each call and given this DAO, which as a RowReader maps
        // rows through readRow.
        builder = new QueryBuilder<E>(resolver);
        builder.setCallback(callback);
        builder.setDao(this);
        builder.setDialog(progressDialog);
        return builder.create(pagingKey, null, uri, projection, selection, selectionArgs, sort);
    }

    /**
     * カラムを元に検索をする。
     *
     * @param column
     * @param value
     *
     * @return List<E>
     */
    public List<E> findByColumn(String column, String value) {
        // The value is bound as an argument, so only the column name goes into the SQL text.
        return queryList(getProjection(), column + "=?", new String[] {
                value
        });
    }

    /**
     * エンティティのIDを元に検索して返す
     *
     * @param id
     *
     * @return E
     */
    public E findById(long id) {
        Cursor cursor =
                this.resolver.query(getContentUri(), this.getProjection(), BaseColumns._ID + "=?",
                        new String[] {
                            String.valueOf(id)
                        }, null);
        E e = null;
        // Null comes back when the resolver gives no cursor, when no row has the id, or when
        // reading the row throws. Once a cursor is obtained it is closed in every case.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                e = readEntity(cursor);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            cursor.close();
        }
        return e;
    }

    /**
     * TABLE名からContentUriを返す。
     *
     * @return Uri
     */
    protected Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + getTableName());
    }

    /**
     * テーブルに存在するレコード件数を取得する
     *
     * @return int
     */
    public int countAll() {
        // A null projection fetches all columns just to count the rows, and a null cursor counts
        // as 0.
        Cursor cursor = resolver.query(getContentUri(), null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * 項目のカラムを元に1件検索して返す
     *
     * @param column
     * @param value
     *
     * @return E
     */
    public E findOne(String column, String[] value, String sortOrder) {
        // column is used as the whole selection clause, for example "name=?" with value {"a"}.
        // Only the first row under sortOrder becomes the entity.
        Cursor cursor =
                this.resolver.query(getContentUri(), this.getProjection(), column,
                        value, sortOrder);
        E e = null;
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                e = readEntity(cursor);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            cursor.close();
        }
        return e;
    }

    /**
     * 全件1括INSERTをする。
     *
     * @param entities
     *            エンティティ群
     *
     * @return int 保存件数
     */
    public int insertAll(List<E> entities) {
        int i = 0;
        // Unlike insertEntity, _ID is left in each ContentValues. With BaseContentProvider, the
        // returned count is the number of rows actually inserted.
        ContentValues[] results = new ContentValues[entities.size()];
        // Entities fill the array in list order, and an empty list sends an empty array.
        for (E e : entities) {
            results[i++] = e.getContentValues();
        }
        return this.resolver.bulkInsert(getContentUri(), results);
    }

    /**
     * 1件INSERTをする。
     *
     * @param entity
     * @return long 保存ID
     */
    public long insertEntity(E entity) {
        ContentValues contentValues = entity.getContentValues();
        // _ID is removed so the table's autoincrement assigns the key.
        if (contentValues.containsKey(BaseColumns._ID)) {
            contentValues.remove(BaseColumns._ID);
        }
        Uri uri = this.resolver.insert(getContentUri(), contentValues);
        // The provider returns the request URI with the row ID appended, so .../shift/12 yields
        // 12. A failed insert in BaseContentProvider yields .../-1 and so -1, and an empty last
        // segment also leaves -1.
        String lastPath = uri.getLastPathSegment();
        long id = -1;
        if (!StringUtils.isEmpty(lastPath)) {
            id = Long.valueOf(lastPath);
        }
        return id;
    }

    /**
     * 非同期処理で Query を行う。
     *
     */
    public AsyncTask<Void, Integer, List<E>> queryAsync(String selection, String[] selectionArgs,
            String sortOrder, QueryBuilder.LoadCallback<List<E>> callback, ProgressDialog progressDialog) {
        // The unpaged query methods pass paging key 0.
        return buildQueryTask(0, getContentUri(), this.getProjection(), selection, selectionArgs, sortOrder,
                callback, progressDialog);
    }

    /**
     * カラムや選択節を指定して非同期処理でQueryを行う。
     */
    public AsyncTask<Void, Integer, List<E>> queryProjectionAsync(String[] columns,
            String selection, String[] selectionArgs, String sortOrder,
            QueryBuilder.LoadCallback<List<E>> callback, ProgressDialog progressDialog) {
        // Differs from queryAsync only in taking caller-given columns instead of getProjection.
        return buildQueryTask(0, getContentUri(), columns, selection, selectionArgs, sortOrder, callback,
                progressDialog);
    }

    /**
     * 永続化されたデータを全件非同期で読み込む。
     */
    public AsyncTask<Void, Integer, List<E>> queryAllAsync(QueryBuilder.LoadCallback<List<E>> callback,
            ProgressDialog progressDialog) {
        return queryAsync(null, null, null, callback, progressDialog);
    }

    /**
     * 永続化されたデータを全件読み込む。
     */
    public List<E> findAll() {
        return queryList(this.getProjection(), null, null);
    }

    /**
     * 永続化されたデータを条件を元に読み込む。
     */
    public List<E> findAllWhere(String where, String[] args) {
        return queryList(this.getProjection(), where, args);
    }

    /**
     * 条件に合致した一覧を返す。
     *
     * @param columns
     * @param selection
     * @param selectionArgs
     * @return List<E>
     */
    public List<E> queryList(
            String[] columns,
            String selection, String[] selectionArgs) {
        // Rows are always sorted by getSortOrder; this method takes no order of its own.
        Cursor cursor =
                resolver.query(getContentUri(), columns, selection, selectionArgs, getSortOrder());
        List<E> list = new ArrayList<>();
        // A null cursor returns null, while no matching rows returns an empty list, so callers
        // must handle both.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(readEntity(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception while reading ends the loop and is recorded; the rows read before it
            // are still returned.
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * limit句付きでエンティティを取得する
     *
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param limit
     * @return List<E>
     */
    public List<E> queryListLimit(String[] columns, String selection, String[] selectionArgs,
            String sortOrder, int limit) {
        String defaultSortOrder = getSortOrder();
        // sortOrder がnullだったら、getSortOrder の値に limit句 を連結する。
        String sort = sortOrder == null ? (defaultSortOrder + " limit " + limit) : sortOrder;

        Cursor cursor = resolver.query(getContentUri(), columns, selection, selectionArgs, sort);
        List<E> list = new ArrayList<>();
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(readEntity(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 最初の1件のみ取得する
     *
     * @param column
     * @param value
     *
     * @return List<E>
     */
    public List<E> queryFirstList(String column, String[] value, String sortOrder) {
        // At most one row comes back only when sortOrder is null, because a given sortOrder
        // replaces the limit clause. column is the whole selection, as in findOne.
        return queryListLimit(getProjection(), column, value, sortOrder, 1);
    }

    /**
     * Cursorの現在行からエンティティを生成する。
     *
     * @param cursor
     */
    protected abstract E readEntity(Cursor cursor);

    public abstract String getTableName();
    public abstract String getAuthority();
    /**
     * Null asks for all columns of the table.
     */
    public String[] getProjection() {
        return null;
    }
    /**
     * Null leaves ordering to the provider. This value is also the base that queryListLimit
     * appends its limit clause to.
     */
    public String getSortOrder() {
        return null;
    }
}
