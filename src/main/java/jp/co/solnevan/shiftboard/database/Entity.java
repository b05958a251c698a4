/*
 * Base for row objects stored through the provider. Each entity carries a numeric primary key and
 * turns itself into ContentValues, while the protected helpers build CREATE TABLE and CREATE INDEX
 * text and read nullable columns from a Cursor. Schema text is built by starting with
 * createTableSyntax and then appending columns with putSchema or putNotNullSchema.
 */
package jp.co.solnevan.shiftboard.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public abstract class Entity {

    /**
     * 各々のエンティティの主キーはLong
     */
    public long id;

    /**
     * 各々のエンティティはStringのマッピングを取得きる。
     *
     * @return
     */
    public abstract ContentValues getContentValues();

    /**
     * INDEXを作成するためのSQLを生成する。
     *
     * @param indexName
     * @param tableName
     * @param columns
     * @return CreateIndex SQL構文
     */
    protected String createIndexSchema(String indexName, String tableName, String... columns) {
        // Example: ("idx_a", "shift", "x", "y") gives "CREATE INDEX idx_a ON shift( x, y);", and
        // no columns give empty parentheses.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX");
        sb.append(" ");
        sb.append(indexName);
        sb.append(" ");
        sb.append("ON");
        sb.append(" ");
        sb.append(tableName);
        sb.append("(");
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(" ");
            sb.append(columns[i]);
        }
        sb.append(")");
        sb.append(";");
        return sb.toString();
    }

    /**
     * CREATE TABLE構文を作成して、スキーマ定義を続きの地点で記述できるようにする。
     *
     * @param tableName
     *            テーブル名
     * @return CREATE TABLE構文
     */
    protected StringBuilder createTableSyntax(String tableName) {

        // The text ends with "_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , " and leaves the
        // parenthesis open. The caller appends the other columns, the last with commaflag false,
        // and then the closing ")".
        return new StringBuilder().append("CREATE TABLE ").append(tableName).append("(")
                .append(BaseColumns._ID).append(" INTEGER ").append(" PRIMARY KEY ")
                .append(" AUTOINCREMENT ").append(" ").append(",").append(" ");
    }

    /**
     * CursorのINTEGERカラムから該当の値を取得する。
     *
     * @param cursor
     * @param columnName
     *            カラム名
     * @return 整数値
     */
    protected Integer getIntColumnValue(Cursor cursor, String columnName) {
        // SQL NULL maps to -1, so a stored -1 and a NULL read the same.
        if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
            return cursor.getInt(cursor.getColumnIndex(columnName));
        }
        return -1;
    }

    /**
     * CursorのTEXTカラムから該当の値を取得する。
     *
     * @param cursor
     * @param columnName
     *            カラム名
     * @return 文字列値
     */
    protected String getStringColumnValue(Cursor cursor, String columnName) {
        if (!cursor.isNull(cursor.getColumnIndex(columnName))) {
            return cursor.getString(cursor.getColumnIndex(columnName));
        }
        return null;
    }

    /**
     * 非NULLのスキーマを記述しらスキーマにデータタイプを基とした構文を連結する。
     */
    protected void putNotNullSchema(StringBuilder strBuilder, String columnName, String columnType,
            boolean commaflag) {
        strBuilder.append(columnName);
        strBuilder.append(" ");
        strBuilder.append(columnType);
        strBuilder.append(" ");
        strBuilder.append("NOT NULL");
        strBuilder.append(" ");
        // commaflag appends ", " after the column; pass false for the last column so no comma
        // comes before the closing parenthesis.
        if (commaflag) {
            strBuilder.append(",");
            strBuilder.append(" ");
        }
    }

    /**
     * スキーマにカラム名とデータタイプを基とした構文を連結する。
     *
     * @param strBuilder
     * @param columnName
     * @param columnType
     * @param commaflag
     */
    protected void putSchema(StringBuilder strBuilder, String columnName, String columnType,
            boolean commaflag) {
        strBuilder.append(columnName);
        strBuilder.append(" ");
        strBuilder.append(columnType);
        strBuilder.append(" ");
        if (commaflag) {
            strBuilder.append(",");
            strBuilder.append(" ");
        }
    }
}
