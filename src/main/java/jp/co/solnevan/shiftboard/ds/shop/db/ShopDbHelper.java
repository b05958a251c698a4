/*
 * Creates and migrates the shop database at schema version 3. On first creation it builds the
 * WorkPlace and ShiftPattern tables with their indexes. On upgrade it adds the columns each older
 * version lacks.
 */
package jp.co.solnevan.shiftboard.ds.shop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;

/**
 * 店舗(Shop )個別DBのヘルパークラス
 */
public class ShopDbHelper extends SQLiteOpenHelper {

  /**
   * テーブルにカラムを追加します。
   *
   * @param tableName テーブル名
   * @param db DB
   * @param columnName 追加するカラム名
   * @param defineColumnStmt 追加するカラムの定義分(SQL)
   */
  private void addColumn(String tableName, SQLiteDatabase db, String columnName,
      String defineColumnStmt) {
    // Positional format arguments fill in the table name, the column name and the column
    // definition, in that order.
    db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s;", tableName, columnName,
        defineColumnStmt));
  }

  /** Creates a new instance of ShopDbHelper */
  public ShopDbHelper(Context context) {
    // Raising this version number from 3 requires adding a matching step to onUpgrade.
    super(context, "shop.db", null, 3);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
          WorkPlace wp = new WorkPlace();
          db.execSQL(wp.createTableSchema());
          db.execSQL(wp.createIndexSchema());

          ShiftPattern shiftPattern = new ShiftPattern();
          db.execSQL(shiftPattern.createTableSchema());
          db.execSQL(shiftPattern.createIndexSchema());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion >= newVersion) {
      return;
    }

    // Steps are cumulative. Version 1 receives name and then quit_flg through the next check,
    // while version 2 receives only quit_flg.
    if (oldVersion == 1) {
      addColumn(WorkPlace.TABLE_NAME, db, "name", " TEXT ");
    }

    if (oldVersion <= 2) {
      addColumn(WorkPlace.TABLE_NAME, db, "quit_flg", " TEXT ");
    }
  }
}
