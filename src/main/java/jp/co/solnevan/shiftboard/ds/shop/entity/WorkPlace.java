/*
 * Stores one work place row: its id, colour, status, name and quit flag. A row is filled from a
 * GroupDto or a cursor, written back through getContentValues, and described by its table and
 * index DDL.
 */
package jp.co.solnevan.shiftboard.ds.shop.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import jp.co.solnevan.shiftboard.database.Entity;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

public class WorkPlace extends Entity {

	/**
	 * The literal "WorkPlace" is also the path that ShopContentProvider registers for this table.
	 */
	public static final String TABLE_NAME = "WorkPlace";
	private String workPlaceId;
	private String colorId;
	/**
	 * Defaults to 4 when the object is built by the no-argument constructor and not yet filled
	 * from a cursor.
	 */
	private int status = Integer.parseInt("4");
	private String name;
	private String quitFlg;

	public WorkPlace() {
	}

	public WorkPlace(GroupDto group) {
		workPlaceId = group.groupId;
		colorId = group.sftGroupColorKbn;
		// groupType must be an integer string; null or non-numeric text throws
		// NumberFormatException from this constructor.
		status = Integer.parseInt(group.groupType);
		name = group.shopNm;
		quitFlg = group.quitFlg;
	}

	public String createIndexSchema() {
		return createIndexSchema("work_place", TABLE_NAME, "work_place_id");
	}

	public String createTableSchema() {
		StringBuilder exec = createTableSyntax(TABLE_NAME);
		putNotNullSchema(exec, "work_place_id", " TEXT ", true);
		putNotNullSchema(exec, "color_id", " TEXT ", true);
		putNotNullSchema(exec, "status", " INTEGER ", true);
		putSchema(exec, "name", " TEXT ", true);
		putSchema(exec, "quit_flg", " TEXT ", false);
		exec.append(" ");
		exec.append(")");
		exec.append(";");
		return exec.toString();
	}

	public String getColorId() {
		return colorId;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// As in ShiftPattern, an id of 0 or less is omitted so the database picks _ID on insert.
		if (id > 0) {
			values.put(BaseColumns._ID, Long.valueOf(id));
		}
		values.put("work_place_id", workPlaceId);
		values.put("color_id", colorId);
		values.put("status", status);
		values.put("name", name);
		values.put("quit_flg", quitFlg);
		return values;
	}

	public String getName() {
		return name;
	}

	public String getQuitFlg() {
		return quitFlg;
	}

	public int getStatus() {
		return status;
	}

	public String getWorkPlaceId() {
		return workPlaceId;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public void updateDataFromCursor(Cursor cursor) {
		id = getIntColumnValue(cursor, BaseColumns._ID);
		workPlaceId = getStringColumnValue(cursor, "work_place_id");
		colorId = getStringColumnValue(cursor, "color_id");
		// Status is read as an int column, matching the INTEGER type in the schema.
		status = getIntColumnValue(cursor, "status");
		name = getStringColumnValue(cursor, "name");
		quitFlg = getStringColumnValue(cursor, "quit_flg");
	}
}
