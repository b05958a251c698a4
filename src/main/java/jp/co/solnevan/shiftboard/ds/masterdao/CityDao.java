/*
 * Reads city rows from the master table MT_CTY through the master DAO base. Each row becomes a
 * CityEntity that fills itself from the cursor, and lists come back sorted by CTY_NM_KANA
 * ascending.
 */
package jp.co.solnevan.shiftboard.ds.masterdao;

import android.content.Context;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.ds.master.entity.CityEntity;

public class CityDao extends MasterBaseDao<CityEntity> {

    public CityDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "MT_CTY";
    }

    @Override
    protected CityEntity readEntity(Cursor c) {

        CityEntity entity = new CityEntity();
        entity.updateDataFromCursor(c);
        return entity;
    }

    @Override
    public String getSortOrder() {
        return "CTY_NM_KANA asc";
    }

}
