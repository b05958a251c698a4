package jp.co.solnevan.shiftboard.activity.shift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.grouplist.GroupListSelectActivity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.view.TimePicker;
import jp.co.solnevan.shiftboard.view.picker.SBTextPicker;
import jp.co.solnevan.shiftboard.view.picker.TimeChangePickerDialog;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the shift tests do on the screens as a person does: wait for the app, pick times, sync. */
public final class ShiftScreens {
    private ShiftScreens() {
    }

    /** Lets the app's background work and the server's answers come in (up to timeoutMs). */
    public static void settle(long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public static void settle() {
        settle(1500, () -> false);
    }

    /** A tap as a person makes it: only on a shown, enabled view. */
    public static void tap(View v) {
        shadowOf(v).checkedPerformClick();
        settle();
    }

    /**
     * Taps a time cell and sets the picker that opens as a person scrolls it: the day wheel to the
     * row labelled with the month and day (near the day it opens on), the hour and minute wheels
     * to the time; then its set button.
     */
    public static void pickTime(Fragment host, View cell, int month, int dayOfMonth, int hour, int minute) {
        tap(cell);
        settle(2000, () -> picker(host) != null);
        View v = picker(host).getView();
        SBTextPicker day = v.findViewById(R.id.dialog_text_picker_picker);
        String label = month + "月" + dayOfMonth + "日";
        for (int i = Math.max(0, day.getValue() - 3); i <= Math.min(day.getMaxValue(), day.getValue() + 3); i++) {
            if (day.getDisplayedValues()[i].startsWith(label)) {
                day.setValue(i);
                break;
            }
        }
        Assert.assertTrue(label, day.getDisplayedValues()[day.getValue()].startsWith(label));
        TimePicker time = v.findViewById(R.id.time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        tap(v.findViewById(R.id.bt_set));
    }

    /** The time picker a form shows, in its own fragment manager or its activity's. */
    private static DialogFragment picker(Fragment host) {
        String tag = TimeChangePickerDialog.class.getCanonicalName();
        Fragment f = host.getChildFragmentManager().findFragmentByTag(tag);
        if (f == null) f = host.getParentFragmentManager().findFragmentByTag(tag);
        return (DialogFragment) f;
    }

    /**
     * The store picker the screen starts (GroupListSelectActivity, as startActivityForResult sent
     * it): waits for its list, taps the row named shopNm and hands its result back to the screen.
     */
    public static void pickStore(Activity screen, String shopNm) {
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                GroupListSelectActivity.class, sent.intent).setup();
        ListView list = c.get().findViewById(R.id.lst_content);
        settle(10000, () -> indexOf(list, shopNm) >= 0);
        int at = indexOf(list, shopNm);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        shadowOf(screen).receiveResult(sent.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        settle();
    }

    private static int indexOf(ListView list, String shopNm) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof GroupDto
                    && shopNm.equals(((GroupDto) o).shopNm)) return i;
        }
        return -1;
    }

    /** Presses the positive button of the dialog on screen, if one is showing. */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** The shift tab's way into a shift: ActivityUtil.startShiftDetail with the stored row. */
    public static ShiftDetailActivity openDetail(Context app, ShiftData shift) {
        Intent intent = new Intent(app, ShiftDetailActivity.class)
                .putExtra(ShiftData.class.getCanonicalName(), shift)
                .putExtra("shiftboard.KEY_NEW_SHIFT_DETAIL", 1000);
        ShiftDetailActivity screen = Robolectric.buildActivity(ShiftDetailActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /** On a confirmed store shift's screen, taps a line of the adjustment menu; returns what it starts. */
    public static ShadowActivity.IntentForResult adjust(ShiftDetailActivity detail, int line) {
        Fragment confirm = detail.getSupportFragmentManager().findFragmentById(R.id.activity_shift_detail_container);
        tap(confirm.getView().findViewById(R.id.shift_confirm_action));
        DialogFragment menu = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("AdjustmentDialogFragment");
        ListView lines = ((AlertDialog) menu.getDialog()).getListView();
        lines.performItemClick(lines.getAdapter().getView(line, null, lines), line, line);
        settle();
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /** Runs the app's sync screen as the shift tab starts it, until it finishes; it must succeed. */
    public static Activity sync(Context app) {
        ActivityController<SynchronizeShiftActivity> c =
                Robolectric.buildActivity(SynchronizeShiftActivity.class, new Intent(app, SynchronizeShiftActivity.class)).setup();
        settle(60000, () -> c.get().isFinishing());
        Assert.assertEquals("sync", Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        return c.get();
    }

    /**
     * Lets the work the app started finish before a test ends (a detail screen syncs before it
     * loads): a device keeps running it, while a test that ends drops its answers.
     */
    public static void quiet() {
        long[] since = {System.currentTimeMillis()};
        settle(30000, () -> {
            if (!ApiRequests.isIdle()) since[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }
}
