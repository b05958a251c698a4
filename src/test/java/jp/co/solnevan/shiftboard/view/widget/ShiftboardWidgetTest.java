/*
 * Checks the home-screen widget end to end. Shifts are saved to the app's local store, the widget
 * is created from the provider info the manifest declares, and the views the provider builds are
 * read back from the shadow widget manager. A shift that starts within a day is shown with its
 * name and time, and a tap leads through StartFromWidgetActivity and the shift tab to that shift's
 * detail. A shift more than a day ahead leaves the widget showing that nothing is planned. The
 * shadow below passes provider-wide updates on to each placed widget.
 */
package jp.co.solnevan.shiftboard.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Date;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.MyShiftTopActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.StartFromWidgetActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.ShiftType;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;
import testsupport.Ui;

/** The home-screen widget shows the next shift within a day; its tap opens that shift. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShiftboardWidgetTest.HomeScreen.class)
public class ShiftboardWidgetTest {

    @ClassRule
    public static final StandInServerProcess SERVER = new StandInServerProcess();

    /** The host's part: the widget service hands the views a provider gives to each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * Expands an update sent to a provider into an update of each widget id placed for it, so
         * the widget created by placeWidget gets the views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The widget placed on the home screen as the manifest declares it; its view. */
    public static View placeWidget(Application app) throws Exception {
        // The receiver's meta-data points at the XML resource holding the widget's provider info.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, ShiftboardWidget.class), PackageManager.GET_META_DATA);
        XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips to the first start tag, the root element of the provider info.
        while (info.next() != XmlPullParser.START_TAG) { }
        assertEquals("appwidget-provider", info.getName());
        // Reads initialLayout from the android namespace; the result is 0 when the attribute is
        // missing.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget places a widget with that layout and has the provider update it; the view
        // returned is built from the views the provider sent.
        return home.getViewFor(home.createWidget(ShiftboardWidget.class, layout));
    }

    /** A tap on the widget's button: the activity it starts. */
    public static Intent tap(View widget) {
        widget.findViewById(R.id.widget_shift_create_newly_button).performClick();
        // Returns the first activity recorded as started after the tap.
        return Ui.started().get(0);
    }

    private static ShiftData shiftIn(Application app, int hours, String name) {
        // Seconds and milliseconds are zeroed so the start falls on a whole minute, as the widget
        // shows it.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Offsets from now by whole hours: with hours of 3 at 10:17, the shift runs from 13:17 to
        // 14:17.
        start.add(Calendar.HOUR_OF_DAY, hours);
        ShiftData shift = new ShiftData();
        shift.status = ShiftType.NORMAL.getCode();
        shift.shiftName = name;
        shift.startTime = start.getTime();
        // Every shift made here lasts one hour, 3,600,000 ms.
        shift.endTime = new Date(start.getTimeInMillis() + 3600_000L);
        shift.addKind = "3";
        shift.createTimeLong = System.currentTimeMillis();
        // Saved through the app's DAO before the widget is placed, so the widget's first update
        // can find it.
        new ShiftDataDao(app).insertEntity(shift);
        return shift;
    }

    @Test
    public void showsTheNextShiftAndItsTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        ShiftData next = shiftIn(app, 3, "早番");
        // A later shift within the same day, which must not be the one shown.
        shiftIn(app, 5, "遅番");

        View widget = placeWidget(app);
        Calendar at = Calendar.getInstance();
        at.setTime(next.startTime);
        // For a start of 13:05, the time text must end in " 13:05〜14:05".
        int h = at.get(Calendar.HOUR_OF_DAY);
        int m = at.get(Calendar.MINUTE);
        assertEquals("早番", ((TextView) widget.findViewById(R.id.widget_shift_title)).getText().toString());
        assertTrue(((TextView) widget.findViewById(R.id.widget_shift_time)).getText().toString()
                .endsWith(String.format(" %d:%02d〜%d:%02d", h, m, h + 1, m)));

        Intent tapped = tap(widget);
        assertEquals(StartFromWidgetActivity.class.getName(), tapped.getComponent().getClassName());
        // Follows the app's own chain: each started intent is built as the next activity.
        Robolectric.buildActivity(StartFromWidgetActivity.class, tapped).setup();
        Intent shiftTab = Ui.started().get(0);
        assertEquals(MyShiftTopActivity.class.getName(), shiftTab.getComponent().getClassName());
        Robolectric.buildActivity(MyShiftTopActivity.class, shiftTab).setup();
        // The detail screen is started later, so the helper waits until a started intent names
        // ShiftDetailActivity.
        Intent detail = Ui.untilStarted("the shift opens", i -> i.getComponent().getClassName().equals(ShiftDetailActivity.class.getName()));
        // The detail receives the shift as a parcelable under ShiftData's canonical name, and its
        // name must be the earlier shift's.
        assertEquals("早番", ((ShiftData) detail.getParcelableExtra(ShiftData.class.getCanonicalName())).shiftName);
    }

    @Test
    public void aShiftMoreThanADayAheadIsNotShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShiftUser.login(SERVER, app);
        // Starts 25 hours from now, one hour past the one-day window the widget shows.
        shiftIn(app, 25, "来週の早番");

        View widget = placeWidget(app);
        assertEquals("予定なし", ((TextView) widget.findViewById(R.id.widget_shift_time)).getText().toString());
        assertEquals("24時間以内のシフトはありません", ((TextView) widget.findViewById(R.id.widget_shift_title)).getText().toString());
    }
}
