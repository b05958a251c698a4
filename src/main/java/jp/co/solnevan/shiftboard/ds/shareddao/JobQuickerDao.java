/*
 * Reads and writes JOB_QUICKER rows, which pair a local _id with a SHARED_ID. It uses the content
 * provider authority for the shared database rather than the master one, and each cursor row
 * becomes a JobQuickerEntity.
 */
package jp.co.solnevan.shiftboard.ds.shareddao;

import android.content.Context;
import android.database.Cursor;

import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.ds.sharedentity.JobQuickerEntity;

public class JobQuickerDao extends EntityDao<JobQuickerEntity> {

    public JobQuickerDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "JOB_QUICKER";
    }

    @Override
    protected JobQuickerEntity readEntity(Cursor c) {

        JobQuickerEntity entity = new JobQuickerEntity();
        entity.updateDataFromCursor(c);
        return entity;
    }

    @Override
    public String getAuthority() {
        return "jp.co.solnevan.shiftboard.ds.shared";
    }

}
