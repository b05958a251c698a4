/*
 * Shift-pattern helpers. findPatternName rejects empty, reversed or over-one-day ranges, formats
 * the start and end as H:mm, and returns the name of the first stored pattern whose display times
 * match. findPatternNameFor first screens out cancelled shift data and shift data whose status is
 * not "in". getPatternTimes goes the other way, placing a pattern's start and end strings on a
 * given date. showShopNames and showShopNamesDialog join shop names into one string for
 * ShiftPatternDialog.
 */
package jp.co.solnevan.shiftboard.util;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dialog.ShiftPatternDialog;

public final class ShiftUtils {

    /**
     * Value of linkCancelledFlag that marks a cancelled link; findPatternNameFor compares against
     * it with TextUtils.equals.
     */
    private static final CharSequence ENABLED_FLAG = "1";

    /**
     * 指定日付の時刻を設定する。
     */
    private static Date setHourMinute(Date date, int hourOfDay, int minute) {

        // Calendar.getInstance(Locale) uses the default time zone, so the hour and minute are set
        // in device local time. Seconds and milliseconds are kept from date.
        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        return calendar.getTime();
    }

    /**
     * 秒以下を切り捨てたミリ秒を返す。
     */
    private static long getMinuteMillis(Date date) {

        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(date);
        // Cutting to the minute makes 9:00:10 and 9:00:50 equal, so such a pair is rejected as an
        // empty range.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * 勤務パターンを取得する。
     *
     * @param shopId 店舗ID
     */
    public static List<ShiftPattern> getShiftPatterns(String shopId) {

        return ShiftRepositoryImpl.getInstance().getPatterns(shopId);
    }

    /**
     * 開始・終了時刻から勤務パターンを検索する。
     */
    public static String findPatternName(String groupId, Date startTime, Date endTime) {

        // 以下の場合は検索しない。
        //   1. 開始・終了時刻が同一、もしくは逆転している場合
        //   2. 1日を超える場合
        //   3. 2日以上の場合

        long startMillis = getMinuteMillis(startTime);
        long endMillis = getMinuteMillis(endTime);
        if (startMillis == endMillis) {
            return null;
        }

        long diff = (endMillis - startMillis);
        if (diff < 0) {
            return null;
        }
        // A range of exactly 24 hours passes; one minute more returns null.
        if ((diff - TimeUnit.DAYS.toMillis(1)) > 0) {
            return null;
        }

        long days = TimeUnit.MILLISECONDS.toDays(Math.abs(diff));
        if (days >= 2) {
            return null;
        }

        List<ShiftPattern> patterns = getShiftPatterns(groupId);
        if (patterns == null || patterns.isEmpty()) {
            return null;
        }

        // H:mm gives no leading zero on the hour, e.g. "9:05". A shift from 22:00 to 6:00 the next
        // day formats as "22:00" and "6:00", so the date part plays no role in matching.
        final SimpleDateFormat timeFormatter = new SimpleDateFormat("H:mm", Locale.JAPAN);
        final String startHm = timeFormatter.format(startTime);
        final String endHm = timeFormatter.format(endTime);

        // The first pattern in list order with both times equal wins. TextUtils.equals treats two
        // nulls as equal.
        for (ShiftPattern pattern : patterns) {
            if (TextUtils.equals(pattern.getDisplayStartHm(), startHm)
                    && TextUtils.equals(pattern.getDisplayEndHm(), endHm)) {
                return pattern.getName();
            }
        }

        return null;
    }

    public static String findPatternNameFor(final ShiftData shiftData) {

        if (shiftData == null) {
            return null;
        }

        // A shift whose linkCancelledFlag is "1", or whose status fails isTypeIn, gets no pattern
        // name.
        if (TextUtils.equals(shiftData.linkCancelledFlag, ENABLED_FLAG)) {
            return null;
        }

        boolean isIn = shiftData.isTypeIn(shiftData.status);
        if (!isIn) {
            return null;
        }

        return findPatternName(shiftData.groupId, shiftData.startTime, shiftData.endTime);
    }

    /**
     * 複数グループの店舗名をまとめて表示する
     *
     * @param groups グループリスト
     * @param manager 表示先
     */
    public static void showShopNames(final List<GroupDto> groups, final FragmentManager manager) {

        // An empty list shows no dialog. This call passes submit false and no response.
        if (groups.isEmpty()) {
            return;
        }

        showShopNamesDialog(groups, manager, false, null);
    }

    public static void showShopNamesDialog(final List<GroupDto> groups, final FragmentManager manager,
            final boolean submit, final GroupListDto response) {

        if (groups.isEmpty()) {
            return;
        }

        List<String> displayStrings = new ArrayList<>();
        for (GroupDto group : groups) {
            displayStrings.add(group.shopNm);
        }
        // Names are joined with the ideographic comma, so shops A and B give "A、B".
        String joinedString = StringUtils.join(displayStrings, "\u3001");

        new ShiftPatternDialog
                .Builder(manager)
                .setShopName(joinedString)
                .setSubmit(submit)
                .setResponse(response)
                .show();
    }

    public static List<Date> getPatternTimes(final Date date, final ShiftPattern pattern) {
        // Reads the raw getStartHm/getEndHm strings, not the display values, split at ':'. A
        // missing ':' or a non-number throws.
        int startHour = Integer.parseInt(pattern.getStartHm().split(":")[0]);
        final int startMinutes = Integer.parseInt(pattern.getStartHm().split(":")[1]);

        int endHour = Integer.parseInt(pattern.getEndHm().split(":")[0]);
        final int endMinutes = Integer.parseInt(pattern.getEndHm().split(":")[1]);

        List<Date> times = new ArrayList<>();
        // 開始が24時以降の場合は開始・終了とも24時間戻す
        if (startHour >= 24) {
            startHour -= 24;
            endHour -= 24;
        }
        Date startTime = ShiftUtils.setHourMinute(date, startHour, startMinutes);
        Date endTime = ShiftUtils.setHourMinute(date, endHour, endMinutes);
        // Index 0 holds the start and index 1 the end.
        times.add(startTime);
        times.add(endTime);
        return times;
    }
}
