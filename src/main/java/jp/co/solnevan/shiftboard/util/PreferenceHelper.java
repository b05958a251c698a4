/*
 * Wraps reads and writes of typed values, and of JSON-encoded lists, in the private
 * SharedPreferences file "shiftboard_preference", plus counters that drive the review and salary
 * prompts. Single-value writes use apply, so they are queued asynchronously, while the full reset
 * clears the file with a synchronous commit. clearAll and resetPreferencesAndRefreshWidget both go
 * through resetAllPreferences, which wipes this file and AppPreferences and then re-seeds
 * defaults. clearAll also carries a few flags and the name deduction state across the wipe, and
 * both refresh the home screen widget afterwards.
 */
package jp.co.solnevan.shiftboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.solnevan.shiftboard.ShiftboardApplication;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.view.widget.ShiftboardWidget;

import app.util.InstallId;

import org.json.JSONArray;

public final class PreferenceHelper {

    /**
     * レビューアプリ開始のカウンターをインクリメント
     */
    public static void incrementReviewAppCount(final Context context) {
        int current = PreferenceHelper.getIntPreference(context, "KEY_COUNT_REVIEW_APP");
        PreferenceHelper.putIntPreference(context, "KEY_COUNT_REVIEW_APP", current + 1);
    }

    public static void incrementSalaryCalcCount(final Context context) {
        int current1 = PreferenceHelper.getIntPreference(context, "KEY_COUNT_SHOW_SALARY_CALC");
        // Wraps the counter: a stored value above 40 restarts at 1 before the increment, so 40
        // becomes 41 and 41 becomes 2.
        int current2 = current1 > 40 ? 1 : current1;
        PreferenceHelper.putIntPreference(context, "KEY_COUNT_SHOW_SALARY_CALC", current2 + 1);
    }

    public static boolean hasPreference(final Context context, final String key) {
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static int getIntPreference(final Context context, final String key) {
        // A missing key, or an empty key, reads as 0; getStringPreference below reads it as null
        // instead.
        return getIntWithDefault(context, key, 0);
    }

    public static String getStringPreference(final Context context, final String key) {
        return getStringWithDefault(context, key, null);
    }

    public static long getLongPreference(final Context context, final String key) {
        return getLongWithDefault(context, key, 0);
    }

    public static boolean getBooleanPreference(final Context context, final String key) {
        return getBooleanWithDefault(context, key, false);
    }

    /**
     * The return value reflects only the commit that clears the file; the later writes are queued
     * with apply and are not checked.
     */
    private static boolean resetAllPreferences(final Context context) {
        //Clear cached account
        ((ShiftboardApplication)context.getApplicationContext()).cachedAccount = null;

        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        // commit is used here so the clear has finished before the re-seeding edits below start.
        boolean result = pref.edit().clear().commit();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_FIRST_TIMES_VIEW_SHIFT_MONTHLY_FLAG", true);
        editor.apply();

        AppPreferences prefs = new AppPreferences(context);
        prefs.clearAll();

        final GregorianCalendar timeNow = new ShiftCalendar();
        // A new AppPreferences is created after clearAll, and only firstLaunchTime is set on it
        // before saving, so the first launch time restarts at the moment of the reset.
        prefs = new AppPreferences(context);
        prefs.firstLaunchTime = timeNow.getTimeInMillis();
        prefs.saveAll();

        // 支給日を表示する
        putBooleanPreference(context, "KEY_SHOW_PAYDAY", true);
        // 自動同期フラグはリセットされてもON
        putBooleanPreference(context, "KEY_ENABLE_SYNIC", true);

        return result;
    }

    /**
     * 設定をクリアするが一部のフラグは残す
     */
    public static boolean clearAll(final Context context) {
        final AppPreferences prefs = new AppPreferences(context);

        // These values are read before the wipe, because resetAllPreferences erases them, and are
        // written back afterwards.
        boolean SHIFT_ADD_TOOLTIP_DISPLAYED = PreferenceHelper.getBooleanWithDefault(context, "SHIFT_ADD_TOOLTIP_DISPLAYED", false);
        boolean IS_DEDUCTION_DIALOG_DISPLAYED = PreferenceHelper.getBooleanWithDefault(context, "DEDUCTION_DIALOG_DISPLAYED", false);
        // nameDeductionState lives in AppPreferences, not in this file, so it is restored through
        // a fresh AppPreferences instance below.
        int nameDeductionState = prefs.nameDeductionState;
        boolean adjustLogCreated = PreferenceHelper.getBooleanPreference(context, "ADJUST_LOG_CREATE_FIRST_SHIFT");

        boolean result = resetAllPreferences(context);

        final AppPreferences prefs1 = new AppPreferences(context);
        prefs1.nameDeductionState = nameDeductionState;
        prefs1.saveAll();

        PreferenceHelper.putBooleanPreference(context, "SHIFT_ADD_TOOLTIP_DISPLAYED", SHIFT_ADD_TOOLTIP_DISPLAYED);
        PreferenceHelper.putBooleanPreference(context, "DEDUCTION_DIALOG_DISPLAYED", IS_DEDUCTION_DIALOG_DISPLAYED);
        PreferenceHelper.putBooleanPreference(context, "ADJUST_LOG_CREATE_FIRST_SHIFT", adjustLogCreated);
        ShiftboardWidget.sendUpdateBroadcast(context.getApplicationContext());
        return result;
    }

    public static boolean resetPreferencesAndRefreshWidget(final Context context) {
        boolean result = resetAllPreferences(context);
        ShiftboardWidget.sendUpdateBroadcast(context.getApplicationContext());
        return result;
    }

    public static void removePreference(final Context context, String key) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void removePreferences(final Context context, String... keys) {
        // All non-empty keys are removed in one editor and applied together; a null context or an
        // empty key list does nothing.
        if(context == null || keys == null || keys.length == 0) return;

        final SharedPreferences.Editor editor = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE).edit();

        for(String key : keys) {
            if(!TextUtils.isEmpty(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static boolean isPreferenceEqual(final Context context, final String key, final String value) {
        // Returns false when the key is absent or the value is null, so a stored null and a
        // missing key never count as equal.
        if (!hasPreference(context, key) || value == null) return false;

        String preferenceValue = getStringPreference(context, key);
        return value.equals(preferenceValue);
    }

    /**
     * Decodes a string stored by putPreferenceList as a JSON array. Elements come back as the
     * org.json types the parser produces. A missing key or an exception yields an empty list, and
     * the exception is reported to Crashlytics.
     */
    public static List<Object> getPreferenceList(Context context, String key) {
        List<Object> result = new ArrayList<>();
        try {
            SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
            String jsonArrayStr = pref.getString(key, null);
            if (jsonArrayStr != null) {
                JSONArray array = new JSONArray(jsonArrayStr);

                for (int i = 0; i < array.length(); i++) {
                    result.add(array.get(i));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    public static boolean getBooleanWithDefault(final Context context, final String key, boolean defaultValue) {
        // An empty key returns false and ignores defaultValue, unlike the int and long readers,
        // which return the default.
        if (TextUtils.isEmpty(key)) return false;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static int getIntWithDefault(final Context context, final String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) return defaultValue;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static long getLongWithDefault(final Context context, final String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) return defaultValue;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    public static String getStringWithDefault(final Context context, final String key, final String defaultValue) {
        // An empty key returns null and ignores defaultValue.
        if (TextUtils.isEmpty(key)) return null;
        final SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public static String getInstallId(final Context context) {
        return InstallId.getInstallId(context);
    }

    public static boolean hasStoredKey(final Context context, final String key) {
        final SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * レビューアプリのオプション設定をみる
     */
    public static boolean consumeReviewAppRequest(Context context) {
        // Fires only while KEY_IS_NEED_REVIEW_APP is false and the counter has reached 28. The
        // counter is reset to 0 at that point, so one true result consumes the request and
        // incrementReviewAppCount has to count up again.
        if(!getBooleanPreference(context, "KEY_IS_NEED_REVIEW_APP")) {
            if(getIntPreference(context, "KEY_COUNT_REVIEW_APP") >= 28) {
                putIntPreference(context, "KEY_COUNT_REVIEW_APP", 0);
                return true;
            }
        }
        return false;
    }


    /**
     * Each element is put into a JSONArray and saved as its string form. A true result means the
     * write was queued, not that it has reached disk; any exception, such as a null list, is
     * reported and returns false.
     */
    public static boolean putPreferenceList(final Context context, final String key, final List<Object> list) {
        try {
            final JSONArray array = new JSONArray();
            for (Object o : list) {
                array.put(o);
            }

            final SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, array.toString());
            editor.apply();
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    public static void putBooleanPreference(final Context context, final String key, final boolean value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putIntPreference(final Context context, final String key, final int value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPreference(final Context context, final String key, final long value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPreference(final Context context, final String key, final String value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pref = context.getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // An empty value removes the key rather than storing "", so getStringPreference afterwards
        // returns null.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
