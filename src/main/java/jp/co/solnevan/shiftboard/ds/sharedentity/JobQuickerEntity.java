/*
 * Maps one JOB_QUICKER row to and from its two columns, _id and SHARED_ID.
 */
package jp.co.solnevan.shiftboard.ds.sharedentity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.database.Entity;

public class JobQuickerEntity extends Entity {

    public String shareId;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A non-positive id leaves _id out of the values, so a new entity is written without one.
        if (0L < id) {
            values.put("_id", id);
        }
        values.put("SHARED_ID", shareId);
        return values;
    }

    public void updateDataFromCursor(Cursor cursor) {

        int idColIdx = cursor.getColumnIndex("_id");
        // getColumnIndex gives -1 for a column missing from the projection, and then the field
        // keeps its old value.
        if (idColIdx >= 0) {
            id = cursor.getInt(idColIdx);
        }
        int idSharedColIdx = cursor.getColumnIndex("SHARED_ID");
        if (idSharedColIdx >= 0) {
            shareId = cursor.getString(idSharedColIdx);
        }
    }
}
