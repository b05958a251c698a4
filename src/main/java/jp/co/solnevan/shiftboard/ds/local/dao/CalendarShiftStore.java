/*
 * Bridges the app's local shift table and the Android calendar provider. Shift rows are read,
 * updated and deleted through the inherited EntityDao helpers. Shift events are inserted into,
 * updated in and deleted from the device calendar through the inherited resolver. Month views are
 * filled by scanning every visible device calendar and turning its events into CalendarDto
 * entries. loadCalendarShifts first collects the event ids already stored on shift rows, so that
 * events created from shifts are skipped when the calendars are read back.
 */
package jp.co.solnevan.shiftboard.ds.local.dao;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.res.db.QueryBuilder.LoadCallback;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.database.EntityDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.exception.AppException;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * Read and bulk-delete calls on the calendar provider log SecurityException and
 * IllegalArgumentException, report them and return normally. insertShift, updateShift and
 * deleteById instead wrap IllegalArgumentException and SQLiteException in AppException and
 * rethrow.
 */
public abstract class CalendarShiftStore extends EntityDao<ShiftData> {

  /**
   * The constructor is package-private, so only subclasses in this package can be created. The
   * context goes to EntityDao, which supplies the context and resolver fields used throughout.
   */
  CalendarShiftStore(Context context) {
    super(context);
  }

  /**
   * 本アプリが登録した予定を一括削除
   */
  private void deleteAppEvents() {
    Uri eventsUri = getEventsUri();

    try {
      // The package name is inlined as a quoted literal, so no selection args are passed. Only
      // events whose CUSTOM_APP_PACKAGE equals it exactly are matched.
      String where = Events.CUSTOM_APP_PACKAGE + " = '" + "jp.co.solnevan.shiftboard" + "'";
      resolver.delete(eventsUri, where, null);

    } catch (SecurityException | IllegalArgumentException e) {
      // Failures are reported, not thrown, so removeCalendarEvents still goes on to the next bulk
      // delete.
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * EXDATEフィールドの値が「jp.co.solnevan.shiftboard」の予定を一括削除
   */
  private void deleteExdateEvents() {
    Uri eventsUri = getEventsUri();

    try {
      // Here the EXDATE column, rather than CUSTOM_APP_PACKAGE, is compared with the package
      // string to find the events to delete.
      String where = Events.EXDATE + " = '" + "jp.co.solnevan.shiftboard" + "'";
      resolver.delete(eventsUri, where, null);
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * EventsテーブルへのContentURI取得
   *
   * @return ContentURI
   */
  private Uri getEventsUri() {
    // The same URI is used by insertShift, updateShift, deleteById and both bulk deletes.
    return Events.CONTENT_URI;
  }

  private int newCalendarId() {
    String[] projection = {"_id", "name"};
    Uri calUri = Calendars.CONTENT_URI;
    try {
      Cursor cursor = resolver.query(calUri, projection, null, null, null);
      int newCalendarId = 0;
      String strCalendarId = "";
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Column indexes are resolved once before the loop. The literal projection names "_id"
          // and "name" are the values of Calendars._ID and Calendars.NAME.
          final int nameColumn = cursor.getColumnIndex(Calendars.NAME);
          final int idColumn = cursor.getColumnIndex(Calendars._ID);
          String displayName;
          do {
            displayName = cursor.getString(nameColumn);
            strCalendarId = cursor.getString(idColumn);
            if (StringUtils.isNotBlank(displayName) && displayName.contains("@gmail.com")) { // gmailアカウントだけを対象にする
              // There is no finally block, so each exit path closes the cursor itself before
              // returning.
              cursor.close();
              return Integer.valueOf(strCalendarId);
            }
          } while (cursor.moveToNext());
        }
        cursor.close();
        // strCalendarId holds the last row's id at this point, because the loop overwrote it on
        // every row.
        newCalendarId = Integer.valueOf(strCalendarId) + 1;
      }
      return newCalendarId;
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return 0;
  }

  /**
   * Builds the DDL for the local shift table from a caller-supplied table name. The literal column
   * names here are the ones this class's queries use, such as SFT_ID, ENT_FLAG, START_TIME,
   * UPDATE_TIME and SFT_HISTORY_NOT_OUTPUT. AUTOINCREMENT keeps _id increasing, which findLatest
   * relies on when it picks max(_id).
   */
  static String createTableSql(String tableName) {
    return "create table "
        + tableName+"(" +
        " _id INTEGER PRIMARY KEY AUTOINCREMENT" +
        ",CALENDAR_ID TEXT"+//カレンダーID
        ", SFT_ID TEXT" + //シフトUID
        ", SFT_NAME TEXT" + //シフト名
        ", GROUP_ID TEXT" + //GROUP_ID
        ", GROUP_NAME TEXT" + //グループ名
        ", START_TIME DATETIME" + //開始日時
        ", END_TIME DATETIME" + //終了日時
        ", MEMO TEXT" + //MEMO
        ", SHOP_NAME TEXT" + //店舗名
        ", SFT_USER_ID TEXT" + //ユーザID
        ", CHANGE_REQ_ID TEXT" + //交代リクエストID
        ", CHANGE_REQ_F INTEGER" + //交代リクエストフラグ
        ", CHANGE_COMP_F INTEGER" + //交代完了フラグ
        ", SRC_SFT_USER_ID TEXT" + //元ユーザID
        ", SRC_ACCOUNT_ID TEXT" + //元登録先ID
        ", SRC_LAST_NAME TEXT" + //元姓
        ", SRC_FIRST_NAME TEXT" + //元名
        ", COLUMN_SHFT_ADD_KIND TEXT" + //シフト種別
        ", SYNC_FLG INTEGER" +
        ", ENT_FLAG INTEGER" + //ステータスフラグ
        ", UPDATE_TIME TEXT"+//更新日時
        ",SFT_BREAK_TIME INTEGER"+
        ",SFT_NIGHT_BREAK_TIME INTEGER"+
        ",SFT_SALARY TEXT"+
        ", SFT_HISTORY_NOT_OUTPUT INTEGER" +
        ",SFT_CREATE_DT_LONG INTEGER"+//シフト登録日
        ",RECALC_F INTEGER" +//再計算フラグ
        ",EDIT_BY_OUT_OF_RANGE INTEGER" +//保存可能範囲外で変更したか判定するためのフラグ
        ",DAILY_SALARY TEXT"+   //日給
        ", SALCTGRY TEXT" + //給料カテゴリID
        ", NIGHTSALARY TEXT" + //深夜時給
        ", NIGHTWORKSTART TEXT" + //深夜時給開始時間
        ", NIGHTWORKEND TEXT" + //深夜時給終了時間
        ", PAYDAY TEXT" + //給料日
        ", COLUMN_PAYDAY_INDEX INTEGER" + //給料日のafter
        ", TRANSP TEXT" + //交通費
        ", TRANSP_CALC_TYPE TEXT" + //交通費の計算サイクル
        ", PRESWORKTIME TEXT" + //所定時間
        ", ALLOWANCEKIND TEXT" + //手当種類
        ", ALLOWANCE TEXT" + //手当金額
        ", SB_STORE_ID TEXT" + //ShiftBoard 店舗ID
        ", SSP_STORE_ID TEXT" + //シフトープラス 店舗ID
        ", STATUS TEXT" +       //シフト種別
        ", INDIVIDUAL_SALARY TEXT" + //個別給与
        ", START_TIME_AFTER_CHANGE TEXT" + //変更後開始日時
        ", END_TIME_AFTER_CHANGE TEXT" + //変更後終了日時
        ", CHANGE_NAME TEXT" + //名前
        ", CHANGE_NICK_NAME TEXT" + //ニックネーム
        ",CHECKED_SHIFT_RECORD TEXT" + // チェック済み加盟店：チェックボックス
        ",LINK_CANCELLED_FLG TEXT" + // リンクキャンセルフラグ
        ",COPIED_FLAG TEXT" +
        ",SB_DEL_FLG TEXT" +
        ",AIR_SHIFT_GROUP_NAME TEXT" +
        " );";

  }

  /**
   * Appends one CalendarDto for each event of calendar calId inside [minDate, maxDate]. Events
   * whose id is in eventIdList, recurring events, and events carrying this app's package are left
   * out. Values are concatenated straight into the selection; they are numbers, and calId comes
   * from the provider.
   */
  private void queryEvents(String calId,
      Long minDate,
      Long maxDate,
      List<CalendarDto> calendarDtoList,
      boolean isHoliday,
      String calendarName,
      List<Long> eventIdList,
      boolean isMultiDate) {

    String selection;
    // In overlap mode an event from the 28th 22:00 to the 2nd 06:00 is kept for a window starting
    // on the 1st. In the other mode it would be dropped, because it starts before minDate.
    if(isMultiDate){
      // 期間と重なるイベントを対象にする
      selection = Events.DTSTART + " <= " + maxDate + " AND "
        + Events.DTEND + " >= " + minDate + " AND "
        + Events.CALENDAR_ID + " = " + calId;
    } else {
      // Both ends are inclusive, and only the start time is tested.
      selection = Events.DTSTART + " >= " + minDate + " AND "
        + Events.DTSTART + " <= " + maxDate + " AND "
        + Events.CALENDAR_ID + " = " + calId;
    }

    String[] projection = new String[] {
      Events.TITLE,//スケジュールタイトル
      Events.DTSTART,//開始日
      Events.DTEND,//終了日
      Events.ALL_DAY,//全日
      Events.EVENT_LOCATION,           // 場所
      Events.DESCRIPTION,              // 説明
      Events.CUSTOM_APP_PACKAGE,       // カスタムパッケージ
      Events._ID,                      // イベントID
      Events.RRULE,                    // 繰り返しイベントの判定
    };

    try {
      // Rows are sorted by start time within one calendar only. Results from several calendars are
      // appended one after another, so the combined list is not sorted overall.
      Cursor cursor = resolver.query(Events.CONTENT_URI, projection, selection, null, Events.DTSTART+" asc");

      if (cursor != null && cursor.moveToFirst()) {
        do {

          // These positional indexes follow the projection order, so reordering the projection
          // means changing these reads too.
          String title = cursor.getString(0);
          Long startDate = cursor.getLong(1);
          Long endDate = cursor.getLong(2);
          String wholeDay = cursor.getString(3);
          String wLocation = cursor.getString(4);
          String wStatus = cursor.getString(5);
          String customPackage = cursor.getString(6);
          Long eventId = cursor.getLong(7);  // イベントID
          String rrule = cursor.getString(8); // 繰り返しイベントかどうか判定するためのカラム

          // 終日のデータ対応
          if (wholeDay.equals("1")) {
            // 開始日と終了日はJSTの00:00:00となっているが、内部的にはUTCで計算するため9時間はマイナスする。
            startDate = startDate - 32400000;
            // All-day events have both ends moved back by 32400000 ms (9 hours). For example, a
            // start of 1700000000000 becomes 1699967600000. Any other ALL_DAY value is normalised
            // to "0".
            endDate = endDate - 32400000;
          } else {
            // 終日ではないときの対処
            wholeDay = "0";
          }

          // 祝日イベント 対処
          if (isHoliday) {
            // Holiday calendars force groupType to "2". The all-day shift above has already been
            // applied at this point.
            wholeDay = "2";
          }

          /**
           *
           * 除外イベントに存在する場合、スケジュールの取り込みをしないように判定する
           *
           */
          boolean dataFlg = true;
          // eventIdList holds the calendarId values stored on shift rows. Events already tied to a
          // shift are therefore not added a second time. A null list turns off this id check.
          if(eventIdList != null && eventIdList.contains(eventId)) {
            dataFlg = false;
          }

          // 繰り返しイベントはlinkテーブルに入れられる対象ではないため、取り込まない
          if(TextUtils.isEmpty(rrule) == false) {
            // Any non-empty RRULE marks the event as recurring, and it is skipped.
            dataFlg = false;
          }

          // 本アプリが登録した予定は取り込まない
          if(dataFlg && "jp.co.solnevan.shiftboard".equals(customPackage)== false) {
            // A DTO is created only when the id check and the RRULE check both passed and the
            // event does not carry this app's package.
            CalendarDto calendarDto = new CalendarDto();

            Date start = new Date();
            Date end = new Date();
            start.setTime(startDate);
            end.setTime(endDate);

            //Start End
            calendarDto.startDate = start;
            calendarDto.endDate = end;
            //Title
            calendarDto.title = title;
            //Address
            calendarDto.place = wLocation;
            //Description
            calendarDto.memo = wStatus;
            //Whole
            calendarDto.groupType = wholeDay;
            //CalendarName
            calendarName = StringUtils.isBlank(calendarName) ? "" : calendarName;
            // Reassigning the parameter only affects this call. Every DTO from this calendar gets
            // the same normalised name.
            calendarDto.calendarName = calendarName;
            // カレ連携かどうかを分けるためのフラグ: entryType (ShiftData.sendStatus) "1" marks a device
            // event, which the lists show without a shift status and open in ScheduleDetailActivity;
            // splitByDay turns a whole day into "2".
            calendarDto.entryType = "1";

            //Add
            calendarDtoList.add(calendarDto);
          }
        } while (cursor.moveToNext());
      }

      // The cursor is closed on the normal path, including when it returned no rows.
      if (cursor != null) {
        cursor.close();
      }
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      // After a caught exception, calendarDtoList keeps whatever was added before the failure.
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * Walks every calendar and loads events only from those whose VISIBLE is "1". The calendar named
   * "シフトボード" is skipped, and the one named "日本の祝日" is flagged as a holiday calendar. Returns 0
   * whenever the calendar query produced a cursor, even if no calendar was visible, and -1 on a
   * null cursor or a caught exception.
   */
  private int loadCalendarEvents(List<CalendarDto> calendarDtoList, int paramYear, int paramMonth,
    boolean singleDate, List<Long> eventIdList) {
    String[] projection = new String[]{"_id", "name", "visible"};
    Uri calUri = Calendars.CONTENT_URI;
    try {
      Cursor cursor = resolver.query(calUri, projection, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          final int nameColumn = cursor.getColumnIndex(Calendars.NAME);
          final int idColumn = cursor.getColumnIndex(Calendars._ID);
          do {
            String displayName = cursor.getString(nameColumn);
            // カレンダーID
            String calendarId = cursor.getString(idColumn);
            // Viisble check
            int colIndex = cursor.getColumnIndex(Calendars.VISIBLE);
            // 表示しているカレンダー
            if (cursor.getString(colIndex).equals("1")) {
              boolean holidayFlg;
              // 祝日カレンダーかどうか
              if ("日本の祝日".equals(displayName)) {
                holidayFlg = true;
              } else {
                holidayFlg = false;
              }

              // シフトボードのカレンダーは対象外
              if ("シフトボード".equals(displayName)) {
                // Inside a do-while, continue jumps to the moveToNext() condition, so the loop
                // still advances to the next calendar.
                continue;
              }

              // singleDate selects the one-month overlap window. Otherwise the three-month window
              // is used, matching events by start time only.
              if (singleDate) {
                loadMonthEventsJst(calendarId, paramYear, paramMonth, calendarDtoList, holidayFlg,
                  displayName, eventIdList);
              } else {
                loadMonthEvents(calendarId, paramYear, paramMonth, calendarDtoList, holidayFlg,
                  displayName,
                  eventIdList);
              }
            }
          } while (cursor.moveToNext());
        }
        cursor.close();
        return 0;
      }
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return -1;
  }

  /**
   * Builds a window from the first day of the previous month to the first day of the month after
   * next, both at midnight, and matches events by start time only. For example, year 2024 and
   * month 1 give 2023-12-01 to 2024-03-01. Year 2024 and month 12 give 2024-11-01 to 2025-02-01.
   * Calendar months are 0-based, hence the -1 in each set call. Locale.JAPAN does not change the
   * time zone; the instance uses the device default.
   */
  private void loadMonthEvents(String calId, int paramYear, int paramMonth,
    List<CalendarDto> calendarDtoList, boolean isHoliday, String calendarName,
    List<Long> eventIdList) {
    Calendar mCalendar = Calendar.getInstance(Locale.JAPAN);
    Long minDate, maxDate;
    int displayYear, displayMonth;

    // load events of between displayed MONTH of CALENDAR.
    if (paramMonth == 1) {
      displayYear = paramYear - 1;
      displayMonth = 12;
    } else {
      displayYear = paramYear;
      displayMonth = paramMonth - 1;
    }

    DebugDump.logDebug(this.getClass(), "ParamDate:" + paramYear + paramMonth);

    mCalendar.set(displayYear, displayMonth - 1, 1, 0, 0, 0);
    mCalendar.set(Calendar.MILLISECOND, 0);
    minDate = mCalendar.getTimeInMillis();
    DebugDump.logDebug(this.getClass(), "StartTime:" + mCalendar.toString());

    // END
    if (paramMonth == 12) {
      displayYear = paramYear + 1;
      displayMonth = 2;
    } else if (paramMonth == 11) {
      displayYear = paramYear + 1;
      displayMonth = 1;
    } else {
      displayYear = paramYear;
      displayMonth = paramMonth + 1 + 1;
    }
    // MILLISECOND is still 0 from the earlier set, because the same Calendar instance is reused.
    mCalendar.set(displayYear, displayMonth - 1, 1, 0, 0, 0);
    maxDate = mCalendar.getTimeInMillis();
    DebugDump.logDebug(this.getClass(), "EndTime:" + mCalendar.toString());

    // Passing false means an event starting exactly at maxDate is still included.
    queryEvents(calId, minDate, maxDate, calendarDtoList, isHoliday, calendarName, eventIdList,
        false);
  }

  /**
   * Covers only the displayed month, from its first day to the first day of the next month. Both
   * bounds are moved back by 32400000 ms, the same shift queryEvents applies to all-day events.
   * For example, December 2024 yields 2024-12-01 00:00 to 2025-01-01 00:00, each minus 9 hours.
   * Events are matched by overlap, not by start time.
   */
  private void loadMonthEventsJst(String strCalId, int displayedYear, int displayedMonth,
      List<CalendarDto> calendarDtoList, boolean isHoliday, String calendarName, List<Long> eventIdList
      ) {
    Calendar calendar = Calendar.getInstance(Locale.JAPAN);
    // 対象の日付の日本時間00:00をmilisecに変換
    Long startTime;
    calendar.set(displayedYear, displayedMonth-1, 1, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    startTime = calendar.getTimeInMillis() - 32400000;//9時間マイナスする

    // END
    // 12月の場合は翌年の1月1日までを取得
    if (displayedMonth == 12) {
      displayedYear = displayedYear + 1;
      displayedMonth = 1;
    } else {
      displayedMonth = displayedMonth + 1;
    }

    // MILLISECOND is still 0 from the earlier set, because the same instance is reused.
    calendar.set(displayedYear, displayedMonth-1, 1, 0,0,0);
    Long endTime = calendar.getTimeInMillis() - 32400000;//9時間マイナスする

    queryEvents(strCalId, startTime, endTime, calendarDtoList, isHoliday, calendarName, eventIdList,
        true);
  }

  /**
   * Googleカレンダーの取得
   *
   * @return カレンダーID
   */
  public int findGmailCalendarId() {
    // Uses the same scan and fallback as newCalendarId. In addition, every path that finds no
    // Gmail-named calendar records a report, including the null-cursor case, which returns 0.
    String[] v = new String[]{"_id", "name"};
    Uri calUri = Calendars.CONTENT_URI;
    try {
      Cursor c = resolver.query(calUri, v, null, null, null);
      int newCalendarId = 0;
      String strCalendarId = "";
      if (c != null) {
        if (c.moveToFirst()) {
          final int nameColumn = c.getColumnIndex(Calendars.NAME);
          final int idColumn = c.getColumnIndex(Calendars._ID);
          String displayName;
          do {
            displayName = c.getString(nameColumn);
            strCalendarId = c.getString(idColumn);
            if (StringUtils.isNotBlank(displayName) && displayName.contains("@gmail.com")) { // gmailアカウントだけを対象にする
              c.close();
              return Integer.valueOf(strCalendarId);
            }
          } while (c.moveToNext());
        }
        c.close();
        newCalendarId = Integer.valueOf(strCalendarId) + 1;
      }

      // 名前に "@gmail.com" を含むカレンダーが見つからない場合はFirebaseに通知
      Exception e = new Exception("名前に \"@gmail.com\" を含むカレンダーが見つからない");
      FirebaseCrashlytics.getInstance().recordException(e);

      return newCalendarId;
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return 0;
  }

  /**
   * カレンダーの権限及び「予定」の参照する権限が許されてるかどうかの判定 許されてない場合は SecurityExceptionを捕捉する
   */
  public int checkCalendarsExist() {
    // Stays -1 unless the provider returns a cursor. This makes it a probe for calendar read
    // permission rather than a count of calendars.
    int ret = -1;
    String[] projection = new String[]{Calendars._ID};
    Uri calUri = Calendars.CONTENT_URI;
    try {
      Cursor cursor = resolver.query(calUri, projection, null, null, null);
      if (cursor != null) {
        cursor.close();
        ret = 0;
      }
    } catch (SecurityException | IllegalArgumentException e) {
      // SecurityExceptionが出た場合はカレンダー権限が許可されていないということ
      DebugDump.logVerbose(getClass(), e.getMessage());
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return ret;
  }

  /* SQLite用インターフェース *****************************************************************/

  /**
   * シフトIDで削除し、該当がなければ作成時間で削除する
   */
  public int countMatching(ShiftData object) {
    // Deletes local rows by SFT_ID, with a null id treated as "". Only if nothing was deleted does
    // it delete by SFT_CREATE_DT_LONG instead. The returned count comes from whichever deleteWhere
    // ran last.
    int count = deleteWhere(
      "SFT_ID" + "= ?",
      new String[]{object.shiftId != null ? object.shiftId : ""});

    if (count <= 0) {
      // 作成時間でも削除
      count = deleteWhere(
        "SFT_CREATE_DT_LONG" + "= ?",
        new String[]{String.valueOf(object.createTimeLong)});
    }

    return count;
  }

  /**
   * The two bulk deletes each catch their own errors, so the package-based delete still runs if
   * the EXDATE one fails.
   */
  public void removeCalendarEvents() {
    deleteExdateEvents();
    deleteAppEvents();
  }

  /**
   * イベント削除処理
   *
   * @param shiftData 削除対象
   * @throws AppException 例外
   */
  public void deleteById(ShiftData shiftData) throws AppException {
    // shiftData.calendarId is used as the provider event _ID, the same value insertShift returns.
    // SecurityException is not caught here and propagates to the caller.
    try {
      String calId = Long.toString(shiftData.calendarId);
      String selection = Events._ID + " =? ";
      String[] selectionArgs = {calId};
      resolver.delete(getEventsUri(), selection, selectionArgs);
    } catch (IllegalArgumentException | SQLiteException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new AppException(e.getMessage(), e);
    }
  }

  /**
   * Returns the first row with that creation time whose ENT_FLAG is not 2; both arguments are
   * bound as strings.
   */
  public ShiftData findByCreateTime(long createDateTime) {

    String where = "SFT_CREATE_DT_LONG" + "= ? AND " + "ENT_FLAG" + "<> ?";
    String[] whereArgs = new String[]{ String.valueOf(createDateTime), String.valueOf(2)};
    return findOne(where, whereArgs, null);
  }

  public ShiftData findDayOff(String sftId) {
    // The null guard avoids building a "DAY_OFFnull" id; a null id falls back to "" and looks up
    // SFT_ID "" instead. findLink and findPref use the same pattern with their own prefixes.
    String id = sftId != null ? "DAY_OFF" + sftId : "";
    return findByShiftId(id);
  }
  public ShiftData findLink(String sftId) {
    String id = sftId != null ? "LINK" + sftId : "";
    return findByShiftId(id);
  }

  public ShiftData findPref(String sftId) {
    String id = sftId != null ? "PREF" + sftId : "";
    return findByShiftId(id);
  }

  /**
   * Rows with ENT_FLAG 2 are never returned. A null id is looked up as "".
   */
  public ShiftData findByShiftId(String shiftId) {

    String where = "SFT_ID"
                     + "= ? AND " + "ENT_FLAG"
                     + "<> ?";
    String[] whereArgs = new String[]{shiftId != null ? shiftId : "",
            String.valueOf(2)};
    return findOne(where, whereArgs, null);
  }

  public List<ShiftData> findCalendarShifts(ShiftCalendar startTime, ShiftCalendar endTime) {
    // The window is half-open: start excluded, end included. The comparison is textual, so stored
    // START_TIME values must share the DateUtils.formatDateTime format for the ordering to hold.
    String where = "START_TIME" + " > ? AND " + "START_TIME" + " <= ? ";

    String[] whereArgs = new String[]{DateUtils.formatDateTime(startTime.getTime()), DateUtils.formatDateTime(endTime.getTime())};
    return findAllWhere(where, whereArgs);
  }

  /**
   * Returns one row per distinct combination of group, start clock time, end clock time and
   * status, keeping the one with the newest UPDATE_TIME. The inner query groups the filtered rows
   * and builds key strings ending in max(UPDATE_TIME). The outer query picks the largest _id among
   * rows whose own key matches one of those keys. For example, two rows for group G, 09:00-17:00,
   * same status, updated at T1 < T2 yield only the T2 row. If both were updated at T2, the higher
   * _id wins. A NULL STATUS or UPDATE_TIME makes the concatenated key NULL, so such rows never
   * match. The subquery names table ts_shift_data directly.
   */
  public List<ShiftData> findLatest() {

    String[] columns = new String[] {
            "SFT_NAME",
            "START_TIME",
            "END_TIME",
            "GROUP_ID",
            "SHOP_NAME",
            "GROUP_NAME",
            "MEMO",
            "SFT_BREAK_TIME",
            "SFT_ID",
            "UPDATE_TIME",
            "_id",
            "DAILY_SALARY",
            "SALCTGRY",
            "PAYDAY",
            "TRANSP",
            "TRANSP_CALC_TYPE",
            "NIGHTSALARY",
            "NIGHTWORKSTART",
            "NIGHTWORKEND",
            "ALLOWANCE",
            "ALLOWANCEKIND",
            "PRESWORKTIME",
            "STATUS"
    };

    String selectionClause = "_id in (\n" +
            "    select max(_id)" + "\n" +
            "    from ts_shift_data" + "\n" +
            "    where (" + "\n" +
            "           ifnull(GROUP_ID, 'null') || '|' ||" + "\n" +
            "           strftime('%H:%M', START_TIME) || '|' ||" + "\n" +
            "           strftime('%H:%M', END_TIME) || '|' ||" + "\n" +
            "           STATUS || '|' ||" + "\n" +
            "           UPDATE_TIME" + "\n" +
            "          ) in (" + "\n" +
            "        select ifnull(GROUP_ID, 'null') || '|' ||" + "\n" +
            "               strftime('%H:%M', START_TIME) || '|' ||" + "\n" +
            "               strftime('%H:%M', END_TIME) || '|' ||" + "\n" +
            "               STATUS || '|' ||" + "\n" +
            "               max(UPDATE_TIME)" + "\n" +
            "        from ts_shift_data" + "\n" +
            "        where ENT_FLAG <> ?" + "\n" +
            "          and SFT_NAME not like '%さんと交代したシフト'" + "\n" +
            "          and STATUS not in (?, ?, ?, ?, ?, ?, ?)" + "\n" +
            "          and SFT_HISTORY_NOT_OUTPUT = 0" + "\n" +
            "          and (LINK_CANCELLED_FLG = '0' or LINK_CANCELLED_FLG IS NULL )" + "\n" +
            "          and COLUMN_SHFT_ADD_KIND not null" + "\n" +
            "        group by ifnull(GROUP_ID, 'null')," + "\n" +
            "                 strftime('%H:%M', START_TIME)," + "\n" +
            "                 strftime('%H:%M', END_TIME)," + "\n" +
            "                 STATUS" + "\n" +
            "               )" + "\n" +
            "    group by ifnull(GROUP_ID, 'null')," + "\n" +
            "             strftime('%H:%M', START_TIME)," + "\n" +
            "             strftime('%H:%M', END_TIME)," + "\n" +
            "             STATUS," + "\n" +
            "             UPDATE_TIME" + "\n" +
            "                )" + "\n";

    // The bound arguments follow placeholder order: first the ENT_FLAG value, then the seven
    // excluded status codes. The result is ordered with the newest UPDATE_TIME first.
    return queryListLimit(columns
                   , selectionClause
                    , new String[] { String.valueOf(2),
                                     ShiftType.UNLINK.getCode(),
                                     ShiftType.CONFIRMED.getCode(),
                                     ShiftType.TIME_CHANGE.getCode(),
                                     ShiftType.STAFF_CHANGE.getCode(),
                                     ShiftType.ABSENCE.getCode(),
                                     ShiftType.TIME_CHANGE_REQUEST.getCode(),
                                     ShiftType.WORK_REQUEST.getCode()
                                     }
                   , "UPDATE_TIME" + " desc "
                   ,0
                 );

  }

  /**
   * Returns 0 without touching the provider for the six hope statuses. Otherwise it returns the
   * new event id parsed from the last segment of the inserted URI, and a null URI is reported and
   * also yields 0. Callers can therefore treat 0 as "no event created".
   */
  public long insertShift(ShiftData shiftData) throws AppException {
    // 希望シフトはカレンダーに登録しない
    if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftData.status)
            || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status)
            || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)
            || ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftData.status)
            || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status)
            || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status)) {
      return 0;
    }
    try {
      // newCalendarId queries the provider again on every insert.
      ContentValues values = shiftData.toCalendarValues(context, newCalendarId());
      Uri uri = resolver.insert(getEventsUri(), values);
      if (uri == null) {
        FirebaseCrashlytics.getInstance()
          .recordException(new Exception("シフトの反映結果が、思わしくない結果（uri==null）"));
        return 0;
      }
      return Long.valueOf(uri.getLastPathSegment());
    } catch (IllegalArgumentException | SQLiteException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new AppException(e.getMessage(), e);
    }
  }

  @Override
  protected ShiftData readEntity(Cursor cursor) {
    // Fills a fresh ShiftData from the current cursor row.
    ShiftData shift = new ShiftData();
    shift.updateDataFromCursor(cursor);
    return shift;
  }

  public AsyncTask<Void, Integer, List<ShiftData>> loadActiveAsync(
      LoadCallback<List<ShiftData>> callback, ProgressDialog progressDialog) {
    // 非表示データが無視されるようにする
    String[] selectionSargs = new String[7];
    // The seven array slots match the seven placeholders: one for ENT_FLAG and six for the hope
    // statuses.
    StringBuilder selection = new StringBuilder();
    selection.append("ENT_FLAG")
      .append(" <>?")
      .append(" ");
    selectionSargs[0] = String.valueOf(2);

    // In SQL, NOT IN on a NULL value yields NULL, so without the IS NULL branch rows with no
    // STATUS would be filtered out.
    selection.append(" AND (")
            .append("STATUS")
            .append(" NOT IN(?, ?, ?, ?, ?, ?) ")
            .append(" OR ")
            .append("STATUS")
            .append(" IS NULL)");

    selectionSargs[1] = ShiftType.HOPE_BEFORE_TIME.getCode();//希望シフト
    selectionSargs[2] = ShiftType.HOPE_BEFORE_ABSENCE.getCode();//希望シフト
    selectionSargs[3] = ShiftType.HOPE_BEFORE_ALLDAY.getCode();//希望シフト
    selectionSargs[4] = ShiftType.HOPE_AFTER_TIME.getCode();//希望シフト
    selectionSargs[5] = ShiftType.HOPE_AFTER_ABSENCE.getCode();//希望シフト
    selectionSargs[6] = ShiftType.HOPE_AFTER_ALLDAY.getCode();//希望シフト

    // Uses the same ordering as getSortOrder, start time then end time.
    return queryAsync(selection.toString(), selectionSargs, getSortOrder(), callback, progressDialog);
  }

  /**
   * Reads every local row without a filter, so rows with ENT_FLAG 2 are included. It collects each
   * nonzero calendarId as an event id to exclude, then loads the three-month window. It returns
   * loadCalendarEvents' status: 0 or -1.
   */
  public int loadCalendarShifts(List<CalendarDto> calendarDtoList, int paramYear, int paramMonth) {
    // カレンダー連携の場合にカレンダーイベントIDでの比較のため
    List<ShiftData> soShiftList = this.queryList(null, null, null);
    List<Long> eventIdList = new ArrayList<>();
    for(ShiftData obj : soShiftList) {
      if(obj.calendarId != 0) {
        eventIdList.add(obj.calendarId);
      }
    }

    // 取込み時に除外するためにcalendarDtoListと除外リストを渡す
    return loadCalendarEvents(calendarDtoList, paramYear, paramMonth, false, eventIdList);
  }

  /**
   * 条件が一致するシフトを履歴非出力に更新する
   */
  int updateDuplicates(ShiftData shiftContainer) {
    // checkMemo tests groupId, and memoflg tests whether memo is non-null. An empty memo therefore
    // counts as present.
    boolean checkMemo = StringUtils.isNotBlank(shiftContainer.groupId);//Group_Id
    boolean memoflg = shiftContainer.memo != null ? true : false;

    String sTime = DateUtils.formatDateTime(shiftContainer.startTime);
    String[] startForUpdate = sTime.split(" ");
    String starttime = "";
    // If formatDateTime returned "2024-05-01 09:00:00", the pattern would be "%09:00:00%",
    // matching that clock time on any date. Without a space the pattern stays "", which LIKE
    // matches only against empty text.
    if (startForUpdate.length > 1) {
      starttime = "%"+startForUpdate[1] +"%";
    }
    String eTime = DateUtils.formatDateTime(shiftContainer.endTime);
    String[] endForUpdate = eTime.split(" ");
    String endtime = "";
    if (endForUpdate.length > 1) {
      endtime = "%"+endForUpdate[1] +"%";
    }

    // The selection ends in " AND ", so every branch below must append both the group and the memo
    // conditions.
    String selection = "STATUS" + " = ?"
      + " AND " + "SFT_HISTORY_NOT_OUTPUT"
      + " = ?"
      + " AND " + "SFT_NAME"
      + " = ?"
      + " AND " + "START_TIME"
      + " LIKE ?"
      + " AND " + "END_TIME"
      + " LIKE ?"
      + " AND " + "SFT_BREAK_TIME"
      + " = ?"
      + " AND ";

    ContentValues values = new ContentValues();
    values.put("SFT_HISTORY_NOT_OUTPUT", 1);
    // There are four branches because "= ?" never matches NULL, so each absent field needs an IS
    // NULL test. Arguments are bound in placeholder order, with groupId before memo. Only rows
    // still at SFT_HISTORY_NOT_OUTPUT 0 are set to 1, and the updated row count is returned.
    if (checkMemo == true && memoflg == false) {
      selection = selection
        + "GROUP_ID" + " = ? AND "
        + "MEMO" + " IS NULL ";
      return this.updateValues(values, selection,
        new String[] {shiftContainer.status, "0", shiftContainer.shiftName, starttime, endtime, String.valueOf(shiftContainer.breakTime), shiftContainer.groupId});
    } else if (checkMemo == false && memoflg == true) {
      selection = selection + "GROUP_ID" + " IS NULL AND "
        + "MEMO" + " = ? ";
      return this.updateValues(values, selection,
        new String[] {shiftContainer.status, "0", shiftContainer.shiftName, starttime, endtime, String.valueOf(shiftContainer.breakTime), shiftContainer.memo});
    } else if (checkMemo == false && memoflg == false) {
      selection = selection
        + "GROUP_ID" + " IS NULL AND "
        + "MEMO" + " IS NULL ";
      return this.updateValues(values, selection,
        new String[] {shiftContainer.status, "0", shiftContainer.shiftName, starttime, endtime, String.valueOf(shiftContainer.breakTime)});
    } else {
      selection = selection + "GROUP_ID" + " = ? AND "
        + "MEMO" + " = ? ";
      return this.updateValues(values, selection,
        new String[] {shiftContainer.status, "0", shiftContainer.shiftName, starttime, endtime, String.valueOf(shiftContainer.breakTime), shiftContainer.groupId, shiftContainer.memo});
    }
  }

  public int updateByShiftId(ShiftData shiftData) {
    String sftId = shiftData.shiftId;
    // Updates every row with that SFT_ID, including rows with ENT_FLAG 2. A null id matches SFT_ID
    // "".
    return updateEntityWhere(shiftData, "SFT_ID" + "= ?", new String[]{sftId != null ? sftId : ""});
  }

  /**
   * カレンダーのイベント更新処理
   *
   * @param shiftData 更新対象
   * @throws AppException 例外
   */
  public void updateShift(ShiftData shiftData) throws AppException {
    try {
      // The target event is addressed by appending calendarId to the events URI. Its values are
      // rebuilt by toCalendarValues using a freshly looked-up calendar id.
      Uri uri = ContentUris.withAppendedId(getEventsUri(), shiftData.calendarId);
      resolver.update(uri, shiftData.toCalendarValues(context, newCalendarId()), null, null);
    } catch (IllegalArgumentException | SQLiteException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      throw new AppException(e.getMessage(), e);
    }
  }

  @Override
  public AsyncTask<Void, Integer, List<ShiftData>> queryAllAsync(
      LoadCallback<List<ShiftData>> callback, ProgressDialog progressDialog) {
    // Unlike loadActiveAsync, this applies no status filter; only rows with ENT_FLAG 2 are
    // excluded.
    return queryAsync("ENT_FLAG" + " <>? ", new String[]{String.valueOf(2)}, getSortOrder(), callback,
        progressDialog);
  }

  @Override
  public String getAuthority() {
    return "jp.co.solnevan.shiftboard.ds.transaction";
  }

  @Override
  public String getSortOrder() {
    // Rows that tie on both start and end time come back in no guaranteed order.
    return "START_TIME" + " ASC "
     + ", " + "END_TIME" + " ASC";
  }
}
