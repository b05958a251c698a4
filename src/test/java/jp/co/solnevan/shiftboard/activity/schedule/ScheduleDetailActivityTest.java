/*
 * Drives the shift tab, the schedule detail screen and the calendar settings screen end to end
 * under Robolectric, against a server process shared by the class. The test first puts one
 * calendar and one event from 13:00 to 14:00 today into the device calendar provider. It then logs
 * in and stores one shift from 18:00 to 22:00 in the local database. The tab must list the shift,
 * and after the consent dialog also the event. The intent captured for the event is built into the
 * detail screen, and the settings screen then syncs the shift into the device calendar and sets
 * the first weekday.
 */
package jp.co.solnevan.shiftboard.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Date;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.setting.CalendarSettingActivity;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.util.ShiftType;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.DeviceCalendar;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/**
 * With the user's consent the shift tab shows the device calendar's events and opens one;
 * the calendar settings write the shifts into the device calendar and set the first weekday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class ScheduleDetailActivityTest {
    /**
     * One server process serves every test in the class; ShiftUser.login and SERVER.control both
     * talk to it.
     */
    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    @Test
    public void deviceEventsShowAndShiftsAreWrittenToTheDeviceCalendar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both calendar permissions are granted up front so the device calendar can be read for
        // the tab and written by the sync step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        DeviceCalendar device = DeviceCalendar.install();
        ContentValues cal = new ContentValues();
        cal.put("name", "me@gmail.com");
        cal.put("visible", 1);
        // The provider returns the new row's URI, whose last path segment is the calendar id; it
        // is kept to check later that the synced shift lands in this same calendar.
        long calId = Long.parseLong(device.insert(CalendarContract.Calendars.CONTENT_URI, cal).getLastPathSegment());
        ShiftCalendar today = new ShiftCalendar();
        // Midnight today, so the offsets below give fixed clock hours: 13 * 3600_000 ms after it
        // is 13:00, the start the detail screen must show.
        today.clearTime();
        ContentValues event = new ContentValues();
        event.put("calendar_id", calId);
        event.put("title", "歯医者");
        event.put("dtstart", today.getTimeInMillis() + 13 * 3600_000L);
        event.put("dtend", today.getTimeInMillis() + 14 * 3600_000L);
        event.put("allDay", 0);
        event.put("eventLocation", "駅前歯科");
        event.put("description", "定期検診");
        device.insert(CalendarContract.Events.CONTENT_URI, event);

        ShiftUser.login(SERVER, app);
        ShiftData shift = new ShiftData();
        shift.status = ShiftType.NORMAL.getCode();
        shift.shiftName = "ホール";
        shift.shopName = "駅前店";
        // The shift runs 18:00 to 22:00, apart from the event's hours, and its start and end are
        // later compared with the synced row's dtstart and dtend.
        shift.startTime = new Date(today.getTimeInMillis() + 18 * 3600_000L);
        shift.endTime = new Date(today.getTimeInMillis() + 22 * 3600_000L);
        shift.addKind = "3";
        shift.createTimeLong = System.currentTimeMillis();
        new ShiftDataDao(app).insertEntity(shift);

        // Built from the intent the shift tab button would create; setup() runs create, start and
        // resume.
        MyShiftTopActivity tab = Robolectric.buildActivity(MyShiftTopActivity.class,
                new TabDto(R.id.btn_tab_shift).createTopIntent(app)).setup().get();
        View dayList = tab.findViewById(R.id.activity_my_shift_calendarlistview);
        // Waits, with a limit of 60 passed to Ui.settleUntil, for the locally stored shift to
        // appear in the day list before the device events are turned on.
        assertTrue(Ui.settleUntil(() -> Ui.text(dayList).contains("ホール"), 60));
        // The switch to show the device's events asks for consent; the consent is recorded on the server.
        tab.findViewById(R.id.activity_calendar_setting_disp_calender_toggle).performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("consent dialog", consent);
        // Item 1 of the consent dialog is the agreeing choice; after it the event title must
        // appear in the list and the server's agreement list must hold the recorded code.
        shadowOf(consent).clickOnItem(1);
        assertTrue(Ui.text(dayList), Ui.settleUntil(() -> Ui.text(dayList).contains("歯医者"), 20));
        assertTrue(SERVER.control("account/agreements").contains("sbd-ts-4003"));

        // Tapping the event opens its detail.
        clickText(dayList, "歯医者");
        // Other screens may have been started before the detail one, so started intents are
        // drained until one names ScheduleDetailActivity; null means none did.
        Intent open = shadowOf(tab).getNextStartedActivity();
        while (open != null && !ScheduleDetailActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(tab).getNextStartedActivity();
        }
        assertNotNull("schedule detail opened", open);
        // Robolectric records started intents without launching them, so the detail screen is
        // built by hand from the captured one.
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup().get();
        assertEquals("歯医者", text(detail, R.id.schedule_detail_schedule_name_text));
        assertEquals("駅前歯科", text(detail, R.id.schedule_detail_schedule_place_text));
        assertEquals("定期検診", text(detail, R.id.schedule_detail_schedule_memo_text));
        String when = text(detail, R.id.schedule_detail_datetime_text);
        // Only the clock parts are checked, so the date format around them does not matter.
        assertTrue(when, when.contains("13:00") && when.contains("14:00"));

        // The calendar settings write the stored shifts into the device calendar.
        CalendarSettingActivity settings = Robolectric.buildActivity(CalendarSettingActivity.class,
                new Intent(app, CalendarSettingActivity.class)).setup().get();
        // Turning sync on writes the stored shift; rows written by the app are found by their
        // customAppPackage, and exactly one must appear for the single shift.
        settings.findViewById(R.id.activity_calendar_setting_sync_calendar_toggle).performClick();
        assertTrue(Ui.settleUntil(() -> count(device, "customAppPackage = 'jp.co.solnevan.shiftboard'") == 1, 20));
        try (Cursor c = device.query(CalendarContract.Events.CONTENT_URI, new String[]{"dtstart", "dtend", "eventLocation", "calendar_id"},
                "customAppPackage = 'jp.co.solnevan.shiftboard'", null, null)) {
            // The wait above proved a row exists, so the first row is the synced shift; the column
            // indexes follow the projection's order.
            c.moveToFirst();
            assertEquals(shift.startTime.getTime(), c.getLong(0));
            assertEquals(shift.endTime.getTime(), c.getLong(1));
            // The shop name becomes the event location, and the event goes into the calendar
            // inserted at the start.
            assertEquals("駅前店", c.getString(2));
            assertEquals(calId, c.getLong(3));
        }
        // The first weekday option: Monday.
        settings.findViewById(R.id.activity_calendar_setting_first_week_layout).performClick();
        // Item 1 of the first-weekday list is Monday; the screen must then show its label, and the
        // preference holds 0 for that choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.dialog_calendar_setting_first_week_monday),
                text(settings, R.id.activity_calendar_setting_first_week_text));
        assertEquals(0, new AppPreferences(app).calendarFirstWeek);
    }

    /**
     * Counts events matching a raw selection string; try-with-resources closes the cursor.
     */
    private static int count(DeviceCalendar device, String where) {
        try (Cursor c = device.query(CalendarContract.Events.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads the text of a view that must be a TextView; an id that is not found throws
     * NullPointerException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals s. On a match it walks up through the
     * parents and clicks the first one that is either a list row, through performItemClick with
     * its position and id, or has a click listener. It returns true once a click happened.
     * Otherwise the children of a ViewGroup are tried in order, and false comes back when none
     * match.
     */
    private static boolean clickText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            // The walk stops when a parent is not a View, as at the view root.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                // A list row is clicked through its AdapterView so that the list's item click
                // listener fires, which performClick on the row would not do.
                if (p.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                    int pos = list.getPositionForView(p);
                    return list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                }
                // The first clickable ancestor wins; if none is found, this match yields false and
                // the search goes on among the siblings.
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }
}
