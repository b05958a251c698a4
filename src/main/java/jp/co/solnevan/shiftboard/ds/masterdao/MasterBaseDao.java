/*
 * Common base for the master-data DAOs. It sends every query through the content provider
 * authority for the master database, and subclasses supply the table name and how a row is read.
 */
package jp.co.solnevan.shiftboard.ds.masterdao;

import android.content.Context;

import jp.co.solnevan.shiftboard.database.Entity;
import jp.co.solnevan.shiftboard.database.EntityDao;

public abstract class MasterBaseDao<E extends Entity> extends EntityDao<E> {

    public MasterBaseDao(Context context) {
        super(context);
    }

    @Override
    public String getAuthority() {
        return "jp.co.solnevan.shiftboard.ds.master";
    }

}
