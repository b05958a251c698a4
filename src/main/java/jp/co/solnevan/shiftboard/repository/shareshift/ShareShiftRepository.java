/*
 * Reads locally stored shifts between two calendar days and turns them into ShareShift values for
 * sharing. The end day is included by querying up to the following day. Only normal, one-shot and
 * confirmed shifts are kept. Each kept shift gets a display shop name from resolveShopName, which
 * uses string resources for the special cases. Results are wrapped in Result: Failure when the
 * range is reversed, otherwise Success.
 */
package jp.co.solnevan.shiftboard.repository.shareshift;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.result.Result;
import jp.co.solnevan.shiftboard.util.ShiftType;

@SuppressWarnings("MagicNumber")
public final class ShareShiftRepository {

    private final Context context;
    private final ShiftDataDao shiftDataDao;

    public ShareShiftRepository(Context context, ShiftDataDao shiftDataDao) {
        this.context = context;
        this.shiftDataDao = shiftDataDao;
    }

    /**
     * Convenience constructor that creates its own DAO from the same context.
     */
    public ShareShiftRepository(Context context) {
        this(context, new ShiftDataDao(context));
    }

    /**
     * Checks run in order: a normal shift with a null or empty groupId gets the "none" label, and
     * a one-shot shift gets the one-shot label. Anything else, including a normal shift with a
     * group, keeps the stored name, with null turned into an empty string.
     */
    private String resolveShopName(String status, String groupId, String shopName) {
        if (Objects.equals(status, ShiftType.NORMAL.getCode()) && (groupId == null || groupId.isEmpty())) { // バイト先「なし」
            return context.getString(R.string.activity_shift_share_share_text_shop_name_none);
        } else if (Objects.equals(status, ShiftType.ONESHOT.getCode())) { // 単発バイト
            return context.getString(R.string.activity_shift_share_share_text_shop_name_one_shot);
        } else {
            return shopName != null ? shopName : "";
        }
    }

    @SuppressWarnings("unchecked")
    public final Result<List<ShareShift>> loadShareShifts(ShiftCalendar start, ShiftCalendar end) {
        // Start equal to end is allowed and covers that single day; only a start after end fails.
        if (start.compareTo(end) > 0) {
            return (Result) new Result.Failure(new IllegalArgumentException());
        }
        // Rebuilding from year, month and day keeps just the calendar day of start.
        ShiftCalendar fromDate = new ShiftCalendar(start.getYear(), start.getMonth(), start.getDayOfMonth());
        // Moving one day past end makes the end day itself part of the query. A day of month past
        // the month's last day is passed to ShiftCalendar as is.
        ShiftCalendar toDate = new ShiftCalendar(end.getYear(), end.getMonth(), end.getDayOfMonth() + 1);

        Iterable<ShiftData> entries = shiftDataDao.findEntriesInRange(fromDate, toDate);
        List<ShareShift> shifts;
        // A null result from the DAO gives an empty list inside a Success, not a Failure.
        if (entries == null) {
            shifts = Collections.emptyList();
        } else {
            List<ShiftData> filtered = new ArrayList<>();
            for (ShiftData data : entries) {
                // Shifts with any other status are left out of the shared list.
                if (Objects.equals(data.status, ShiftType.NORMAL.getCode())
                        || Objects.equals(data.status, ShiftType.ONESHOT.getCode())
                        || Objects.equals(data.status, ShiftType.CONFIRMED.getCode())) {
                    filtered.add(data);
                }
            }
            shifts = new ArrayList<>(filtered.size());
            for (ShiftData data : filtered) {
                // The start comes from getStartDate(), while the end is read straight from the
                // endTime field.
                Date startDate = data.getStartDate();
                Date endDate = data.endTime;

                String shopName = resolveShopName(data.status, data.groupId, data.shopName);

                shifts.add(new ShareShift(
                        data.shiftId,
                        startDate,
                        endDate,
                        shopName
                ));
            }
        }

        return new Result.Success<>(shifts);
    }
}
