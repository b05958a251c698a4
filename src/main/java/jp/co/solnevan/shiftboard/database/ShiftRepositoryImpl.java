/*
 * Caches workplace groups, their shift patterns and recent shift data in DAO-backed local storage,
 * and answers settings queries from that cache. Every public operation is queued on one shared
 * single-thread executor, so DAO access runs in submission order off the caller's thread. The read
 * methods block on the Future and fall back to an empty list, null or the caller's default when
 * the task fails or the wait is interrupted, while putValue and clearValues return without
 * waiting. init must run before any DAO-backed call, because the DAO fields start out null.
 * filterGroups drives the sync path: it diffs incoming groups against the stored ones, rewrites
 * patterns and workplaces, then prunes patterns whose workplace is not at status 1.
 */
package jp.co.solnevan.shiftboard.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.shop.entity.WorkPlace;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.shopdao.ShiftPatternDao;
import jp.co.solnevan.shiftboard.ds.shopdao.WorkPlaceDao;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;

public final class ShiftRepositoryImpl implements SettingsStore {

    /**
     * Eagerly created singleton; getInstance hands it out typed as the SettingsStore interface,
     * and init fills in its DAOs.
     */
    @SuppressLint("StaticFieldLeak")
    private static final ShiftRepositoryImpl instance = new ShiftRepositoryImpl();

    /**
     * One worker thread for all instances and calls, so tasks run strictly in submission order; a
     * write queued by putValue or clearValues finishes before any task submitted after it starts.
     */
    @SuppressLint("StaticFieldLeak")
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until init runs; any task that touches a DAO before then fails, and the caller gets the
     * method's fallback value.
     */
    private WorkPlaceDao workPlaceDao;
    private ShiftPatternDao shiftPatternDao;
    private ShiftDataDao shiftDataDao;

    private ShiftRepositoryImpl() { }

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * Creates each DAO only while it is still null, so repeated calls keep the first instances and
     * the Context they were built with.
     */
    public static void init(Context context) {
        // Initialize DAOs
        if ( instance.workPlaceDao == null ) {
            instance.workPlaceDao = new WorkPlaceDao(context);
        }

        if ( instance.shiftPatternDao == null ) {
            instance.shiftPatternDao = new ShiftPatternDao(context);
        }

        if ( instance.shiftDataDao == null ) {
            instance.shiftDataDao = new ShiftDataDao(context);
        }
    }

    @Override
    public List<String> getNames() {
        // GroupからColorIdのリスト取得
        Future<List<String>> future = executor.submit(
                new Callable<List<String>>() {
                    @Override
                    public List<String> call() {
                        // Returns one color id per workplace, in DAO order; for example, colors
                        // [NOT_SET, X] become [green code, X].
                        List<WorkPlace> list = workPlaceDao.getWorkPlaces();
                        List<String> result = new ArrayList<>();
                        for ( WorkPlace w : list ) {
                            if ( ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(w.getColorId())) {
                                result.add(ShiftColor.SHIFT_COLOR_GREEN.getCode());
                            } else {
                                result.add(w.getColorId());
                            }
                        }
                        return result;
                    }
                }
        );
        try {
            // Blocks the caller until this task, and every task queued before it, has run.
            return future.get();
        } catch ( InterruptedException | ExecutionException e ) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<GroupDto> filterGroups(List<GroupDto> groupDtoList) {
        // GroupDtoのフィルタリング
        // 保存
        // 変更されたGroupdDtoのみ返す

        Future<List<GroupDto>> future = executor.submit(
                new Callable<List<GroupDto>>() {
                    @Override
                    public List<GroupDto> call() {
                        // All three steps run in one task, so no other queued work interleaves.
                        // processGroups must read the old workplace rows before saveWorkPlaces
                        // deletes and rewrites them, and removeStaleWorkPlaces runs last so it
                        // sees the new statuses.
                        List<GroupDto> ret = processGroups(groupDtoList);
                        saveWorkPlaces(groupDtoList);
                        removeStaleWorkPlaces();
                        return ret;
                    }
                }
        );
        try {
            return future.get();
        } catch ( InterruptedException | ExecutionException e ) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            // On failure this returns an empty list, meaning no groups are reported as changed;
            // unlike the other readers, it logs without reporting to Crashlytics.
            return Collections.emptyList();
        }
    }

    @Override
    public List<ShiftData> getShiftData() {
        Future<List<ShiftData>> future = executor.submit(
                new Callable<List<ShiftData>>() {
                    @Override
                    public List<ShiftData> call() {
                        // 直近のShiftDataリスト取得
                        List<ShiftData> ret = new ArrayList<>();
                        // A null or empty result skips filtering and yields an empty list.
                        List<ShiftData> shiftDataList = shiftDataDao.findLatest();
                        if ( shiftDataList != null && !shiftDataList.isEmpty() ) {

                            // Filter
                            filterValidShifts(shiftDataList, ret);

                            // Collapses duplicates and caps the result at 10 entries.
                            ret = removeDuplicateShifts(ret);
                        }
                        return ret;
                    }
                }
        );
        try {
            return future.get();
        } catch ( InterruptedException | ExecutionException e ) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return Collections.emptyList();
        }
    }

    @Override
    public String getValue(String placeId, String defaultValue) {
        // ColorIdをGroupIdから取得
        if ( TextUtils.isEmpty(placeId) ) {
            return defaultValue;
        }

        Future<String> future = executor.submit(
                new Callable<String>() {
                    @Override
                    public String call() {
                        // WorkPlaceが見つかればそのColorId
                        WorkPlace w = workPlaceDao.getActiveWorkPlaceById(placeId);
                        if ( w != null ) {
                            return w.getColorId();
                        }

                        // 見つからなければ同じIDの最後のWorkPlaceのColorId
                        List<WorkPlace> list = workPlaceDao.getWorkPlacesById(placeId);
                        if ( !list.isEmpty() ) {
                            return list.get(list.size()-1).getColorId();
                        }

                        return null;
                    }
                }
        );
        try {
            String s = future.get();
            // Back on the caller's thread: NOT_SET maps to defaultValue, or to the green code when
            // defaultValue is null; null or empty maps to defaultValue. For example, a stored
            // NOT_SET with default null yields green, and a missing id with default "x" yields
            // "x".
            if ( TextUtils.equals(s, ShiftColor.SHIFT_COLOR_NOT_SET.getCode()) ) {
                return (defaultValue == null ) ? ShiftColor.SHIFT_COLOR_GREEN.getCode() : defaultValue;
            }
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
            return defaultValue;
        } catch ( InterruptedException | ExecutionException e ) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return defaultValue;
        }
    }

    @Override
    public List<ShiftPattern> getPatterns(String groupId) {
        // GroupIdから取得
        if ( TextUtils.isEmpty(groupId) ) {
            return Collections.emptyList();
        }
        Future<List<ShiftPattern>> future = executor.submit(
                new Callable<List<ShiftPattern>>() {
                    @Override public List<ShiftPattern> call() {
                        return shiftPatternDao.getPatternsFor(groupId);
                    }
                }
        );
        try {
            List<ShiftPattern> list = future.get();
            return ( list != null ) ? list : Collections.emptyList();
        } catch ( InterruptedException | ExecutionException e ) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    @Override
    public WorkPlace getWorkPlace() {
        Future<WorkPlace> future = executor.submit(
                new Callable<WorkPlace>() {
                    @Override
                    public WorkPlace call() {
                        // Returns the first workplace in DAO order whose status is 1, or null when
                        // there is none or the task fails.
                        List<WorkPlace> list = workPlaceDao.getWorkPlaces();
                        for ( WorkPlace p : list ) {
                            if ( p.getStatus() == Integer.parseInt("1") ) {
                                return p;
                            }
                        }
                        return null;
                    }
                }
        );
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            DebugDump.logError(ShiftRepositoryImpl.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override public void putValue(String placeId, String colorId) {
        // Returns immediately on empty input, and otherwise does not wait for the write to finish.
        if ( TextUtils.isEmpty(placeId) || TextUtils.isEmpty(colorId) ) {
            return;
        }

        executor.submit(new Runnable() {
            @Override public void run() {
                // Every row sharing the id gets the new color. Rows are collected first so the
                // read finishes before any insertWorkPlace write back.
                List<WorkPlace> list = new ArrayList<>();
                for ( WorkPlace p : workPlaceDao.getWorkPlacesById(placeId) ) {
                    p.setColorId(colorId);
                    list.add(p);
                }
                for ( WorkPlace p : list ) {
                    workPlaceDao.insertWorkPlace(p);
                }
            }
        });
    }

    @Override public void clearValues() {
        // Asynchronous; clears patterns and workplaces but leaves shift data untouched.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                shiftPatternDao.deleteAll();
                workPlaceDao.deleteAll();
            }
        });
    }

    /**
     * Appends the kept shifts to ret, which the caller owns, and works from a single snapshot of
     * the workplace table taken up front.
     */
    private void filterValidShifts(List<ShiftData> shiftDataList, List<ShiftData> ret) {
        List<WorkPlace> list = workPlaceDao.getWorkPlaces();
        for ( ShiftData shiftData : shiftDataList ) {


            if ( ret.contains(shiftData) ) {
                break;
            }

            // Group IDの無い単発・通常シフトはそのまま追加
            if ( TextUtils.isEmpty(shiftData.groupId) &&
                    ( TextUtils.equals(ShiftType.ONESHOT.getCode(), shiftData.status) ||
                            TextUtils.equals(ShiftType.NORMAL.getCode(), shiftData.status) ) ) {

                ret.add(shiftData);
                continue;
            }

            // ステータスが1か4で、退職フラグが立っていないGroupに紐づくもののみ追加
            for ( WorkPlace place : list ) {
                if ( TextUtils.equals(shiftData.groupId, place.getWorkPlaceId()) &&
                        ( TextUtils.equals("1", String.valueOf(place.getStatus()))
                                || TextUtils.equals("4", String.valueOf(place.getStatus()))) &&
                        !TextUtils.equals(place.getQuitFlg(), "1") ) {

                    ret.add(shiftData);
                }
            }
        }
    }

    /**
     * Keeps the first occurrence of each shift in input order. A shift with a group and one
     * without are never treated as duplicates of each other.
     */
    private List<ShiftData> removeDuplicateShifts(List<ShiftData> shiftDataList) {
        List<ShiftData> list = new ArrayList<>();

        for ( ShiftData current : shiftDataList ) {
            boolean dup = false;

            for ( ShiftData sd : list ) {


                if ( ! TextUtils.isEmpty(current.groupId) && ! TextUtils.isEmpty(sd.groupId) ) {
                    // 同一Group IDで、希望の種類または時間が一致すれば重複とする
                    if ( TextUtils.equals(current.groupId, sd.groupId) &&
                            isMatchingHope(current, sd) ) {

                        dup = true;
                        break;
                    }

                } else if ( TextUtils.isEmpty(current.groupId) && TextUtils.isEmpty(sd.groupId) ) {
                    // 両方とも同じShiftの種類・時間であれば重複とする
                   if ( isSameShift(current, sd) ) {
                        dup = true;
                        break;
                    }
                }
            }

            if ( ! dup ) {
                list.add(current);
            }

            // Once 10 unique shifts are kept, the rest of the input is not examined.
            if ( list.size() >= 10 ) {
                break;
            }
        }
        return list;
    }

    /**
     * Hope statuses fall into pairs: the two absence kinds match each other regardless of time,
     * and so do the two all-day kinds. The two time kinds match only each other, and only when
     * start and end times of day agree. For any other status of current, only times are compared,
     * whatever sd's status is. For example, current BEFORE_ABSENCE and sd AFTER_ABSENCE match even
     * with different times.
     */
    private boolean isMatchingHope(ShiftData current, ShiftData sd) {
        boolean isMatch = true;
        if ( ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(current.status) ||
                ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(current.status) ) {

            if ( ! ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(sd.status) &&
                    ! ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(sd.status) ) {
                return false;
            }

        } else if ( ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(current.status) ||
                ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(current.status) ) {
            if ( ! ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(sd.status) &&
                    ! ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(sd.status) ) {
                return false;
            }

        } else if ( ShiftType.HOPE_BEFORE_TIME.getCode().equals(current.status) ||
                ShiftType.HOPE_AFTER_TIME.getCode().equals(current.status) ) {

            // 時間を見て判定する
            if ( ShiftType.HOPE_BEFORE_TIME.getCode().equals(sd.status) || ShiftType.HOPE_AFTER_TIME.getCode().equals(sd.status) ) {
                if ( ! isSameTimeOfDay(current.startTime, sd.startTime) || ! isSameTimeOfDay(current.endTime, sd.endTime) ) {
                    isMatch = false;
                }
            } else {
                isMatch = false;
            }
        } else if ( ! isSameTimeOfDay(current.startTime, sd.startTime) || ! isSameTimeOfDay(current.endTime, sd.endTime) ) {
            isMatch = false;
        }
        return isMatch;
    }

    /**
     * Requires the exact same status plus equal start and end times of day.
     */
    private boolean isSameShift(ShiftData current, ShiftData sd) {
        return TextUtils.equals(current.status, sd.status)
                && isSameTimeOfDay(current.startTime, sd.startTime)
                && isSameTimeOfDay(current.endTime, sd.endTime);
    }

    /**
     * Dateオブジェクトの年月日は無視して時刻のみ比較する
     */
    private boolean isSameTimeOfDay(Date date1, Date date2) {
        ShiftCalendar calendar1 = new ShiftCalendar();
        calendar1.setTime(date1);
        // Both calendars are pinned to the same date before equals, which is what takes the date
        // part out of the comparison.
        calendar1.setYear(1970);
        calendar1.setMonth(1);
        calendar1.setDayOfMonth(1);

        ShiftCalendar calendar2 = new ShiftCalendar();
        calendar2.setTime(date2);
        calendar2.setYear(1970);
        calendar2.setMonth(1);
        calendar2.setDayOfMonth(1);

        return calendar1.equals(calendar2);
    }

    private boolean isNullOrEmpty(List<ShiftPattern> shiftPatterns) {
        return shiftPatterns == null || shiftPatterns.isEmpty() ;
    }

    /**
     * Returns true only when both group types are "1" and the pattern lists differ. They differ
     * when exactly one list is null or empty, or when List.equals fails, which compares element by
     * element in order.
     */
    private boolean isGroupChanged(GroupDto currentDto, GroupDto ago) {
        // 以前のデータが無い場合はfalse
        if ( ago == null ) {
            return false;
        }
        // groupidは同じはずなので、groupTypeの比較のみ
        if (!TextUtils.equals(currentDto.groupType, ago.groupType)  ) {
            return false;
        }
        // groupTypeが"1"以外の場合は処理しない
        if ( !"1".equals(currentDto.groupType) ||
                !"1".equals(ago.groupType) ) {
            return false;
        }

        List<ShiftPattern> current = currentDto.getShiftPatterns();
        List<ShiftPattern> old = ago.getShiftPatterns();

        if ( isNullOrEmpty(current) && isNullOrEmpty(old) ) {
            return false;
        }

        if ( isNullOrEmpty(current) || isNullOrEmpty(old) ) {
            return true;
        }

        return ! current.equals(old);
    }

    /**
     * Appends to ret each incoming group of type "1" whose stored active workplace has a differing
     * pattern list.
     */
    private void collectChangedGroups(List<GroupDto> groupDtoList, List<GroupDto> ret) {
        for ( GroupDto group: groupDtoList ) {
            // パターンにGroup IDを設定する
            assignWorkPlaceId(group.getShiftPatterns(), group.groupId);

            List<WorkPlace> list = workPlaceDao.getWorkPlaces();
            // With an empty workplace table, as on a first sync, no group is reported as changed.
            if ( list.isEmpty() ) {
                continue;
            }

            WorkPlace place = workPlaceDao.getActiveWorkPlaceById(group.groupId);
            if ( place != null ) {
                if ( TextUtils.equals(group.groupType, "1") ) {
                    // Rebuilds the stored state as a GroupDto; the workplace status, converted to
                    // a string, is what gets compared with the incoming groupType.
                    GroupDto agoDto = new GroupDto();
                    agoDto.groupId = place.getWorkPlaceId();
                    agoDto.sftGroupColorKbn = place.getColorId();
                    agoDto.groupType = String.valueOf(place.getStatus());
                    agoDto.setShiftPatterns(shiftPatternDao.getPatternsFor(group.groupId));

                    if ( isGroupChanged(group, agoDto) ) {
                        ret.add(group);
                    }
                }
            }
        }
    }

    private List<GroupDto> processGroups(List<GroupDto> groupDtoList) {
        List<GroupDto> ret = new ArrayList<>();

        // Null or empty input returns an empty result and writes no patterns.
        if ( groupDtoList == null || groupDtoList.isEmpty() ) {
            return ret;
        }

        // 以前のデータと比較して変更されたもののみ抜き出す
        collectChangedGroups(groupDtoList, ret);

        // 削除後に登録
        for ( GroupDto group : groupDtoList ) {
            // Deleting first makes each group's patterns a replacement rather than an append; a
            // group with null or empty patterns ends up with none.
            shiftPatternDao.deleteByWorkPlace(group.groupId);

            List<ShiftPattern> shiftPatterns = group.getShiftPatterns();
            if ( shiftPatterns != null && !shiftPatterns.isEmpty() ) {
                shiftPatternDao.insertAll(shiftPatterns);
            }
        }
        return ret;
    }

    private void saveWorkPlaces(List<GroupDto> groupDtoList) {
        // Runs even when the list is null, so the workplace table is left empty in that case.
        workPlaceDao.deleteAll();

        if ( groupDtoList == null ) {
            return;
        }

        List<WorkPlace> workPlaces = new ArrayList<>();
        for (GroupDto group : groupDtoList) {
            // Each group becomes exactly one workplace row.
            workPlaces.add(new WorkPlace(group));
        }

        if ( !workPlaces.isEmpty() ) {
            workPlaceDao.insertAll(workPlaces);
        }
    }

    private void removeStaleWorkPlaces() {
        // ステータスが1のWorkPlaceに紐づかないパターンを削除
        Map<String, List<ShiftPattern>> patternMap = shiftPatternDao.getPatternMap();

        if (patternMap != null && !patternMap.isEmpty()) {
            List<String> existingPlaces = new ArrayList<>();
            for ( WorkPlace p : workPlaceDao.getWorkPlaces() ) {
                if ( p.getStatus() == Integer.parseInt("1") ) {
                    existingPlaces.add(p.getWorkPlaceId());
                }
            }

            // Keys are gathered first and deleted afterwards, so the map is not changed while its
            // key set is being iterated.
            List<String> stalePlaces = new ArrayList<>();

            for ( String key : patternMap.keySet() ) {
                if ( ! existingPlaces.contains(key) ) {
                    stalePlaces.add(key);
                }
            }

            for (String stale : stalePlaces) {
                shiftPatternDao.deleteByWorkPlace(stale);
            }
        }
    }

    /**
     * Sets the id in place on each pattern; a null or empty list is left as is.
     */
    private void assignWorkPlaceId(List<ShiftPattern> patterns, String groupId) {
        if ( patterns != null && ! patterns.isEmpty() ) {
            for ( ShiftPattern p : patterns ) {
                p.setWorkPlaceId(groupId);
            }
        }
    }
}
