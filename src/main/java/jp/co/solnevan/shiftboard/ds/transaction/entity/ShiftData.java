/*
 * Represents one shift-board entry and converts it between the app's data sources and sinks. Five
 * constructors build an entry from a parcel, a linked shift, a confirmed day off, a device
 * calendar event or a shift preference; applyScheduleDto and updateDataFromCursor overwrite an
 * existing one from a schedule response or a database row. Each source gets a prefixed shiftId and
 * a ShiftType code in status, which the is*Type checks and getDisplayName later read. Outgoing,
 * getContentValues fills the local table, writeToParcel passes the entry between components, and
 * toCalendarValues builds an Android calendar event. The parcel order and the encoded name columns
 * must stay paired with their readers.
 */
package jp.co.solnevan.shiftboard.ds.transaction.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.text.TextUtils;

import lib.common.text.TextChecks;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.database.Entity;
import jp.co.solnevan.shiftboard.dto.schedule.CalendarDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ConfirmedDayOffDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.LinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.PrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDto;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;

/**
 * The id field assigned throughout is inherited through Entity rather than declared here.
 */
public class ShiftData extends Entity implements Parcelable {
    /**
     * Row id of the entry's calendar, stored in the CALENDAR_ID column; copyIdentityFrom carries
     * it over but copyFrom does not.
     */
    public long calendarId;

    /**
     * スケジュールID
     */
    public String shiftId;

    /**
     * スケジュール名
     */
    public String shiftName;

    /**
     * グループID
     */
    public String groupId;

    /**
     * グループ名
     */
    public String groupName;

    /**
     * 開始日時
     */
    public Date startTime;

    /**
     * 終了日時
     */
    public Date endTime;

    /**
     * Free text comment; toCalendarValues appends it to the event description after the group
     * name.
     */
    public String memo;

    /**
     * Store name; used as the event location and as the display name when shiftName is empty.
     */
    public String shopName;

    /**
     * シフトユーザID
     */
    public String shiftUserId;

    /**
     * Identifier of a change request; filled only from the database row, a parcel or another
     * ShiftData.
     */
    public String changeRequestId;

    /**
     * 変更リクエスト状態
     */
    public int changeRequestFlag;

    /**
     * 変更承認状態
     */
    public int changeCompleteFlag;

    /**
     * Account of the other party in a change; applyScheduleDto fills it and the other src fields
     * from the response's dst fields.
     */
    public String srcAccountId;

    public String srcShiftUserId;

    /**
     * Persisted in encoded form: getContentValues passes it through DialogHelper.encodeStoredValue
     * and updateDataFromCursor decodes it back.
     */
    public String srcLastName;

    public String srcFirstName;

    /**
     * Add-kind code, copied straight from whichever DTO built the entry.
     */
    public String addKind;

    /**
     * Never set by any DTO or by copyFrom, so it keeps its value across applyScheduleDto and
     * copyFrom and changes only through the database row or a parcel.
     */
    public int syncFlag;

    /**
     * Like syncFlag, set only from the database row or a parcel.
     */
    public int entryFlag;

    /**
     * 更新時刻
     */
    public Date updateTime;

    /**
     * Salary text; applyScheduleDto also copies it into individualSalary when the recalculation
     * flag is "1".
     */
    public String shiftSalary;

    /**
     * スケジュール休憩時間
     */
    public int breakTime;

    /**
     * スケジュール休憩時間(深夜対応)
     */
    public int nightBreakTime;

    /**
     * 再計算フラグ
     */
    public String recalcFlag;

    /**
     * Carried only through the parcel; getContentValues does not store it, so it is lost after a
     * database round trip.
     */
    public boolean enabled;

    /**
     * Stored as an int column and copied by copyFrom; no DTO in this class sets it.
     */
    public int historyNotOutput;

    /**
     * Reset to "0" by applyScheduleDto and on every cursor read; the CalendarDto constructor uses
     * it to hold the event's status code instead.
     */
    public String sendFlag;

    /**
     * Reset to "0" like sendFlag; for calendar events it holds the entry type.
     */
    public String sendStatus;

    /**
     * Cleared to an empty string by applyScheduleDto and cursor reads; for calendar events it
     * holds the calendar's name.
     */
    public String memoTemp;

    /**
     * Creation time as a long; applyScheduleDto only fills it while it is still 0, so an existing
     * value is never replaced from a schedule response.
     */
    public long createTimeLong;

    /**
     * Parcel-only counter: it is neither stored in the database nor copied by copyFrom.
     */
    public int extraCount;

    /**
     * Stored in the EDIT_BY_OUT_OF_RANGE column and copied by copyFrom.
     */
    public int editOutOfRange;

    public String dailySalary;

    public String salaryCategory;

    public String nightSalary;

    public String nightWorkStart;

    public String nightWorkEnd;

    /**
     * When non-empty, applyScheduleDto treats the entry as a ONESHOT shift rather than NORMAL.
     */
    public String payDay;

    public String transport;

    public String transportCalcType;

    public String presWorkTime;

    public String allowanceKind;

    public String allowance;

    /**
     * Holds a ShiftType code string; the is*Type checks, getDisplayName and the constructors all
     * work in terms of these codes.
     */
    public String status;

    /**
     * Equals shiftSalary after applyScheduleDto when recalculation is flagged, and null otherwise.
     */
    public String individualSalary;

    /**
     * スケジュール変更後開始時間
     */
    public Date startTimeAfterChange;

    /**
     * スケジュール変更後終了時間
     */
    public Date endTimeAfterChange;

    /**
     * 変更後の姓名
     */
    public String changeName;

    /**
     * Set from the linked shift's after-change nickname.
     */
    public String changeNickName;

    /**
     * Read from and written to the database and parcel but not copied by copyFrom.
     */
    public String checkedRecord;

    /**
     * 変更後スタッフID
     */
    public String staffIdAfter;

    /**
     * This field, staffLastNameAfter, staffIdAfter and both nickname fields are set only by the
     * LinkedShiftDto constructor; they are not persisted, parcelled or copied.
     */
    public String staffFirstNameAfter;

    public String staffLastNameAfter;

    /**
     * Nickname before a staff change, from the linked shift only.
     */
    public String staffNickname;

    /**
     * Nickname after a staff change; the same value is also placed in changeNickName, which is
     * persisted.
     */
    public String staffNicknameAfter;

    /**
     * The CalendarDto constructor stores "1" or "0" here; other sources copy the server's flag
     * text.
     */
    public String linkCancelledFlag;

    /**
     * Copy flag text from the linked or preference DTO.
     */
    public String copiedFlag;

    /**
     * Deletion flag text, persisted in the SB_DEL_FLG column.
     */
    public String sbDelFlag;

    /**
     * Group name set from linked shifts and persisted with the entry.
     */
    public String airShiftGroupName;

    /**
     * Base date as yyyyMMdd text; getStartDate falls back to it. It is not persisted or parcelled.
     */
    public String baseDateYmd;

    /**
     * Day-off flag text from a preference; prefStatus reads the DTO's copy, not this field.
     */
    public String dayOffFlag;

    /**
     * All-day flag text from a preference; kept alongside status, which already encodes it.
     */
    public String allDayFlag;

    /**
     * Rebuilds entries from parcels through the Parcel constructor, which must read in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<ShiftData> CREATOR = new Parcelable.Creator<ShiftData>() {
        @Override
        public ShiftData createFromParcel(Parcel in) {
            return new ShiftData(in);
        }

        @Override
        public ShiftData[] newArray(int size) {
            return new ShiftData[size];
        }
    };

    public ShiftData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field added to one side
     * must be added at the same position on the other, or every later field is read from the wrong
     * slot. Fields such as baseDateYmd and the staff-after fields are not in the parcel and stay
     * null.
     */
    public ShiftData(Parcel in) {
        id = in.readLong();
        calendarId = in.readLong();
        shiftId = in.readString();
        shiftName = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        startTime = (Date) in.readSerializable();
        endTime = (Date) in.readSerializable();
        memo = in.readString();
        shopName = in.readString();
        shiftUserId = in.readString();
        changeRequestId = in.readString();
        changeRequestFlag = in.readInt();
        changeCompleteFlag = in.readInt();
        srcAccountId = in.readString();
        srcShiftUserId = in.readString();
        srcLastName = in.readString();
        srcFirstName = in.readString();
        addKind = in.readString();
        syncFlag = in.readInt();
        entryFlag = in.readInt();
        updateTime = (Date) in.readSerializable();
        shiftSalary = in.readString();
        breakTime = in.readInt();
        nightBreakTime = in.readInt();
        recalcFlag = in.readString();
        enabled = AppUtils.readBoolean(in);
        historyNotOutput = in.readInt();
        sendFlag = in.readString();
        sendStatus = in.readString();
        memoTemp = in.readString();
        createTimeLong = in.readLong();
        extraCount = in.readInt();
        editOutOfRange = in.readInt();
        dailySalary = in.readString();
        salaryCategory = in.readString();
        nightSalary = in.readString();
        nightWorkStart = in.readString();
        nightWorkEnd = in.readString();
        payDay = in.readString();
        transport = in.readString();
        transportCalcType = in.readString();
        presWorkTime = in.readString();
        allowanceKind = in.readString();
        allowance = in.readString();
        status = in.readString();
        individualSalary = in.readString();
        startTimeAfterChange = (Date) in.readSerializable();
        endTimeAfterChange = (Date) in.readSerializable();
        changeName = in.readString();
        changeNickName = in.readString();
        checkedRecord = in.readString();
        linkCancelledFlag = in.readString();
        copiedFlag = in.readString();
        sbDelFlag = in.readString();
        airShiftGroupName = in.readString();
    }

    public ShiftData(LinkedShiftDto dto) {
        // The "LINK" prefix keeps linked-shift ids apart from other sources, e.g. sftId "12"
        // becomes "LINK12".
        shiftId = "LINK" + dto.sftId;
        status = dto.status;
        groupId = dto.groupId;
        // The chained assignment gives shopName and shiftName the same store name.
        shopName = shiftName = dto.shopNm;
        baseDateYmd = dto.baseDateYmd;
        // Both the original and after-change times are parsed, so the entry carries the change
        // side by side with the original.
        startTime = DateUtils.parseIsoDateTime(dto.startDt);
        startTimeAfterChange = DateUtils.parseIsoDateTime(dto.startDtAfter);
        endTime = DateUtils.parseIsoDateTime(dto.endDt);
        endTimeAfterChange = DateUtils.parseIsoDateTime(dto.endDtAfter);
        shiftUserId = dto.staffId;
        srcFirstName = dto.staffFirstName;
        srcLastName = dto.staffLastName;

        staffIdAfter = dto.staffIdAfter;
        staffFirstNameAfter = dto.staffFirstNameAfter;
        staffLastNameAfter = dto.staffLastNameAfter;

        if (!TextUtils.isEmpty(dto.sftBreakTime)) {
            // Only emptiness is checked here, so non-numeric text makes Integer.valueOf throw
            // NumberFormatException.
            breakTime = Integer.valueOf(dto.sftBreakTime);
        }
        addKind = dto.sftAddKind;
        updateTime = DateUtils.parseIsoDateTime(dto.preUpdtDt);
        // The long value is boxed, so a null leaves createTimeLong at 0 instead of failing on
        // unboxing.
        if (dto.preUpdtDtLong != null) {
            createTimeLong = dto.preUpdtDtLong;
        }

        recalcFlag = dto.sftRecalcF;
        memo = dto.sftCmnt;
        shiftSalary = dto.sftSalary;
        payDay = dto.payDay;

        staffNickname = dto.staffNickname;
        staffNicknameAfter = dto.staffNicknameAfter;
        // Replaces the raw server code assigned at the top with the app's ShiftType code; a null
        // dto.status makes the String switch throw NullPointerException.
        status = mapCodeToType(dto.status);
        // Built as last name, a space, then first name, so "A" and "B" give "A B".
        changeName = dto.staffLastNameAfter + " " + dto.staffFirstNameAfter;
        changeNickName = dto.staffNicknameAfter;

        linkCancelledFlag = dto.linkCancelledFlg;
        copiedFlag = dto.copiedFlag;
        sbDelFlag = dto.sbDelFlg;
        airShiftGroupName = dto.airShiftGroupNm;
    }

    /**
     * Maps the server's status code to a ShiftType code: "60" gives TIME_CHANGE and "90" gives
     * UNLINK, while any code not listed falls back to CONFIRMED.
     */
    private String mapCodeToType(String code) {
        switch (code) {
            case "30":
                return ShiftType.WORK_REQUEST.getCode();
            case "40":
                return ShiftType.CONFIRMED.getCode();
            case "50":
                return ShiftType.TIME_CHANGE_REQUEST.getCode();
            case "60":
                return ShiftType.TIME_CHANGE.getCode();
            case "70":
                return ShiftType.ABSENCE.getCode();
            case "80":
                return ShiftType.STAFF_CHANGE.getCode();
            case "90":
                return ShiftType.UNLINK.getCode();
            default:
                return ShiftType.CONFIRMED.getCode();
        }
    }

    public ShiftData(ConfirmedDayOffDto dto) {
        // Prefixed with "DAY_OFF" so day-off entries cannot share an id with linked or preference
        // entries.
        shiftId = "DAY_OFF" + dto.sftId;
        shopName = dto.shopNm;
        baseDateYmd = dto.baseDateYmd;

        // startTime is still null here, so getStartDate resolves midnight of baseDateYmd, or the
        // current time if no base date was sent.
        startTime = getStartDate();
        // 1日後
        endTime = new Date(startTime.getTime() + 86400000L);

        createTimeLong = dto.preUpdtDtLong;

        linkCancelledFlag = dto.linkCancelledFlg;

        // Whatever status the DTO carried, a day off is always marked CONFIRMED_DAY_OFF.
        status = ShiftType.CONFIRMED_DAY_OFF.getCode();
    }

    public ShiftData(CalendarDto calendarDto) {
        // Device calendar events reuse the shift fields: the after-change slots hold the span
        // start and end of the event.
        startTime = calendarDto.startDate;
        startTimeAfterChange = calendarDto.spanStartDate;
        endTime = calendarDto.endDate;
        endTimeAfterChange = calendarDto.spanEndDate;
        shopName = calendarDto.place;
        memo = calendarDto.memo;
        shiftName = calendarDto.title;
        // The send and memo-temp fields are borrowed to carry the event's status code, entry type
        // and calendar name.
        sendFlag = calendarDto.statusCode;
        sendStatus = calendarDto.entryType;
        memoTemp = calendarDto.calendarName;

        status = ShiftType.CALENDAR.getCode();

        // groupType "3" (a link-cancelled store) is the only value stored as
        // link-cancelled; every other value, including null, becomes "0".
        if ("3".equals(calendarDto.groupType)) {
            linkCancelledFlag = "1";
        } else {
            linkCancelledFlag = "0";
        }
    }

    /**
     * Picks one of six preference codes: status "1" selects the AFTER variants and anything else,
     * including null, the BEFORE ones; within each, the all-day flag wins over the day-off flag.
     * For example status "1", allDayFlg "0", dayOffFlg "1" gives HOPE_AFTER_ABSENCE.
     */
    private String prefStatus(PrefShiftDto dto) {
        if ("1".equals(dto.status)) {
            if ("1".equals(dto.allDayFlg)) {
                return ShiftType.HOPE_AFTER_ALLDAY.getCode();
            } else if ("1".equals(dto.dayOffFlg)) {
                return ShiftType.HOPE_AFTER_ABSENCE.getCode();
            } else {
                return ShiftType.HOPE_AFTER_TIME.getCode();
            }
        } else {
            if ("1".equals(dto.allDayFlg)) {
                return ShiftType.HOPE_BEFORE_ALLDAY.getCode();
            } else if ("1".equals(dto.dayOffFlg)) {
                return ShiftType.HOPE_BEFORE_ABSENCE.getCode();
            } else {
                return ShiftType.HOPE_BEFORE_TIME.getCode();
            }
        }
    }

    public ShiftData(PrefShiftDto dto) {
        // Prefixed with "PREF" to keep preference ids distinct from the other sources.
        shiftId = "PREF" + dto.sftId;
        groupId = dto.groupId;
        shopName = shiftName = dto.shopNm;

        baseDateYmd = dto.baseDateYmd;
        dayOffFlag = dto.dayOffFlg;
        allDayFlag = dto.allDayFlg;

        status = prefStatus(dto);

        // With no start time the preference covers a whole day, from midnight of the base date to
        // the next day's midnight.
        if (dto.startDt == null) {
            startTime = getStartDate();
            endTime = DateUtils.addDays(startTime, 1);
        } else {
            startTime = DateUtils.parseIsoDateTime(dto.startDt);
            endTime = DateUtils.parseIsoDateTime(dto.endDt);
        }

        updateTime = DateUtils.parseIsoDateTime(dto.preUpdtDt);
        // Here the creation time arrives as text, so Long.parseLong throws NumberFormatException
        // on non-numeric content.
        if (!TextUtils.isEmpty(dto.sftCreatDtLong)) {
            createTimeLong = Long.parseLong(dto.sftCreatDtLong);
        }
        addKind = dto.sftAddKind;

        linkCancelledFlag = dto.linkCancelledFlg;

        copiedFlag = dto.copiedFlag;
        sbDelFlag = dto.sbDelFlg;
    }

    public void copyIdentityFrom(ShiftData src) {
        shiftId = src.shiftId;
        id = src.id;
        calendarId = src.calendarId;
        copyFrom(src);
    }

    /**
     * Copies content only: shiftId, id, calendarId, syncFlag, entryFlag, updateTime, enabled,
     * extraCount, checkedRecord and the staff-after fields keep the target's own values. Dates and
     * other references are assigned, not cloned, so both objects share the same Date instances.
     */
    public void copyFrom(ShiftData src) {
        shiftName = src.shiftName;
        groupId = src.groupId;
        groupName = src.groupName;
        startTime = src.startTime;
        endTime = src.endTime;
        memo = src.memo;
        shopName = src.shopName;
        shiftUserId = src.shiftUserId;
        changeRequestId = src.changeRequestId;
        changeRequestFlag = src.changeRequestFlag;
        changeCompleteFlag = src.changeCompleteFlag;
        srcAccountId = src.srcAccountId;
        srcShiftUserId = src.srcShiftUserId;
        srcLastName = src.srcLastName;
        addKind = src.addKind;
        srcFirstName = src.srcFirstName;
        shiftSalary = src.shiftSalary;
        breakTime = src.breakTime;
        nightBreakTime = src.nightBreakTime;
        recalcFlag = src.recalcFlag;
        historyNotOutput = src.historyNotOutput;
        sendFlag = src.sendFlag;
        sendStatus = src.sendStatus;
        memoTemp = src.memoTemp;
        createTimeLong = src.createTimeLong;
        editOutOfRange = src.editOutOfRange;
        dailySalary = src.dailySalary;
        salaryCategory = src.salaryCategory;
        nightSalary = src.nightSalary;
        nightWorkStart = src.nightWorkStart;
        nightWorkEnd = src.nightWorkEnd;
        payDay = src.payDay;
        transport = src.transport;
        transportCalcType = src.transportCalcType;
        presWorkTime = src.presWorkTime;
        allowanceKind = src.allowanceKind;
        allowance = src.allowance;
        status = src.status;
        individualSalary = src.individualSalary;
        startTimeAfterChange = src.startTimeAfterChange;
        endTimeAfterChange = src.endTimeAfterChange;
        changeName = src.changeName;
        changeNickName = src.changeNickName;
        baseDateYmd = src.baseDateYmd;

        linkCancelledFlag = src.linkCancelledFlag;
        copiedFlag = src.copiedFlag;
        sbDelFlag = src.sbDelFlag;

        airShiftGroupName = src.airShiftGroupName;
    }

    /**
     * Overwrites this entry with a schedule response; fields absent from the response are mostly
     * set to null, while flags, break times and shiftId keep their old values when the response
     * leaves them empty.
     */
    public void applyScheduleDto(ScheduleDto scheduleDto) {
        // An empty sftId keeps the current shiftId, so an entry created locally is not detached
        // from its row.
        if (TextChecks.isNotEmpty(scheduleDto.sftId)) {
            shiftId = scheduleDto.sftId;
        }

        // A pay day marks a one-off job: e.g. payDay "" gives NORMAL, any non-empty payDay gives
        // ONESHOT.
        if (TextUtils.isEmpty(scheduleDto.payDay)) { //非スポット
            status = ShiftType.NORMAL.getCode();
        } else { //スポット
            status = ShiftType.ONESHOT.getCode();
        }

        shiftName = scheduleDto.sftNm;
        groupId = scheduleDto.groupId;
        groupName = scheduleDto.groupNm;
        shopName = scheduleDto.shopNm;
        startTime = DateUtils.parseIsoDateTime(scheduleDto.startDt);
        endTime = DateUtils.parseIsoDateTime(scheduleDto.endDt);
        memo = scheduleDto.sftCmnt;
        // Parsed only when present; a present but non-numeric flag still makes Integer.parseInt
        // throw.
        if (TextChecks.isNotEmpty(scheduleDto.changeReqF)) {
            changeRequestFlag = Integer.parseInt(scheduleDto.changeReqF);
        }
        if (TextChecks.isNotEmpty(scheduleDto.changeCompF)) {
            changeCompleteFlag = Integer.parseInt(scheduleDto.changeCompF);
        }
        srcAccountId = scheduleDto.dstAccountId;
        srcShiftUserId = scheduleDto.dstSftUserId;
        srcLastName = scheduleDto.dstLastNm;
        srcFirstName = scheduleDto.dstFirstNm;

        addKind = scheduleDto.sftAddKind;
        updateTime = DateUtils.parseIsoDateTime(scheduleDto.preUpdtDt);

        // Unlike the flags above, break times are checked to be numeric, so bad text leaves the
        // previous value instead of throwing.
        if (TextChecks.isNotEmpty(scheduleDto.breakTime) && TextChecks.isNumeric(scheduleDto.breakTime)) {
            breakTime = Integer.parseInt(scheduleDto.breakTime);
        }
        if (TextChecks.isNotEmpty(scheduleDto.nightBreakTime) && TextChecks.isNumeric(scheduleDto.nightBreakTime)) {
            nightBreakTime = Integer.parseInt(scheduleDto.nightBreakTime);
        }
        shiftSalary = scheduleDto.sftSalary;

        // The shift's salary counts as an individual salary only when recalculation is flagged
        // with "1".
        if ("1".equals(scheduleDto.sftRecalcF)) {
            individualSalary = shiftSalary;
        } else {
            individualSalary = null;
        }
        recalcFlag = scheduleDto.sftRecalcF;
        // Resets the local send state, since the entry now mirrors the server response.
        sendFlag = "0";
        sendStatus = "0";
        memoTemp = "";

        // Keeps the first known creation time: e.g. an existing 5000 stays even if the response
        // sends 6000, while 0 is replaced by 6000.
        if (createTimeLong == 0 && scheduleDto.sftCreatDtLong != 0) {
            createTimeLong = scheduleDto.sftCreatDtLong;
        }

        dailySalary = scheduleDto.salary;
        salaryCategory = scheduleDto.salCtgry;
        nightSalary = scheduleDto.nightSalary;
        nightWorkStart = scheduleDto.nightWorkStart;
        nightWorkEnd = scheduleDto.nightWorkEnd;
        payDay = scheduleDto.payDay;
        transport = scheduleDto.transp;
        transportCalcType = scheduleDto.transpCalcType;
        presWorkTime = scheduleDto.presWorkTime;
        allowanceKind = scheduleDto.allowanceKind;
        allowance = scheduleDto.allowance;

        if (TextChecks.isNotEmpty(payDay)) {
            ShiftCalendar c = new ShiftCalendar();
            c.setTime(endTime);
            c.setHour(0);
            c.setMinute(0);
            c.setSecond(0);
            int yy = Integer.valueOf(payDay.substring(0, 4));
            int mm = Integer.valueOf(payDay.substring(4, 6)) - 1;
            int dd = Integer.valueOf(payDay.substring(6, 8));

            ShiftCalendar payDayCalendar = new ShiftCalendar();
            payDayCalendar.set(yy, mm, dd, 0, 0, 0);
        }
    }

    // Cursorの値でフィールドを更新する
    public void updateDataFromCursor(Cursor cursor) {
        // Each column is looked up by name and applied only if present, so a partial projection
        // refreshes just the columns it contains and leaves the other fields as they were.
        int colNum = 0;

        colNum = cursor.getColumnIndex(BaseColumns._ID);
        if (colNum >= 0) {
            id = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CALENDAR_ID);
        if (colNum >= 0) {
            calendarId = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_ID);
        if (colNum >= 0) {
            shiftId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_NAME);
        if (colNum >= 0) {
            shiftName = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.GROUP_ID);
        if (colNum >= 0) {
            groupId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.GROUP_NAME);
        if (colNum >= 0) {
            groupName = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.START_TIME);
        if (colNum >= 0) {
            startTime = DateUtils.parseDateTime(cursor.getString(colNum));
        }
        colNum = cursor.getColumnIndex(ShiftColumns.END_TIME);
        if (colNum >= 0) {
            endTime = DateUtils.parseDateTime(cursor.getString(colNum));
        }
        colNum = cursor.getColumnIndex(ShiftColumns.MEMO);
        if (colNum >= 0) {
            memo = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SHOP_NAME);
        if (colNum >= 0) {
            shopName = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_USER_ID);
        if (colNum >= 0) {
            shiftUserId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHANGE_REQ_ID);
        if (colNum >= 0) {
            changeRequestId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHANGE_REQ_F);
        if (colNum >= 0) {
            changeRequestFlag = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHANGE_COMP_F);
        if (colNum >= 0) {
            changeCompleteFlag = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SRC_ACCOUNT_ID);
        if (colNum >= 0) {
            srcAccountId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SRC_SFT_USER_ID);
        if (colNum >= 0) {
            srcShiftUserId = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SRC_LAST_NAME);
        if (colNum >= 0) {
            // Names are stored encoded; a null column leaves the current name rather than decoding
            // null.
            String encoded = cursor.getString(colNum);
            if (encoded != null) {
                srcLastName = DialogHelper.decodeStoredValue(encoded);
            }
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SRC_FIRST_NAME);
        if (colNum >= 0) {
            String encoded = cursor.getString(colNum);
            if (encoded != null) {
                srcFirstName = DialogHelper.decodeStoredValue(encoded);
            }
        }
        colNum = cursor.getColumnIndex(ShiftColumns.COLUMN_SHFT_ADD_KIND);
        if (colNum >= 0) {
            addKind = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SYNC_FLAG);
        if (colNum >= 0) {
            syncFlag = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.ENT_FLAG);
        if (colNum >= 0) {
            entryFlag = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.UPDATE_TIME);
        if (colNum >= 0) {
            updateTime = DateUtils.parseDateTime(cursor.getString(colNum));
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_SALARY);
        if (colNum >= 0) {
            shiftSalary = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_BREAK_TIME);
        if (colNum >= 0) {
            breakTime = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_NIGHT_BREAK_TIME);
        if (colNum >= 0) {
            nightBreakTime = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_HISTORY_NOT_OUTPUT);
        if (colNum >= 0) {
            historyNotOutput = cursor.getInt(colNum);
        }
        // These three are reset on every read regardless of the row, because they are not stored
        // in the table.
        sendFlag = "0";
        sendStatus = "0";
        memoTemp = "";
        colNum = cursor.getColumnIndex(ShiftColumns.SFT_CREATE_DT_LONG);
        if (colNum >= 0) {
            createTimeLong = cursor.getLong(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.EDIT_BY_OUT_OF_RANGE);
        if (colNum >= 0) {
            editOutOfRange = cursor.getInt(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.RECALC_FLAG);
        if (colNum >= 0) {
            recalcFlag = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.DAILY_SALARY);
        if (colNum >= 0) {
            dailySalary = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SALCTGRY);
        if (colNum >= 0) {
            salaryCategory = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.NIGHTSALARY);
        if (colNum >= 0) {
            nightSalary = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.NIGHTWORKSTART);
        if (colNum >= 0) {
            nightWorkStart = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.NIGHTWORKEND);
        if (colNum >= 0) {
            nightWorkEnd = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.PAYDAY);
        if (colNum >= 0) {
            payDay = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.TRANSP);
        if (colNum >= 0) {
            transport = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.TRANSP_CALC_TYPE);
        if (colNum >= 0) {
            transportCalcType = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.PRESWORKTIME);
        if (colNum >= 0) {
            presWorkTime = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.ALLOWANCEKIND);
        if (colNum >= 0) {
            allowanceKind = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.ALLOWANCE);
        if (colNum >= 0) {
            allowance = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.STATUS);
        if (colNum >= 0) {
            status = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.INDIVIDUAL_SALARY);
        if (colNum >= 0) {
            individualSalary = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.START_TIME_AFTER_CHANGE);
        if (colNum >= 0) {
            // An empty or null column leaves the existing after-change time in place instead of
            // parsing it.
            if (!TextUtils.isEmpty(cursor.getString(colNum))) {
                startTimeAfterChange = DateUtils.parseDateTime(cursor.getString(colNum));
            }
        }
        colNum = cursor.getColumnIndex(ShiftColumns.END_TIME_AFTER_CHANGE);
        if (colNum >= 0) {
            if (!TextUtils.isEmpty(cursor.getString(colNum))) {
                endTimeAfterChange = DateUtils.parseDateTime(cursor.getString(colNum));
            }
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHANGE_NAME);
        if (colNum >= 0) {
            changeName = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHANGE_NICK_NAME);
        if (colNum >= 0) {
            changeNickName = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.CHECKED_SHIFT_RECORD);
        if (colNum >= 0) {
            checkedRecord = cursor.getString(colNum);
        }

        colNum = cursor.getColumnIndex(ShiftColumns.LINK_CANCELLED_FLAG);
        if (colNum >= 0) {
            linkCancelledFlag = cursor.getString(colNum);
        }

        colNum = cursor.getColumnIndex(ShiftColumns.COPIED_FLAG);
        if (colNum >= 0) {
            copiedFlag = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.SB_DEL_FLAG);
        if (colNum >= 0) {
            sbDelFlag = cursor.getString(colNum);
        }
        colNum = cursor.getColumnIndex(ShiftColumns.AIR_SHIFT_GROUP_NAME);
        if (colNum >= 0) {
            airShiftGroupName = cursor.getString(colNum);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Maps every persisted field to its column; fields like baseDateYmd, enabled and
        // extraCount are not written, so they do not survive a save and reload.
        ContentValues values = new ContentValues();
        // The _ID column is included only for a positive id, so an unsaved entry (id 0) lets the
        // database assign one on insert.
        if (id > 0) {
            values.put(BaseColumns._ID, id);
        }
        values.put(ShiftColumns.CALENDAR_ID, calendarId);
        values.put(ShiftColumns.SFT_ID, shiftId);
        values.put(ShiftColumns.SFT_NAME, shiftName);
        values.put(ShiftColumns.GROUP_ID, groupId);
        values.put(ShiftColumns.GROUP_NAME, groupName);
        if (startTime != null) {
            values.put(ShiftColumns.START_TIME, DateUtils.formatDateTime(startTime));
        }
        if (endTime != null) {
            values.put(ShiftColumns.END_TIME, DateUtils.formatDateTime(endTime));
        }
        values.put(ShiftColumns.MEMO, memo);
        values.put(ShiftColumns.SHOP_NAME, shopName);
        values.put(ShiftColumns.SFT_USER_ID, shiftUserId);
        values.put(ShiftColumns.CHANGE_REQ_ID, changeRequestId);
        values.put(ShiftColumns.CHANGE_REQ_F, changeRequestFlag);
        values.put(ShiftColumns.CHANGE_COMP_F, changeCompleteFlag);
        values.put(ShiftColumns.SRC_ACCOUNT_ID, srcAccountId);
        values.put(ShiftColumns.SRC_SFT_USER_ID, srcShiftUserId);
        // The name is encoded before storing; updateDataFromCursor applies the matching decode on
        // read.
        values.put(ShiftColumns.SRC_LAST_NAME, DialogHelper
                .encodeStoredValue(srcLastName));
        values.put(ShiftColumns.SRC_FIRST_NAME, DialogHelper
                .encodeStoredValue(srcFirstName));
        values.put(ShiftColumns.COLUMN_SHFT_ADD_KIND, addKind);
        values.put(ShiftColumns.SYNC_FLAG, syncFlag);
        values.put(ShiftColumns.ENT_FLAG, entryFlag);
        // A missing update time is written as the current time, so the column is always filled.
        if (updateTime != null) {
            values.put(ShiftColumns.UPDATE_TIME, DateUtils.formatDateTime(updateTime));
        } else {
            values.put(ShiftColumns.UPDATE_TIME, DateUtils.formatDateTime(new Date()));
        }
        values.put(ShiftColumns.SFT_BREAK_TIME, breakTime);
        values.put(ShiftColumns.SFT_SALARY, shiftSalary);
        values.put(ShiftColumns.SFT_NIGHT_BREAK_TIME, nightBreakTime);
        values.put(ShiftColumns.SFT_HISTORY_NOT_OUTPUT, historyNotOutput);
        values.put(ShiftColumns.SFT_CREATE_DT_LONG, createTimeLong);
        values.put(ShiftColumns.EDIT_BY_OUT_OF_RANGE, editOutOfRange);
        values.put(ShiftColumns.RECALC_FLAG, recalcFlag);
        values.put(ShiftColumns.DAILY_SALARY, dailySalary);
        values.put(ShiftColumns.SALCTGRY, salaryCategory);
        values.put(ShiftColumns.NIGHTSALARY, nightSalary);
        values.put(ShiftColumns.NIGHTWORKSTART, nightWorkStart);
        values.put(ShiftColumns.NIGHTWORKEND, nightWorkEnd);
        values.put(ShiftColumns.PAYDAY, payDay);
        values.put(ShiftColumns.TRANSP, transport);
        values.put(ShiftColumns.TRANSP_CALC_TYPE, transportCalcType);
        values.put(ShiftColumns.PRESWORKTIME, presWorkTime);
        values.put(ShiftColumns.ALLOWANCEKIND, allowanceKind);
        values.put(ShiftColumns.ALLOWANCE, allowance);
        values.put(ShiftColumns.STATUS, status);
        values.put(ShiftColumns.INDIVIDUAL_SALARY, individualSalary);
        if (startTimeAfterChange != null) {
            values.put(ShiftColumns.START_TIME_AFTER_CHANGE, DateUtils
                    .formatDateTime(startTimeAfterChange));
        } else {
            // An explicit null clears any after-change time already stored, unlike the start and
            // end times, which are simply left out when null.
            values.put(ShiftColumns.START_TIME_AFTER_CHANGE, (String) null);
        }
        if (endTimeAfterChange != null) {
            values.put(ShiftColumns.END_TIME_AFTER_CHANGE, DateUtils
                    .formatDateTime(endTimeAfterChange));
        } else {
            values.put(ShiftColumns.END_TIME_AFTER_CHANGE, (String) null);
        }

        values.put(ShiftColumns.CHANGE_NAME, changeName);
        values.put(ShiftColumns.CHANGE_NICK_NAME, changeNickName);
        values.put(ShiftColumns.CHECKED_SHIFT_RECORD, checkedRecord);
        values.put(ShiftColumns.LINK_CANCELLED_FLAG, linkCancelledFlag);
        values.put(ShiftColumns.COPIED_FLAG, copiedFlag);
        values.put(ShiftColumns.SB_DEL_FLAG, sbDelFlag);
        values.put(ShiftColumns.AIR_SHIFT_GROUP_NAME, airShiftGroupName);
        return values;
    }

    /**
     * Formats the shift's date and time range with one string resource, using the start day's
     * month, day and Japanese weekday.
     */
    public String getTimeText(Context context) {
        ShiftCalendar startCal = ShiftCalendar.fromDate(startTime);
        ShiftCalendar endCal = ShiftCalendar.fromDate(endTime);

        // A shift that starts and ends on the same day shows both clock times as they are.
        if (startCal.isSameDay(endCal)) {
            // 1日以内
            return context.getString(R.string.send_shift_text_sameday, startCal.getMonth(),
                    startCal.getDayOfMonth(), startCal.getDayOfWeekJa(),
                    startCal.getHour(), startCal.getMinute(),
                    endCal.getHour(), endCal.getMinute());
        } else {
            // 日をまたぐ場合は終了時刻に日数分の時間を加算する
            int endHour = endCal.getHour() + (ShiftCalendar.daysBetween(startCal, endCal) * 24);
            // For example, start 22:00 and end 02:00 the next day give daysBetween 1 and an end
            // hour of 2 + 24 = 26, shown as 26:00.
            return context.getString(R.string.send_shift_text_sameday, startCal.getMonth(),
                    startCal.getDayOfMonth(), startCal.getDayOfWeekJa(),
                    startCal.getHour(), startCal.getMinute(),
                    endHour, endCal.getMinute());
        }
    }

    /**
     * Resolves a start date in three steps: the stored startTime, then midnight of baseDateYmd,
     * then the current time.
     */
    public Date getStartDate() {
        if (startTime != null) {
            return startTime;
        }

        // baseDateYmd is read as yyyyMMdd by fixed positions; text shorter than eight characters
        // makes substring throw, and non-digits make parseInt throw.
        if (baseDateYmd != null) {
            String formatYear = baseDateYmd.substring(0, 4);
            String formatMonth = baseDateYmd.substring(4, 6);
            String formatDay = baseDateYmd.substring(6, 8);

            ShiftCalendar startCal = new ShiftCalendar();
            // The month digits are reduced by one before being passed on, so months are zero-based
            // in this call.
            startCal.set(Integer.parseInt(formatYear),
                    Integer.parseInt(formatMonth) - 1,
                    Integer.parseInt(formatDay));
            startCal.clearTime();
            return startCal.getTime();
        }

        // With neither a start time nor a base date, the current instant is returned, including
        // its time of day.
        return new Date();
    }

    /**
     * 申請系のステータスかの判断
     *
     * @return true:申請系、false:申請系以外
     */
    public boolean isRequestType() {
        // True for exactly five request codes: absence, time change, work request, staff change
        // and time change request; CONFIRMED and null status give false.
        return ShiftType.ABSENCE.getCode().equals(status) || ShiftType.TIME_CHANGE.getCode().equals(status)
                || ShiftType.WORK_REQUEST.getCode().equals(status) || ShiftType.STAFF_CHANGE.getCode().equals(status)
                || ShiftType.TIME_CHANGE_REQUEST.getCode().equals(status);
    }

    /**
     * True for any of the six preference codes that prefStatus can produce, before or after, for
     * time, all-day or absence.
     */
    public boolean isHopeType() {
        return ShiftType.HOPE_BEFORE_TIME.getCode().equals(status) || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(status)
                || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(status) || ShiftType.HOPE_AFTER_TIME.getCode().equals(status)
                || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(status) || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(status);
    }

    /**
     * 再計算判定
     *
     * @return true:再計算必要
     */
    public boolean isRecalc() {
        // Only the exact text "1" counts; null, "0" or any other value means no recalculation.
        if (recalcFlag != null && recalcFlag.equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * 指定のタイプが対象のタイプのいずれかに一致しているかの判断
     *
     * @param targetType 指定のタイプ
     *
     * @return true : 一致
     */
    public boolean isTypeIn(String targetType) {
        // Reads only the argument, no field of this object: true for eight codes (the two time
        // preferences, CONFIRMED, TIME_CHANGE, STAFF_CHANGE, ABSENCE, TIME_CHANGE_REQUEST and
        // WORK_REQUEST), false otherwise, including for null.
        if (TextUtils.equals(targetType, ShiftType.HOPE_BEFORE_TIME.getCode()) || TextUtils.equals(targetType, ShiftType.HOPE_AFTER_TIME.getCode()) ||
                TextUtils.equals(targetType, ShiftType.CONFIRMED.getCode())
                || TextUtils.equals(targetType, ShiftType.TIME_CHANGE.getCode())
                || TextUtils.equals(targetType, ShiftType.STAFF_CHANGE.getCode()) || TextUtils.equals(targetType, ShiftType.ABSENCE.getCode())
                || TextUtils.equals(targetType, ShiftType.TIME_CHANGE_REQUEST.getCode()) || TextUtils.equals(targetType, ShiftType.WORK_REQUEST.getCode())) {
            return true;
        }

        return false;
    }

    /**
     * ShiftDataオブジェクトからAndroidカレンダーに渡す為のContentValuesを作成する
     *
     * @param context     コンテキスト
     * @param calendarsId Androidカレンダーのid
     */
    public ContentValues toCalendarValues(Context context, int calendarsId) {
        ContentValues values = new ContentValues();
        // The description is the group name followed by a space and the memo; if both are empty it
        // is an empty string.
        StringBuilder builder = new StringBuilder();
        if (!TextChecks.isEmpty(groupName)) {
            builder.append(groupName).append(" ");
        }
        if (!TextChecks.isEmpty(memo)) {
            builder.append(memo);
        }
        if (startTime != null) {
            // getTimeInMillis returns the same instant as the Date; the locale does not shift it.
            Calendar calendar = Calendar.getInstance(Locale.JAPAN);
            calendar.setTime(startTime);
            values.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());
        }

        if (endTime != null) {

            Calendar calendar = Calendar.getInstance(Locale.JAPAN);
            calendar.setTime(endTime);
            values.put(CalendarContract.Events.DTEND, calendar.getTimeInMillis());
        }

        // The title follows getDisplayName's fallback rules, so it can be a shop name or a
        // placeholder string.
        values.put(CalendarContract.Events.TITLE, getDisplayName(context));
        values.put(CalendarContract.Events.DESCRIPTION, builder.toString());
        values.put(CalendarContract.Events.EVENT_LOCATION, shopName);
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, "jp.co.solnevan.shiftboard");
        values.put(CalendarContract.Events.CALENDAR_ID, calendarsId);
        // The event is tagged with the device's current default time zone, while DTSTART and DTEND
        // stay absolute millisecond values.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * ONESHOT entries fall back to a one-off job label when unnamed; CALENDAR entries return
     * shiftName as is, even if null or empty; all others fall back to shopName and then to an
     * empty-shift label.
     */
    public String getDisplayName(final Context context) {
        if (ShiftType.ONESHOT.getCode().equals(status)) {
            return TextUtils.isEmpty(shiftName) ? context.getString(R.string.send_shift_oneshot_job_shift_text) : shiftName;
        } else if (ShiftType.CALENDAR.getCode().equals(status)) {
            return shiftName;
        } else {
            return TextUtils.isEmpty(shiftName) ? (TextUtils.isEmpty(shopName) ? context.getString(R.string.empty_shift_name) : shopName) : shiftName;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout; the Parcel constructor must read fields in
        // this same order.
        dest.writeLong(id);
        dest.writeLong(calendarId);
        dest.writeString(shiftId);
        dest.writeString(shiftName);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeString(memo);
        dest.writeString(shopName);
        dest.writeString(shiftUserId);
        dest.writeString(changeRequestId);
        dest.writeInt(changeRequestFlag);
        dest.writeInt(changeCompleteFlag);
        dest.writeString(srcAccountId);
        dest.writeString(srcShiftUserId);
        dest.writeString(srcLastName);
        dest.writeString(srcFirstName);
        dest.writeString(addKind);
        dest.writeInt(syncFlag);
        dest.writeInt(entryFlag);
        dest.writeSerializable(updateTime);
        dest.writeString(shiftSalary);
        dest.writeInt(breakTime);
        dest.writeInt(nightBreakTime);
        dest.writeString(recalcFlag);
        AppUtils.writeBoolean(dest, enabled);
        dest.writeInt(historyNotOutput);
        dest.writeString(sendFlag);
        dest.writeString(sendStatus);
        dest.writeString(memoTemp);
        dest.writeLong(createTimeLong);
        dest.writeInt(extraCount);
        dest.writeInt(editOutOfRange);
        dest.writeString(dailySalary);
        dest.writeString(salaryCategory);
        dest.writeString(nightSalary);
        dest.writeString(nightWorkStart);
        dest.writeString(nightWorkEnd);
        dest.writeString(payDay);
        dest.writeString(transport);
        dest.writeString(transportCalcType);
        dest.writeString(presWorkTime);
        dest.writeString(allowanceKind);
        dest.writeString(allowance);
        dest.writeString(status);
        dest.writeString(individualSalary);
        dest.writeSerializable(startTimeAfterChange);
        dest.writeSerializable(endTimeAfterChange);
        dest.writeString(changeName);
        dest.writeString(changeNickName);
        dest.writeString(checkedRecord);
        dest.writeString(linkCancelledFlag);
        dest.writeString(copiedFlag);
        dest.writeString(sbDelFlag);
        dest.writeString(airShiftGroupName);
    }

    /**
     * Column names of the local shift table; several constants differ from their stored names,
     * e.g. SYNC_FLAG is "SYNC_FLG" and RECALC_FLAG is "RECALC_F", so queries must use the
     * constants.
     */
    private interface ShiftColumns {
        /**
         * カレンダーID
         */
        String CALENDAR_ID = "CALENDAR_ID";

        /**
         * スケジュールID
         */
        String SFT_ID = "SFT_ID";

        /**
         * スケジュール名
         */
        String SFT_NAME = "SFT_NAME";

        /**
         * グループID
         */
        String GROUP_ID = "GROUP_ID";

        /**
         * グループ名
         */
        String GROUP_NAME = "GROUP_NAME";

        /**
         * 開始時刻
         */
        String START_TIME = "START_TIME";

        /**
         * 終了時刻
         */
        String END_TIME = "END_TIME";

        /**
         * メモ
         */
        String MEMO = "MEMO";

        /**
         * 店舗名
         */
        String SHOP_NAME = "SHOP_NAME";

        /**
         * シフトユーザID
         */
        String SFT_USER_ID = "SFT_USER_ID";

        /**
         * 変更リクエストID
         */
        String CHANGE_REQ_ID = "CHANGE_REQ_ID";

        /**
         * 変更リクエスト状態
         */
        String CHANGE_REQ_F = "CHANGE_REQ_F";

        /**
         * 変更承認状態
         */
        String CHANGE_COMP_F = "CHANGE_COMP_F";

        /**
         * 変更元のアカウントID
         */
        String SRC_ACCOUNT_ID = "SRC_ACCOUNT_ID";

        /**
         * 変更元のシフトユーザID
         */
        String SRC_SFT_USER_ID = "SRC_SFT_USER_ID";

        /**
         * 変更元の姓
         */
        String SRC_LAST_NAME = "SRC_LAST_NAME";

        /**
         * 変更元の名
         */
        String SRC_FIRST_NAME = "SRC_FIRST_NAME";

        /**
         * スケジュール追加種別
         */
        String COLUMN_SHFT_ADD_KIND = "COLUMN_SHFT_ADD_KIND";

        /**
         * 同期フラグ
         */
        String SYNC_FLAG = "SYNC_FLG";

        /**
         * エントリーフラグ
         */
        String ENT_FLAG = "ENT_FLAG";

        /**
         * 更新時刻
         */
        String UPDATE_TIME = "UPDATE_TIME";

        /**
         * スケジュール給与
         */
        String SFT_SALARY = "SFT_SALARY";

        /**
         * スケジュール休憩時間
         */
        String SFT_BREAK_TIME = "SFT_BREAK_TIME";

        /**
         * スケジュール休憩時間(深夜対応)
         */
        String SFT_NIGHT_BREAK_TIME = "SFT_NIGHT_BREAK_TIME";

        /**
         * 履歴非出力フラグ
         */
        String SFT_HISTORY_NOT_OUTPUT = "SFT_HISTORY_NOT_OUTPUT";

        /**
         * Holds createTimeLong; it is written as a long and read back with getLong.
         */
        String SFT_CREATE_DT_LONG = "SFT_CREATE_DT_LONG";

        /**
         * 範囲外編集フラグ
         */
        String EDIT_BY_OUT_OF_RANGE = "EDIT_BY_OUT_OF_RANGE";

        /**
         * 再計算フラグ
         */
        String RECALC_FLAG = "RECALC_F";

        /**
         * 日給
         */
        String DAILY_SALARY = "DAILY_SALARY";

        /**
         * 給与カテゴリ
         */
        String SALCTGRY = "SALCTGRY";

        /**
         * 時間給(深夜)
         */
        String NIGHTSALARY = "NIGHTSALARY";

        /**
         * 時間給(深夜)開始時刻
         */
        String NIGHTWORKSTART = "NIGHTWORKSTART";

        /**
         * 時間給(深夜)終了時刻
         */
        String NIGHTWORKEND = "NIGHTWORKEND";

        /**
         * 支払日
         */
        String PAYDAY = "PAYDAY";

        /**
         * 交通費
         */
        String TRANSP = "TRANSP";

        /**
         * 交通費計算種別
         */
        String TRANSP_CALC_TYPE = "TRANSP_CALC_TYPE";

        /**
         * 労働時間
         */
        String PRESWORKTIME = "PRESWORKTIME";

        /**
         * 手当種別
         */
        String ALLOWANCEKIND = "ALLOWANCEKIND";

        /**
         * 手当金額
         */
        String ALLOWANCE = "ALLOWANCE";

        /**
         * ステータス
         */
        String STATUS = "STATUS";

        /**
         * 個別給与
         */
        String INDIVIDUAL_SALARY = "INDIVIDUAL_SALARY";

        /**
         * スケジュール変更後開始時刻
         */
        String START_TIME_AFTER_CHANGE = "START_TIME_AFTER_CHANGE";

        /**
         * スケジュール変更後終了時刻
         */
        String END_TIME_AFTER_CHANGE = "END_TIME_AFTER_CHANGE";

        /**
         * 変更後姓名
         */
        String CHANGE_NAME = "CHANGE_NAME";

        /**
         * 変更後ニックネーム
         */
        String CHANGE_NICK_NAME = "CHANGE_NICK_NAME";

        /**
         * 確認済みシフト記録
         */
        String CHECKED_SHIFT_RECORD = "CHECKED_SHIFT_RECORD";

        /**
         * 連携解除フラグ
         */
        String LINK_CANCELLED_FLAG = "LINK_CANCELLED_FLG";

        /**
         * コピーフラグ
         */
        String COPIED_FLAG = "COPIED_FLAG";

        /**
         * 削除フラグ
         */
        String SB_DEL_FLAG = "SB_DEL_FLG";

        /**
         * AirSHIFT グループ名
         */
        String AIR_SHIFT_GROUP_NAME = "AIR_SHIFT_GROUP_NAME";
    }
}
