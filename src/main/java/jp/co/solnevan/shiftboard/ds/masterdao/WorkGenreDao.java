/*
 * Reads work genre rows from the master table MT_WK_GEN. Its async load-all returns only rows
 * whose USE_STP_F is 0, in a custom order.
 */
package jp.co.solnevan.shiftboard.ds.masterdao;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.List;

import app.res.db.QueryBuilder.LoadCallback;
import jp.co.solnevan.shiftboard.ds.master.entity.WorkGenre;

public class WorkGenreDao extends MasterBaseDao<WorkGenre> {

    public WorkGenreDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return "MT_WK_GEN";
    }

    @Override
    protected WorkGenre readEntity(Cursor c) {

        WorkGenre entity = new WorkGenre();
        entity.updateDataFromCursor(c);
        return entity;
    }

    @Override
    public AsyncTask<Void, Integer, List<WorkGenre>> queryAllAsync(LoadCallback<List<WorkGenre>> callback, ProgressDialog progress) {

        // The base load-all is replaced with a filtered query, so rows with any USE_STP_F other
        // than '0' never reach the callback.
        return queryAsync("USE_STP_F = ?", new String[]{"0"}, getSortOrder(), callback, progress);
    }

    @Override
    public String getSortOrder() {
        // The row with code '006' sorts as if its ORDR were 10, and all other rows sort by ORDR.
        // For example, with ORDR values 1 to 9 it comes last, but a row with ORDR 12 still sorts
        // after it.
        return "CASE WHEN WK_GEN_CD = '006' THEN 10 ELSE ORDR END";
    }

}
