/*
 * Reads prefecture rows from the master table MT_PFE and turns each cursor row into a
 * PrefectureEntity. It does not override getSortOrder, unlike the city and work genre DAOs.
 */
package jp.co.solnevan.shiftboard.ds.masterdao;

import android.content.Context;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.ds.master.entity.PrefectureEntity;

public class PfeDao extends MasterBaseDao<PrefectureEntity> {

    public PfeDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "MT_PFE";
    }

    @Override
    protected PrefectureEntity readEntity(Cursor c) {

        PrefectureEntity entity = new PrefectureEntity();
        entity.updateDataFromCursor(c);
        return entity;
    }

}
