package jp.co.solnevan.shiftboard.activity.salary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.setting.PrivateSettingActivity;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import testsupport.ShiftUser;
import testsupport.StandInServerProcess;

/**
 * A logged-in user (ShiftUser) with stores and shifts put in through the server's own API paths
 * (group/groupSalary, schedule/add); and the salary tab started as the tab bar starts it.
 */
public final class SalaryFixture {
    public final String userId;
    private final ShiftUser user;

    private SalaryFixture(ShiftUser user) {
        this.userId = user.userId;
        this.user = user;
    }

    /** A new logged-in user (ShiftUser) in a process as new. */
    public static SalaryFixture login(StandInServerProcess server) throws Exception {
        freshProcess();
        return new SalaryFixture(ShiftUser.login(server, RuntimeEnvironment.getApplication()));
    }

    /**
     * The process-wide state the salary screens keep, as a new process has it: tests share one JVM,
     * and a test that ends mid-sync or with cached sums would leave them to the next.
     */
    private static void freshProcess() throws Exception {
        jp.co.solnevan.shiftboard.ShiftboardApplication.setSalaryTotal(null);
        jp.co.solnevan.shiftboard.ShiftboardApplication.setSalaryActual(null);
        jp.co.solnevan.shiftboard.ShiftboardApplication.setGoalList(null);
        jp.co.solnevan.shiftboard.ShiftboardApplication.setGroups(null);
        jp.co.solnevan.shiftboard.view.TabHost.resetLocalData();
        java.lang.reflect.Field syncs = jp.co.solnevan.shiftboard.request.ShiftSyncManager.class.getDeclaredField("RUNNING_SYNCS");
        syncs.setAccessible(true);
        ((List<?>) syncs.get(null)).clear();
    }

    /** A store of one's own with its wage terms (salaryInfo JSON fields as key/value pairs). */
    public String addStore(String shopNm, String... salaryInfo) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("groupNm", shopNm);
        info.addProperty("shopNm", shopNm);
        info.addProperty("locationType", "01");
        info.addProperty("locationCd", "tokyo_13104");
        info.addProperty("bizcndCd", "001");
        info.addProperty("sftGroupColorKbn", "1");
        JsonObject sal = new JsonObject();
        for (int i = 0; i + 1 < salaryInfo.length; i += 2) sal.addProperty(salaryInfo[i], salaryInfo[i + 1]);
        return call("group/groupSalary/", "groupInfo", info.toString(), "salaryInfo", sal.toString())
                .get("groupId").getAsString();
    }

    /** One shift at a store; times as yyyy-MM-dd'T'HH:mm:ss. */
    public void addShift(String groupId, String startDt, String endDt, int breakMinutes) throws Exception {
        JsonObject s = new JsonObject();
        s.addProperty("sftNm", "");
        s.addProperty("startDt", startDt);
        s.addProperty("endDt", endDt);
        s.addProperty("groupId", groupId);
        s.addProperty("breakTime", String.valueOf(breakMinutes));
        s.addProperty("sftAddKind", "0");
        s.addProperty("sftCreatDtLong", String.valueOf(System.nanoTime()));
        call("schedule/add/", "sftScheduleList", s.toString());
    }

    /** An API path with this user's session, as the app sends it. */
    public JsonObject call(String path, String... kv) throws Exception {
        return JsonParser.parseString(user.api(path, kv).toString()).getAsJsonObject();
    }

    /**
     * The salary tab as a user enters it: 給与 tapped on another tab's screen (settings), then the
     * tab's shells and the screen they open, with no pause or resume between.
     */
    public static SalaryCalculatorActivity openSalaryTab() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(PrivateSettingActivity.class, new Intent(c, PrivateSettingActivity.class)
                .putExtra(TabDto.class.getCanonicalName(), new TabDto(R.id.btn_tab_setting))).setup().get();
        screen.findViewById(R.id.btn_tab_salary).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (!SalaryCalculatorActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = shadowOf(screen).getNextStartedActivity();
        }
        SalaryCalculatorActivity a = Robolectric.buildActivity(SalaryCalculatorActivity.class, next).setup().get();
        settleUntil(a::isDataLoaded, 10);
        settle(a);
        return a;
    }

    /**
     * Lets the app's requests (on their own threads), broadcasts and animations run out: until no
     * request the app keeps count of (ApiRequests) has been running for a few turns of the loop.
     */
    public static void settle() {
        int[] quiet = {0};
        settleUntil(() -> (quiet[0] = ApiRequests.isIdle() ? quiet[0] + 1 : 0) >= 5, 8);
    }

    /** As settle, drawing the screen's frames meanwhile (a pager's scroll moves on as it is drawn). */
    public static void settle(Activity shown) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 2000, android.graphics.Bitmap.Config.ARGB_8888));
        int[] quiet = {0};
        settleUntil(() -> {
            shown.getWindow().getDecorView().draw(canvas);
            return (quiet[0] = ApiRequests.isIdle() ? quiet[0] + 1 : 0) >= 5;
        }, 8);
    }

    /** As settle, until the condition holds (at most the given real seconds); true if it held. */
    public static boolean settleUntil(java.util.function.BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The graph page the salary screen shows now (its header, store rows and footer). */
    public static View currentPage(SalaryCalculatorActivity a) {
        return ((jp.co.solnevan.shiftboard.activity.salary.swipe.SalaryGraphPagerFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fr_salary_monthly)).getCurrentPageFragment().getView();
    }

    /** The amount a store's row on a page shows, digits only; null when the store has no row. */
    public static String rowAmount(View page, String shopNm) {
        View row = row(page, shopNm);
        return row == null ? null : digits(row.findViewById(R.id.adapter_group_item_salary_notset_text));
    }

    /** A store's row on a page. */
    public static View row(View page, String shopNm) {
        android.widget.ListView list = page.findViewById(R.id.lst_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.adapter_group_item_salary_calc_shop_nm_text);
            if (name != null && shopNm.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    public static String digits(View page, int id) {
        return digits((TextView) page.findViewById(id));
    }

    /** Sets the number pickers of a goal/amount picker dialog (SBSalaryGoalPicker) to a value. */
    public static void pick(androidx.fragment.app.DialogFragment picker, long value) {
        int[] ids = {R.id.dialog_number_picker_column_1, R.id.dialog_number_picker_column_2, R.id.dialog_number_picker_column_3,
                R.id.dialog_number_picker_column_4, R.id.dialog_number_picker_column_5, R.id.dialog_number_picker_column_6,
                R.id.dialog_number_picker_column_7, R.id.dialog_number_picker_column_8, R.id.dialog_number_picker_column_9,
                R.id.dialog_number_picker_column_10};
        for (int id : ids) {
            ((android.widget.NumberPicker) picker.getDialog().findViewById(id)).setValue((int) (value % 10));
            value /= 10;
        }
    }

    public static String digits(View t) {
        return ((TextView) t).getText().toString().replaceAll("[^0-9]", "");
    }
}
