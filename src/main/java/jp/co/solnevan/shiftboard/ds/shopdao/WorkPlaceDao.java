/*
 * Reads and writes work place rows through the shop content provider. It keeps a static list of
 * all rows, shared by every instance, and reloads it on construction and after each write made
 * through this class. Lookups by id scan that list in memory instead of querying.
 */
package jp.co.solnevan.shiftboard.ds.shopdao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;

public class WorkPlaceDao extends EntityDao<WorkPlace> {

    // All stored work places, rebuilt after every write.
    private static final List<WorkPlace> workPlaces = new ArrayList<>();

    public WorkPlaceDao(Context context) {
        super(context);
        // Each new instance reloads the shared list from the table.
        rebuildCache();
    }

    public List<WorkPlace> getWorkPlaces() {
        // Returns the live static list, which is cleared and refilled on every rebuild.
        return workPlaces;
    }

    public List<WorkPlace> getWorkPlacesById(String workPlaceId) {

        List<WorkPlace> list = new ArrayList<>();
        for (WorkPlace workPlace : workPlaces) {
            // TextUtils.equals treats two nulls as equal, so a null id matches places whose id is
            // null. The result is a new list, empty when none match.
            if (TextUtils.equals(workPlaceId, workPlace.getWorkPlaceId())) {
                list.add(workPlace);
            }
        }
        return list;
    }

    public WorkPlace getActiveWorkPlaceById(String workPlaceId) {
        for (WorkPlace workPlace : workPlaces) {
            // Matches only entries whose status is 1, returns the first in list order, and returns
            // null when none match.
            if (TextUtils.equals(workPlaceId, workPlace.getWorkPlaceId()) && workPlace.getStatus() == Integer.parseInt("1")) {
                return workPlace;
            }
        }
        return null;
    }

    @Override
    public int insertAll(List<WorkPlace> entityList) {
        int count = super.insertAll(entityList);
        rebuildCache();
        return count;
    }

    @Override
    public int deleteAll() {
        int count = super.deleteAll();
        rebuildCache();
        return count;
    }

    public int insertWorkPlace(WorkPlace entity) {
        // Writes through the base updateEntity and returns its count, then reloads the list.
        int count = super.updateEntity(entity);
        rebuildCache();
        return count;
    }

    @Override
    public String getTableName() {
        return WorkPlace.TABLE_NAME;
    }

    @Override
    protected WorkPlace readEntity(Cursor c) {

        WorkPlace entity = new WorkPlace();
        entity.updateDataFromCursor(c);
        return entity;
    }

    private void rebuildCache() {

        workPlaces.clear();
        List<WorkPlace> list = findAll();
        // Cleared before the read, so an empty or null result leaves the list empty.
        if (list == null || list.isEmpty()) {
            return;
        }
        workPlaces.addAll(list);
    }

    @Override
    public String getAuthority() {
        return "jp.co.solnevan.shiftboard.ds.shop";
    }

}
