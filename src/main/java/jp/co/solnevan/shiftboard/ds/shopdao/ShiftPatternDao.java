/*
 * Reads and writes shift pattern rows through the shop content provider. It keeps a static map
 * from work place id to that place's patterns, shared by every instance. The map is reloaded in
 * full on construction and after each write made through this class's own write methods, so writes
 * made any other way are not seen until the next reload.
 */
package jp.co.solnevan.shiftboard.ds.shopdao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;

public class ShiftPatternDao extends EntityDao<ShiftPattern> {

    // Shift patterns grouped by work place id, rebuilt after every write.
    private static final Map<String, List<ShiftPattern>> patternsByWorkPlace = new HashMap<>();

    public ShiftPatternDao(Context context) {
        super(context);
        // Every new instance reloads all rows, replacing what earlier instances cached.
        rebuildCache();
    }

    @Override
    public int deleteAll() {
        int count = super.deleteAll();
        rebuildCache();
        return count;
    }

    @Override
    public int insertAll(List<ShiftPattern> entityList) {
        int count = super.insertAll(entityList);
        rebuildCache();
        return count;
    }

    public int deleteByWorkPlace(String workPlaceId) {
        // Goes straight to the resolver with no bulk hook of the base class, so the rebuild below
        // is what keeps the map current.
        int count = this.resolver.delete(getContentUri(), "work_place_id=?", new String[]{workPlaceId});
        rebuildCache();
        return count;
    }

    @Override
    public String getTableName() {
        return ShiftPattern.TABLE_NAME;
    }

    @Override
    protected ShiftPattern readEntity(Cursor c) {

        ShiftPattern entity = new ShiftPattern();
        entity.updateDataFromCursor(c);
        return entity;
    }

    private void rebuildCache() {

        // Cleared first, so an empty or null table leaves an empty map.
        patternsByWorkPlace.clear();
        List<ShiftPattern> list = findAll();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (ShiftPattern pattern : list) {

            // Groups in findAll order: patterns A and C for place "1" and B for place "2" give "1"
            // to [A, C] and "2" to [B].
            List<ShiftPattern> patternsOfWorkPlace = ShiftPatternDao.patternsByWorkPlace.get(pattern.getWorkPlaceId());
            if (patternsOfWorkPlace == null) {
                patternsOfWorkPlace = new ArrayList<>();
                patternsOfWorkPlace.add(pattern);
                ShiftPatternDao.patternsByWorkPlace.put(pattern.getWorkPlaceId(), patternsOfWorkPlace);
            } else {
                patternsOfWorkPlace.add(pattern);
            }
        }
    }

    public Map<String, List<ShiftPattern>> getPatternMap() {
        // Hands out the static map itself, which the next rebuild clears and refills in place.
        return patternsByWorkPlace;
    }

    public List<ShiftPattern> getPatternsFor(String workPlaceId) {
        // Returns null, not an empty list, for a work place with no patterns.
        return patternsByWorkPlace.get(workPlaceId);
    }

    @Override
    public String getAuthority() {
        return "jp.co.solnevan.shiftboard.ds.shop";
    }

}
