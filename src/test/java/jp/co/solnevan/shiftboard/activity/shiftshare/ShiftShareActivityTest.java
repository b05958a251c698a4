/*
 * Checks that the shift tab's share button opens the share screen and that sharing sends and
 * copies a text holding only the shifts inside the default range. The test logs in against the
 * class's server process, registers an app that accepts plain-text sends, and opens the shift tab.
 * It then writes two shifts straight into the local database, one inside the range and one outside
 * it. On the share screen it checks the shown range, turns on shop names and shares. Finally it
 * compares the sent text and the clipboard with the expected text.
 */
package jp.co.solnevan.shiftboard.activity.shiftshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.util.ShiftType;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** The share button of the shift tab shares the shifts of the chosen range as text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class ShiftShareActivityTest {
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void sharesTheRangesShiftsAsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shifts and the range count from today: start clear of midnight.
        long now = System.currentTimeMillis();
        // Milliseconds left until the next local midnight: local time since the epoch, taken
        // modulo one day and subtracted from a day; at 23:59:00 the remainder is 86,340,000, which
        // leaves 60,000.
        long toMidnight = 86_400_000L - (now + TimeZone.getDefault().getOffset(now)) % 86_400_000L;
        // If fewer than 90 seconds remain, waiting until just past midnight keeps "today" the same
        // for the whole test; otherwise the range and the expected day could fall on different
        // dates.
        if (toMidnight < 90_000L) Thread.sleep(toMidnight + 1000);
        ShiftUser.login(SERVER, app);
        ShiftCalendar today = new ShiftCalendar();
        // Moves today back to the start of the day, so the hour offsets below count from local
        // midnight.
        today.clearTime();
        // The device has an app that takes the text (the Instagram app the helper hands it to).
        ComponentName receiver = new ComponentName("com.instagram.android", "com.instagram.share.ShareActivity");
        // Without an activity that accepts the send, the share intent would have nothing to
        // resolve to, so the package manager is given one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, filter);

        MyShiftTopActivity tab = Robolectric.buildActivity(MyShiftTopActivity.class,
                new TabDto(R.id.btn_tab_shift).createTopIntent(app)).setup().get();
        // The condition never holds, so this only lets queued work run for the helper's full limit
        // before shifts are stored.
        Ui.settleUntil(() -> false, 3); // the tab's own sync with the server ends first
        // In the default range (today to a month on): a night shift across midnight; after it, one
        // two months on that the range leaves out.
        store(app, "夜勤", "駅前店", today.getTimeInMillis() + 22 * 3600_000L, today.getTimeInMillis() + 30 * 3600_000L);
        ShiftCalendar later = new ShiftCalendar(today);
        later.addMonths(2);
        // Two months on is past the one-month range, so this shift must be missing from the text.
        store(app, "日勤", "駅前店", later.getTimeInMillis() + 9 * 3600_000L, later.getTimeInMillis() + 17 * 3600_000L);
        tab.findViewById(R.id.activity_my_shift_share_button).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(ShiftShareActivity.class.getName(), open.getComponent().getClassName());

        ShiftShareActivity share = Robolectric.buildActivity(ShiftShareActivity.class, open).setup().get();
        Ui.settleUntil(() -> false, 1);
        ShiftCalendar end = new ShiftCalendar(today);
        end.addMonths(1);
        // The range ends the day before the same day next month; starting on the 10th, it ends on
        // the 9th of the next month.
        end.addDays(-1);
        // The expected value joins the numbers with slashes and no zero padding.
        assertEquals(today.getYear() + "/" + today.getMonth() + "/" + today.getDayOfMonth(), text(share, R.id.start_date_textView));
        assertEquals(end.getYear() + "/" + end.getMonth() + "/" + end.getDayOfMonth(), text(share, R.id.end_date_textView));
        share.findViewById(R.id.slide_button).performClick(); // with the shop names
        share.findViewById(R.id.share_button).performClick();
        Ui.settleUntil(() -> false, 1);

        String day = new SimpleDateFormat("MM/dd（E）", Locale.JAPAN).format(today.getTime());
        // A header line, then the night shift's day and times, then its shop on its own line,
        // because shop names were turned on; the two-month shift is absent.
        String expected = "わたしのシフトです\n" + day + " 22:00 - 30:00\n- 駅前店\n";
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertNotNull("text handed on", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(expected, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing must also put the same text on the clipboard, not only send it.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Inserts through the local DAO and never touches the server, so the shift exists only on the
     * device; its creation time is set to its start.
     */
    private static void store(Application app, String name, String shop, long start, long end) {
        ShiftData shift = new ShiftData();
        shift.status = ShiftType.NORMAL.getCode();
        shift.shiftName = name;
        shift.shopName = shop;
        shift.groupId = "G1";
        shift.startTime = new Date(start);
        shift.endTime = new Date(end);
        shift.addKind = "3";
        shift.createTimeLong = start;
        new ShiftDataDao(app).insertEntity(shift);
    }

    /**
     * Reads a TextView's current text as a String, for comparing labels.
     */
    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
