/*
 * Orders ShiftEntry objects by the keys listed in the comment inside compare. For hope-type
 * shifts, comparing can first rewrite sendFlag from the status and only then read it, so sorting
 * changes the very data it sorts.
 */
package jp.co.solnevan.shiftboard.util;

import java.util.Comparator;

import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;

/**
 * Comparator for ShiftEntry objects
 */
public class ShiftDataComparator implements Comparator<Object> {

    /**
     * ソート符号を決める
     * (シフト希望のみ考慮)
     */
    private void applyHopeCode(ShiftData l_shiftData) {
        // Only the four hope statuses change sendFlag; any other status leaves it as it was. The
        // assignment writes into the ShiftData object itself, so the new code remains after the
        // sort finishes.
        if (ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(l_shiftData.status)) {
            // 終日のシフト希望（後）
            l_shiftData.sendFlag = "39";
        } else if (ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(l_shiftData.status)) {
            // 休みのシフト希望（後）
            l_shiftData.sendFlag = "37";
        } else if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(l_shiftData.status)) {
            // 終日のシフト希望（前）
            l_shiftData.sendFlag = "38";
        } else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(l_shiftData.status)) {
            // 休みのシフト希望（前）
            l_shiftData.sendFlag = "36";
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        ShiftEntry entry1 = null, entry2 = null;
        ShiftData shift1 = null, shift2 = null;

        // Orders by calendar day, then higher send code first, then earlier start, then earlier end,
        // then lower status. Arguments that are not both ShiftEntry compare equal.
        if (object1 instanceof ShiftEntry && object2 instanceof ShiftEntry) {
            entry1 = (ShiftEntry) object1;
            entry2 = (ShiftEntry) object2;
            shift1 = entry1.shiftData;
            shift2 = entry2.shiftData;
        }

        // ソートキー
        if (entry1 != null) {
            // Both entries must have a non-null calendar.
            if (entry1.calendar.compareTo(entry2.calendar) > 0) {
                return 1;
            } else if (entry1.calendar.compareTo(entry2.calendar) < 0) {
                return -1;
            }
        }

        // Entries without shiftData tie once the calendar day is equal.
        if (shift1 == null || shift2 == null) {
            return 0;
        }

        // countが2の場合、sendFlagを編集
        if(2 == entry1.count) applyHopeCode(shift1);
        if(2 == entry2.count) applyHopeCode(shift2);

        // 送信コード
        int sendCode1 = 0, sendCode2 = 0;

        // A value that fails app.util.StringUtils.isNotBlank counts as 0.
        if (app.util.StringUtils.isNotBlank(shift1.sendFlag)) {
            // A non-blank sendFlag that is not numeric makes parseInt throw NumberFormatException
            // out of the sort.
            sendCode1 = Integer.parseInt(shift1.sendFlag);
        }
        if (app.util.StringUtils.isNotBlank(shift2.sendFlag)) {
            sendCode2 = Integer.parseInt(shift2.sendFlag);
        }

        // This key sorts in reverse of the others. For sendFlag "39" against "10", sendCode1 is
        // the larger, so -1 puts the first entry ahead.
        if (sendCode1 < sendCode2) {
            return 1;
        } else if (sendCode1 > sendCode2) {
            return -1;
        }


        // 開始時刻
        if (shift1.startTime.after(shift2.startTime)) {
            return 1;
        } else if (shift2.startTime.after(shift1.startTime)) {
            return -1;
        }

        // 終了時刻
        if (shift1.startTime.equals(shift2.startTime)) {
            if (shift1.endTime.after(shift2.endTime)) {
                return 1;
            } else if (shift2.endTime.after(shift1.endTime)) {
                return -1;
            }
        }

        // シフトステータス

        int status1 = 0, status2 = 0;

        if (app.util.StringUtils.isNotBlank(shift1.status)) {
            // Uses the same parsing rule as the send codes, and status then sorts ascending, so
            // "1" comes before "3".
            status1 = Integer.parseInt(shift1.status);
        }
        if (app.util.StringUtils.isNotBlank(shift2.status)) {
            status2 = Integer.parseInt(shift2.status);
        }

        if (status1 < status2) {
            return -1;
        } else if (status1 > status2) {
            return 1;
        }

        return 0;
    }
}
