/*
 * Reads, updates and deletes shift rows in TS_SHIFT_DATA using the query helpers and content
 * resolver inherited from CalendarShiftStore. Each method builds a WHERE string of ? placeholders
 * and a matching String array, so the two must stay aligned in count and order whenever either is
 * edited. Methods returning AsyncTask take a LoadCallback and, in most cases, a ProgressDialog for
 * the asynchronous helpers. The find, count, update and delete methods return their results
 * directly. Status filters are built from ShiftType codes, and the shared statusValues list feeds
 * the first-shift lookups that all go through findVisibleShifts.
 */
package jp.co.solnevan.shiftboard.ds.local.dao;

import androidx.core.util.Pair;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.res.db.QueryBuilder.LoadCallback;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.ShiftType;

public class ShiftDataDao extends CalendarShiftStore {
	/**
	 * Eight status codes bound, in order, to the eight placeholders of the STATUS IN clause in
	 * findVisibleShifts. Adding or removing a code requires editing that clause to match. It is
	 * wrapped as unmodifiable so nothing can change it after class initialization.
	 */
	private static final List<String> statusValues;
	static {
		final List<String> codes = new ArrayList<String>(Arrays.asList(
				ShiftType.NORMAL.getCode(),
				ShiftType.NOTSET.getCode(),
				ShiftType.ONESHOT.getCode(),
				ShiftType.CONFIRMED.getCode(),
				ShiftType.TIME_CHANGE.getCode(),
				ShiftType.STAFF_CHANGE.getCode(),
				ShiftType.ABSENCE.getCode(),
				ShiftType.TIME_CHANGE_REQUEST.getCode()
		));
		statusValues = Collections.unmodifiableList(codes);
	}

	public ShiftDataDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "TS_SHIFT_DATA";
	}

	/**
	 * Builds a fixed cutoff day in a Japan-locale Calendar. clear() runs before set() so hour,
	 * minute, second and millisecond are zero rather than copied from the current time, which
	 * makes the formatted cutoff the very start of that day. A new instance is returned on each
	 * call, so callers may modify it.
	 */
	private Calendar getCutoffDate() {
		final Calendar cal = Calendar.getInstance(Locale.JAPAN);
		cal.clear();
		cal.set(2011, Calendar.DECEMBER, 26);
		return cal;
	}
	
	/**
	 * Static so the schema can be created without an instance; it uses the same table name as
	 * getTableName.
	 */
	public static String getCreateTableSql() {
		return createTableSql("TS_SHIFT_DATA");
	}

	/**
	 * Returns what findOne yields for shifts in the window (start, end], ordered by START_TIME
	 * ascending. A null start means now, and a null end leaves the window open-ended. Rows are
	 * further limited to CHANGE_COMP_F not 1, ENT_FLAG not 2, a status in statusValues, and
	 * COPIED_FLAG '0' or NULL. Because <> is never true against NULL in SQL, rows with a NULL
	 * CHANGE_COMP_F or ENT_FLAG are excluded as well.
	 */
	private ShiftData findVisibleShifts(Calendar startDateRange, Calendar endDateRange) {

		final StringBuilder sb = new StringBuilder();
		final List<String> selArgs = new ArrayList<String>();

		// Strict greater-than, so a shift starting exactly at the start instant is not returned.
		sb.append("START_TIME > ? AND ");
		// Defaulting here means a caller passing null gets a window that begins at the moment of
		// the call.
		if(null == startDateRange)
			startDateRange = Calendar.getInstance(Locale.JAPAN);
		selArgs.add(DateUtils.formatDateTime(startDateRange.getTime()));

		if(null != endDateRange) {
			sb.append("START_TIME <= ? AND ");
			selArgs.add(DateUtils.formatDateTime(endDateRange.getTime()));
		}
		sb.append("CHANGE_COMP_F <> ? AND ");
		selArgs.add(String.valueOf(1));
		sb.append("ENT_FLAG <> ? AND ");
		selArgs.add(String.valueOf(2));
		sb.append("STATUS IN(?, ?, ?, ?, ?, ?, ?, ?) AND ");
		// addAll appends the eight codes after the earlier arguments, matching the placeholder
		// order built so far.
		selArgs.addAll(statusValues);
		// This last condition has no trailing AND, so any new condition must be inserted before it
		// or joined to it with its own AND.
		sb.append(" ( COPIED_FLAG = '0' OR COPIED_FLAG IS NULL ) ");

		return findOne(sb.toString(), selArgs.toArray(new String[0]), "START_TIME ASC ");
	}
	
	/**
	 * Synchronously lists rows with no SFT_ID, SYNC_FLG not 1 and a NORMAL, NOTSET or ONESHOT
	 * status, sorted by getSortOrder().
	 */
	public List<ShiftData> findUnsyncedUnlinked() {
		final String where = "SFT_ID IS NULL and SYNC_FLG<> ? AND STATUS IN(?, ?, ?) ";
		final String[] args = {
			String.valueOf(1),
			ShiftType.NORMAL.getCode(),
			ShiftType.NOTSET.getCode(),
			ShiftType.ONESHOT.getCode()
		};
		return queryFirstList(where, args, getSortOrder());
	}

	/**
	 * Uses the same unlinked, SYNC_FLG-not-1 filter as findUnsyncedUnlinked, but for the six
	 * hope-before and hope-after statuses, and runs asynchronously with no progress dialog.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadUnsyncedHopeBefore(LoadCallback<List<ShiftData>> loadCallback) {
		final String where = "SFT_ID IS NULL and SYNC_FLG<> ? AND STATUS IN(?, ?, ?, ?, ?, ?) ";
		final String[] args = {
				String.valueOf(1),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode()
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, null);
	}
	
	/**
	 * Selects linked rows (SFT_ID present) with SYNC_FLG not 1, ENT_FLAG 2 and a NORMAL, ONESHOT
	 * or NOTSET status, together with the START_TIME < cutoff term joined by OR. The six arguments
	 * follow that order.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedPastCutoff(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {
		
		Calendar cutoffDate = getCutoffDate(); // 2011/12/26
		
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ?  AND "
				+ "STATUS IN(?, ?, ?) "
				+ " or START_TIME < ?  ";
		
		final String[] args = {
				String.valueOf(1),
				String.valueOf(2),
				ShiftType.NORMAL.getCode(),
				ShiftType.ONESHOT.getCode(),
				ShiftType.NOTSET.getCode(),	
				DateUtils.formatDateTime(cutoffDate.getTime()),
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);		
	}
	
	/**
	 * Selects linked rows with SYNC_FLG not 1, ENT_FLAG 2, CONFIRMED_DAY_OFF status and
	 * LINK_CANCELLED_FLG equal to the string '1'. Unlike its neighbours, this method has no cutoff
	 * term.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedConfirmedDayOff(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {
		
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ?  AND "
				+ "STATUS = ? AND "
				+ "LINK_CANCELLED_FLG = ?"
				;
		
		final String[] args = {
				String.valueOf(1),
				String.valueOf(2),
				ShiftType.CONFIRMED_DAY_OFF.getCode(),
				"1"
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);		
	}
	
	/**
	 * Same structure as loadLinkedPastCutoff, but the IN list holds seven codes, CONFIRMED through
	 * UNLINK, ahead of the cutoff argument, for ten arguments in all.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedConfirmedAfterCutoff(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {
		
		Calendar cutoffDate = getCutoffDate(); // 2011/12/26
		
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ?  AND "
				+ "STATUS IN (?, ?, ?, ?, ?, ?, ?) "
				+ " or START_TIME < ?  ";
				
		final String[] args = {
				String.valueOf(1),
				String.valueOf(2),
				ShiftType.CONFIRMED.getCode(),
				ShiftType.TIME_CHANGE.getCode(),
				ShiftType.STAFF_CHANGE.getCode(),
				ShiftType.ABSENCE.getCode(),
				ShiftType.TIME_CHANGE_REQUEST.getCode(),
				ShiftType.WORK_REQUEST.getCode(),
				ShiftType.UNLINK.getCode(),				
				DateUtils.formatDateTime(cutoffDate.getTime())		

		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);		
	}
	
	/**
	 * Same structure again, with the six hope-before and hope-after codes; the cutoff is the ninth
	 * and last argument.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedHopeBeforeAfterCutoff(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {

		Calendar cutoffDate = getCutoffDate(); // 2011/12/26		
		
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ?  AND "
				+ "STATUS IN(?, ?, ?, ?, ?, ?) "
				+ " or START_TIME < ?  ";
		final String[] args = {
				String.valueOf(1),
				String.valueOf(2),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode(),
				DateUtils.formatDateTime(cutoffDate.getTime())
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);		
	}
	
	/**
	 * Counterpart of loadLinkedPastCutoff for rows whose ENT_FLAG is 1 instead of 2, with no
	 * cutoff term.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedNormalOrNotSet(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ? AND "
				+ "STATUS IN(?, ?, ?) ";
				
		final String[] args = {
				String.valueOf(1),
				String.valueOf(1),
				ShiftType.NORMAL.getCode(),
				ShiftType.ONESHOT.getCode(),
				ShiftType.NOTSET.getCode()				
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);
	}

	/**
	 * ENT_FLAG 1 counterpart of loadLinkedConfirmedAfterCutoff: the same seven codes and nine
	 * arguments, with no cutoff.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedConfirmedAll(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {
		final String where = "SFT_ID NOT NULL and "
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ? AND "
				+ "STATUS IN(?, ?, ?, ?, ?, ?, ?) ";

		final String[] args = {
				String.valueOf(1),
				String.valueOf(1),
				ShiftType.CONFIRMED.getCode(),
				ShiftType.TIME_CHANGE.getCode(),
				ShiftType.STAFF_CHANGE.getCode(),
				ShiftType.ABSENCE.getCode(),
				ShiftType.TIME_CHANGE_REQUEST.getCode(),
				ShiftType.WORK_REQUEST.getCode(),
				ShiftType.UNLINK.getCode(),
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);
	}
	
	/**
	 * ENT_FLAG 1 counterpart for the six hope codes, with no cutoff.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadLinkedHopeBefore(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg) {		
		final String where = "SFT_ID NOT NULL and " 
				+ "SYNC_FLG<> ? and "
				+ "ENT_FLAG = ? AND "
				+ "STATUS IN(?, ?, ?, ?, ?, ?) ";
		final String[] args = {
				String.valueOf(1),
				String.valueOf(1),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode()
		};
		return queryAsync(where, args, getSortOrder(), loadCallback, dlg);		
	}
	
	/**
	 * Updates rows whose SFT_CREATE_DT_LONG equals data.createTimeLong and returns the resolver's
	 * changed-row count, which is 0 when no row matches. The key column, _id and UPDATE_TIME are
	 * removed from the values first so the update cannot rewrite them.
	 */
	public int updateShiftRecord(ShiftData data) {
		final ContentValues values = data.getContentValues();
		if(values.containsKey("_id"))
			values.remove("_id");
		
		if(values.containsKey("SFT_CREATE_DT_LONG"))
			values.remove("SFT_CREATE_DT_LONG");		
		
		if(values.containsKey("UPDATE_TIME"))
			values.remove("UPDATE_TIME");		
		
		final String where = "SFT_CREATE_DT_LONG=?";
		final String[] args = { String.valueOf(data.createTimeLong) };
		return resolver.update(getContentUri(), values, where, args);
	}

	/**
	 * Sets entryFlag to 2 and syncFlag to 0, then tries updateByShiftId when shiftId is non-empty,
	 * or otherwise updateShiftRecord when createTimeLong is non-zero. updateEntity runs only if
	 * the chosen path changed no rows or neither path applied, because && short-circuits. A zero
	 * from updateEntity is only logged; nothing is thrown.
	 */
	public void saveShift(ShiftData data) {
		data.entryFlag = 2;
		data.syncFlag = 0;
		
		int updated = 0;
		if(!TextUtils.isEmpty(data.shiftId)) {
			updated = updateByShiftId(data);
		} else if(0L != data.createTimeLong) {
			updated = updateShiftRecord(data);
		}
        if(0 == updated && 0 == updateEntity(data)) {
        	DebugDump.logDebug(ShiftDataDao.class, "Failed update!!!");
        }
	}
	
	/**
	 * Sets historyNotOutput to 1 on the caller's object before updateDuplicates sees it, and
	 * returns that call's result.
	 */
	public int flagAndSaveShift(ShiftData shift) {
		shift.historyNotOutput = 1;
		
		return updateDuplicates(shift);
	}

	/**
	 * Moves a shift from a hope-before status to its hope-after counterpart: ALLDAY goes to
	 * ALLDAY, ABSENCE to ABSENCE, and any other status, including null, goes to HOPE_AFTER_TIME.
	 * Only STATUS is written, and it is written to all rows matching both groupId and
	 * data.shiftId.
	 */
	public void markHopeAfter(String groupId, ShiftData data) {
		final ContentValues values = new ContentValues();
		if(ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(data.status)) 
			values.put("STATUS", ShiftType.HOPE_AFTER_ALLDAY.getCode());
		else if(ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(data.status)) 
			values.put("STATUS", ShiftType.HOPE_AFTER_ABSENCE.getCode());
		else values.put("STATUS", ShiftType.HOPE_AFTER_TIME.getCode());
		updateValues(values, "GROUP_ID =? AND SFT_ID =?", new String[] {groupId, data.shiftId});
	}

	/**
	 * Deletes rows with START_TIME in (from, to] and ENT_FLAG not 2. Rows with a NULL ENT_FLAG
	 * survive because <> does not match NULL.
	 */
	public void deleteEntriesBetween(ShiftCalendar fromCal, ShiftCalendar toCal) {
		final String where = "ENT_FLAG <> ? AND (START_TIME > ? AND START_TIME <= ? )";
		final String[] args = { String.valueOf(2), DateUtils.formatDateTime(fromCal.getTime()), DateUtils.formatDateTime(toCal.getTime()) };
		resolver.delete(getContentUri(), where, args);
	}
	
	/**
	 * Deletes each row whose SYNC_FLG is not 1, whatever its date, and returns the deleted count.
	 * Rows with a NULL SYNC_FLG are kept.
	 */
	public int deleteUnsynced() {
		final String where = "SYNC_FLG <> ? ";
		final String[] args = { String.valueOf(1) };
		return resolver.delete(getContentUri(), where, args);
	}
	
	/**
	 * Uses the same (from, to] range as deleteEntriesBetween, but filters on SYNC_FLG not 1
	 * instead of ENT_FLAG.
	 */
	public void deleteSyncedBetween(ShiftCalendar fromCal, ShiftCalendar toCal) {
		final String where = "START_TIME > ? AND START_TIME <= ? AND "
				+ "SYNC_FLG <> ? ";
		final String[] args = {
				DateUtils.formatDateTime(fromCal.getTime()),
				DateUtils.formatDateTime(toCal.getTime()),
				String.valueOf(1) };
		resolver.delete(getContentUri(), where, args);
	}
	
	/**
	 * Loads rows with ENT_FLAG not 2 and START_TIME in [from, to), which is half-open the other
	 * way from the delete methods. The page position passed to queryPagedAsync is c's year times
	 * 1000, plus 100, plus its month and day as ShiftCalendar reports them. For month 3 and day
	 * 15, the added part is 100 + 3 + 15 = 118.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadEntriesInRange(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg, ShiftCalendar fromCal, ShiftCalendar toCal, ShiftCalendar c) {
		final String where = "ENT_FLAG <> ? AND START_TIME >= ? AND START_TIME < ?";
		final String[] args = { String.valueOf(2), DateUtils.formatDateTime(fromCal.getTime()), DateUtils.formatDateTime(toCal.getTime()) };
		// 年・月・日から求めるページ位置
		final int position = (c.getYear() * 1000) + (100 + c.getMonth()) + c.getDayOfMonth();
		return queryPagedAsync(position, where, args, getSortOrder(), loadCallback, dlg);
	}

	/**
	 * Synchronous form of loadEntriesInRange's filter through findAllWhere, with no page position.
	 */
	public List<ShiftData> findEntriesInRange(ShiftCalendar fromCal, ShiftCalendar toCal) {
		final String where = "ENT_FLAG <> ? AND START_TIME >= ? AND START_TIME < ?";
		final String[] args = { String.valueOf(2), DateUtils.formatDateTime(fromCal.getTime()), DateUtils.formatDateTime(toCal.getTime()) };
		return findAllWhere(where, args);
	}

	/**
	 * Same range and page position as loadEntriesInRange, but excluding the six hope statuses. The
	 * OR STATUS IS NULL branch is needed because NOT IN gives NULL rather than true for a NULL
	 * status, which would otherwise drop those rows.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadHopeEntriesInRange(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg, ShiftCalendar fromCal, ShiftCalendar toCal, ShiftCalendar c) {
		final String where = "ENT_FLAG <> ? AND START_TIME >= ? AND START_TIME < ? AND (STATUS"
				+ " NOT IN(?, ?, ?, ?, ?, ?)  OR STATUS IS NULL)";
		final String[] args = { String.valueOf(2),
				DateUtils.formatDateTime(fromCal.getTime()),
				DateUtils.formatDateTime(toCal.getTime()),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode(),
				};
		final int position = (c.getYear() * 1000) + (100 + c.getMonth()) + c.getDayOfMonth();
		return queryPagedAsync(position, where, args, getSortOrder(), loadCallback, dlg);
	}
	
	/**
	 * Synchronous form of loadHopeEntriesInRange.
	 */
	public List<ShiftData> findHopeEntriesInRange(ShiftCalendar fromCal, ShiftCalendar toCal) {
		final String where = "ENT_FLAG <> ? AND START_TIME >= ? AND START_TIME < ? AND (STATUS"
				+ " NOT IN(?, ?, ?, ?, ?, ?)  OR STATUS IS NULL)";
		final String[] args = { 
				String.valueOf(2),
				DateUtils.formatDateTime(fromCal.getTime()),
				DateUtils.formatDateTime(toCal.getTime()),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(), 
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode()
				};
		return findAllWhere(where, args);
	}
	
	/**
	 * 追加種別が設定されたシフトのうち、最後に更新された1件を取得します。
	 */
	public ShiftData findLatestUnlinked() {
		// Takes eleven arguments: the ENT_FLAG value, nine status codes, then '0' for
		// LINK_CANCELLED_FLG. A NULL status and a NULL LINK_CANCELLED_FLG are accepted through
		// explicit IS NULL branches.
		final String where = "ENT_FLAG <> ? AND (" +
				"STATUS IN(?, ?, ?, ?, ?, ?, ?, ?, ?) OR " +
				"STATUS IS NULL) AND (" +
				"LINK_CANCELLED_FLG = ? OR " +
				"LINK_CANCELLED_FLG IS NULL) AND " +
				"COLUMN_SHFT_ADD_KIND NOT NULL ";
		final String[] args = { String.valueOf(2),
				ShiftType.NOTSET.getCode(),
				ShiftType.NORMAL.getCode(),
				ShiftType.ONESHOT.getCode(),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode(),
				"0" };
		
		return findOne(where, args, "UPDATE_TIME DESC ");
	}

	/**
	 * Counts rows with any of the six hope statuses and ENT_FLAG not 2 by querying all columns and
	 * reading the cursor's row count. A null cursor counts as 0, and finally closes the cursor
	 * even if getCount throws.
	 */
	public int countUnsynced() {
		final String where = "ENT_FLAG <> ? AND STATUS IN(?, ?, ?, ?, ?, ?) ";
		final String[] args = { String.valueOf(2), ShiftType.HOPE_BEFORE_TIME.getCode(), ShiftType.HOPE_BEFORE_ABSENCE.getCode(), ShiftType.HOPE_BEFORE_ALLDAY.getCode(), ShiftType.HOPE_AFTER_TIME.getCode(), ShiftType.HOPE_AFTER_ABSENCE.getCode(), ShiftType.HOPE_AFTER_ALLDAY.getCode() };
		final Cursor cur = resolver.query(getContentUri(), null, where, args, null);
		if(null == cur)
			return 0;
		try {
			return cur.getCount();
		} finally {
			cur.close();
		}
	}

	/**
	 * Synchronously lists hope-after rows with START_TIME in (from, to]; there is no ENT_FLAG
	 * filter here.
	 */
	public List<ShiftData> findHopeAfterBetween(ShiftCalendar fromCal, ShiftCalendar toCal) {
		final String where = "START_TIME > ? AND START_TIME <= ? AND STATUS IN(?, ?, ?) ";
		final String[] args = { DateUtils.formatDateTime(fromCal.getTime()), DateUtils.formatDateTime(toCal.getTime()), ShiftType.HOPE_AFTER_TIME.getCode(), ShiftType.HOPE_AFTER_ALLDAY.getCode(), ShiftType.HOPE_AFTER_ABSENCE.getCode() };
		return findAllWhere(where, args);
	}

	/**
	 * Loads one group's hope-before rows in an inclusive day range, with ENT_FLAG not 2 and
	 * LINK_CANCELLED_FLG not '1' or NULL. The projection adds ALIAS_START_DATE, which is
	 * START_TIME cut to midnight by SQLite's 'start of day' modifier, and ALIAS_STATUS, then * for
	 * every real column.
	 */
	public AsyncTask<Void, Integer, List<ShiftData>> loadShiftsInTerm(LoadCallback<List<ShiftData>> loadCallback, ProgressDialog dlg, String groupId, Pair<Calendar, Calendar> fromTo) {
		// 休み希望と終日希望の並び順を入れ替えた別名ステータスを付ける
		final String[] groups = { "datetime(START_TIME, 'start of day') as ALIAS_START_DATE", "case when STATUS='" + ShiftType.HOPE_BEFORE_ABSENCE.getCode() + "' then '" + ShiftType.HOPE_BEFORE_ALLDAY.getCode() + "' when STATUS='" + ShiftType.HOPE_BEFORE_ALLDAY.getCode() + "' then '" + ShiftType.HOPE_BEFORE_ABSENCE.getCode() + "' else STATUS end as ALIAS_STATUS", "*" };
		final String where = "GROUP_ID =? AND ? <= START_TIME AND START_TIME <= ? AND STATUS IN(?, ?, ?) AND ENT_FLAG <>? AND (LINK_CANCELLED_FLG <> ? OR LINK_CANCELLED_FLG IS NULL )";
		// Both bounds are inclusive whole days: from the start of fromTo.first's day to 23:59:59 on
		// fromTo.second's day. They are compared as text with START_TIME, so this pattern has to match
		// how START_TIME is stored.
		final String from = DateFormat.format("yyyy-MM-dd 00:00:00", fromTo.first).toString();
		final String to = DateFormat.format("yyyy-MM-dd 23:59:59", fromTo.second).toString();
		final String[] selArgs = {
				groupId,
				from, to,
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				String.valueOf(2), "1" };

		// Rows are grouped per day, then ordered by the swapped status alias, with START_TIME and
		// END_TIME breaking ties.
		final String sort = "ALIAS_START_DATE, ALIAS_STATUS, START_TIME, END_TIME";
		return queryProjectionAsync(groups, where, selArgs, sort, loadCallback, dlg);
	}

	/**
	 * Converts both millisecond bounds through Japan-locale ShiftCalendars so DateUtils can format
	 * them. It then asks findOne for a NORMAL or ONESHOT row with END_TIME strictly between them,
	 * latest END_TIME first.
	 */
	public ShiftData findLatestEndedBetween(long fromTime, long toTime) {
		final ShiftCalendar fromCal = new ShiftCalendar(Locale.JAPAN);
		fromCal.setTimeInMillis(fromTime);
		final ShiftCalendar toCal = new ShiftCalendar(Locale.JAPAN);
		toCal.setTimeInMillis(toTime);
		final String where = "END_TIME > ? AND END_TIME < ? AND ENT_FLAG <> ? AND STATUS in (?, ?) ";
		final String[] args = { DateUtils.formatDateTime(fromCal.getTime()), DateUtils.formatDateTime(toCal.getTime()), String.valueOf(2), ShiftType.NORMAL.getCode(), ShiftType.ONESHOT.getCode() };
		return findOne(where, args, "END_TIME DESC ");
	}

	/**
	 * Looks for rows that ended before now and have a GROUP_ID, CHANGE_COMP_F not 1, ENT_FLAG not
	 * 2 and a non-hope status, ordered by END_TIME descending. With no IS NULL branch, NULL-status
	 * rows fail NOT IN and are excluded, unlike in loadHopeEntriesInRange.
	 */
	public ShiftData findLatestUnfinished() {
		final ShiftCalendar now = new ShiftCalendar(Locale.JAPAN);
		final String where = "END_TIME < ? AND GROUP_ID IS NOT NULL AND CHANGE_COMP_F <> ? AND ENT_FLAG <> ? "
				+ " AND STATUS"
				+ " NOT IN(?, ?, ?, ?, ?, ?) ";
		final String[] args = { DateUtils.formatDateTime(now.getTime()),
				String.valueOf(1),
				String.valueOf(2),
				ShiftType.HOPE_BEFORE_TIME.getCode(),
				ShiftType.HOPE_BEFORE_ABSENCE.getCode(),
				ShiftType.HOPE_BEFORE_ALLDAY.getCode(),
				ShiftType.HOPE_AFTER_TIME.getCode(),
				ShiftType.HOPE_AFTER_ABSENCE.getCode(),
				ShiftType.HOPE_AFTER_ALLDAY.getCode() };
		return findOne(where, args, "END_TIME DESC ");
	}

	/**
	 * The window starts now and has no upper bound.
	 */
	public ShiftData findFirstShift() {
		return findVisibleShifts(null, null);
	}
	
	/**
	 * The window starts at the given instant, exclusive, and has no upper bound.
	 */
	public ShiftData findFirstShiftFrom(long timeInMillis) {
		final ShiftCalendar fromCal = new ShiftCalendar(Locale.JAPAN);
		fromCal.setTimeInMillis(timeInMillis);
		return findVisibleShifts(fromCal, null);
	}
	
	public ShiftData findLastShiftOfDay() {
		final ShiftCalendar toCal = new ShiftCalendar(Locale.JAPAN);
		// The upper bound is now plus 24 hours, so the window is (now, now + 24h] rather than the
		// calendar day.
		toCal.addHours(24);
		return findVisibleShifts(null, toCal);
	}
	
	/**
	 * The upper bound is today at 23:59, keeping the current seconds and milliseconds because only
	 * hour and minute are set; the lower bound is now.
	 */
	public ShiftData findLastShiftBeforeMidnight() {
		final Calendar toCal = Calendar.getInstance(Locale.JAPAN);
		toCal.set(Calendar.HOUR_OF_DAY, 23);
		toCal.set(Calendar.MINUTE, 59);
		return findVisibleShifts(null, toCal);
	}
}
