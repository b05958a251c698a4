/*
 * Static Android helpers with no instance state: connectivity and login checks, Parcel and Bundle
 * round-tripping, the stored list of member group ids, guarded dialog show and dismiss, local
 * finish broadcasts, LINE intents, bitmap and geometry math, and password checks. The group id
 * list in AppPreferences is the state shared across calls: refreshGroupSettings clears it and then
 * rebuilds it by calling updateGroupIdList for each group. The Parcel helpers work in pairs, and a
 * writer and its reader must be called in the same order. Null inputs and swallowed exceptions are
 * reported to Crashlytics instead of being thrown.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.InputMaxLength;
import jp.co.solnevan.shiftboard.PasswordLength;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.common.TabDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.settings.AppPreferences;

import app.util.StringUtils;

public class AppUtils {
    private static final java.lang.Class<?> selfClass = AppUtils.class;

    public static boolean isNetworkReady(Context context) {
        // Delegates to the same login check that isRegistered uses; no connectivity state is read
        // here.
        return DialogHelper.isLoggedIn(context);
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            // Mobile is checked before Wi-Fi, and either one in CONNECTED state is enough. Any
            // exception, such as a missing system service, is recorded and falls through to false.
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mNetworkInfoMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNetworkInfoMobile != null && mNetworkInfoMobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            final NetworkInfo mNetworkInfoWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfoWifi != null && mNetworkInfoWifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static boolean isStartGuideDone(Context context) {
        // Any one of three conditions counts as done: logged in, the tutorial preference equal to
        // 1, or the start preference equal to 4.
        if (DialogHelper.isLoggedIn(context)) {
            return true;
        } else {
            int tutorialPref = PreferenceHelper.getIntPreference(context, "KEY_TUTORIAL_SHOW");
            if (tutorialPref == 1) {
                return true;
            }

            int startFirstPref = PreferenceHelper.getIntPreference(context, "KEY_START_FIRST");
            if (startFirstPref == 4) {
                return true;
            }
        }
        return false;
    }

    public static boolean readBoolean(Parcel in) {
        // Pairs with writeBoolean, which writes 1 for true and 0 for false; any other byte reads
        // as false.
        return in.readByte() == 1;
    }

    /**
     * Reads one Parcelable written by writeParcelableFromBundle and stores it under the class's
     * canonical name, the same key the writer reads from. A null bundle is replaced by a new one.
     * A null value leaves the key absent, so the caller always gets a bundle back.
     */
    public static <T extends Parcelable> Bundle readParcelableIntoBundle(Parcel in, Bundle bundle, Class<T> classOfT) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        T t = in.readParcelable(classOfT.getClassLoader());
        if (t != null) {
            bundle.putParcelable(classOfT.getCanonicalName(), t);
        }
        return bundle;
    }

    public static void refreshGroupSettings(Context context, List<GroupDto> groups) {
        // 所属グループIDリストをリセット
        new AppPreferences(context).clearMemberGroupIdList().saveAll();
        if (groups.isEmpty()) {
            return;
        }

        for (GroupDto group : groups) {
            // Groups with the placeholder id or quitFlg "1" are skipped, so they stay out of the
            // freshly cleared list.
            if (isValidGroup(group)) {
                // 所属グループ
                updateGroupIdList(context, group.groupId, group.memNum);
            }
        }
    }

    public static void openLineImage(Activity activity, String imgPath) {
        String schemeName = "line";
        String authorityName = "msg";
        String pathName = "/image";
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(schemeName);
        builder.authority(authorityName);
        builder.path(pathName);
        // appendEncodedPath adds imgPath without encoding, so the caller must pass an
        // already-encoded path.
        builder.appendEncodedPath(imgPath);
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (AppUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        } else {
            // Shown when no installed activity can handle the line URI.
            DialogHelper2.showDialogWithMessageId(activity, R.string.dialog_invite_msg_error_line_title, R.string.dialog_invite_msg_error_line_msg);
        }
    }

    public static void updateGroupIdList(Context context, String groupId, String memNum) {
        AppPreferences preferences = new AppPreferences(context);
        String memberGroupIdList = preferences.memberGroupIdList;
        // Nothing changes when memNum is blank or non-numeric or groupId is blank. The list is
        // saved only when it actually changes.
        if (StringUtils.isBlank(memNum) || !StringUtils.isNumeric(memNum)) {
            return;
        } else if (StringUtils.isBlank(groupId)) {
            return;
        } else {
            // Groups with one member or fewer are removed from the list, and groups with two or
            // more are added; for example, memNum "1" removes the id and "3" adds it.
            int cell = Integer.parseInt(memNum);
            // 所属メンバ数が１以下
            if (cell <= 1) {
                // リストから除外
                if (StringUtils.isNotBlank(memberGroupIdList)) {
                    // Only whole ids are removed and the rest are joined again. For example,
                    // removing "b" from "a,b,c" gives "a,c".
                    List<String> ids = new ArrayList<>(Arrays.asList(memberGroupIdList.split(",")));
                    if (ids.removeAll(Collections.singleton(groupId))) {
                        // joinStrings returns null for an empty list, so the empty case is stored
                        // as "" instead.
                        preferences.memberGroupIdList = ids.isEmpty() ? "" : joinStrings(ids, ",");
                        preferences.saveAll();
                    }
                }
            } else {
                // 所属メンバ数が２以上
                if (StringUtils.isNotBlank(memberGroupIdList)) {
                    // 未登録ならリストの先頭に追加
                    if (!Arrays.asList(memberGroupIdList.split(",")).contains(groupId)) {
                        preferences.memberGroupIdList = groupId + "," + memberGroupIdList;
                        preferences.saveAll();
                    }
                } else {
                    // リストが空ならグループIDのみをセット
                    preferences.memberGroupIdList = groupId;
                    preferences.saveAll();
                }
            }
        }
    }

    public static void showDialogSafely(Activity activity, AlertDialog dialog, boolean cancel) {
        if (dialog == null) {
            FirebaseCrashlytics.getInstance().log("dialog is null");
            return;
        }

        // The dialog is shown only when the activity exists and is not finishing, the caller's
        // cancel flag is false, and the dialog is not already showing, which avoids a second show
        // call.
        if (activity != null && !activity.isFinishing() && !cancel) {
            if (dialog.isShowing()) {
                return;
            }
            dialog.show();
        }
    }

    public static <T extends Parcelable> void writeParcelableFromBundle(Parcel dest, int flags, Bundle bundle, Class<T> classOfT) {
        if (bundle == null) {
            FirebaseCrashlytics.getInstance().log("bundle is null");
            // A null is still written so the Parcel layout stays the same and
            // readParcelableIntoBundle reads null at this position.
            dest.writeParcelable(null, flags);
            return;
        }
        // The key is the canonical class name, which matches what readParcelableIntoBundle uses.
        T t = bundle.getParcelable(classOfT.getCanonicalName());
        dest.writeParcelable(t, flags);
    }

    public static void writeBoolean(Parcel dest, boolean b) {
        if (b) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * Puts the separator only between items: ["a","b"] with "," gives "a,b". An empty list returns
     * null, not "".
     */
    public static String joinStrings(List<String> strings, String separator) {
        StringBuilder builder = null;
        for (String string : strings) {
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.append(separator);
            }
            builder.append(string);
        }

        if (builder == null) {
            return null;
        }

        return builder.toString();
    }

    public static void appendTextWithPrefix(Context context, StringBuilder builder, String text, int prefixResId) {
        if (builder == null) {
            return;
        }

        if (StringUtils.isBlank(text)) {
            return;
        }

        // Each appended block begins on a new line unless the builder is empty.
        if (builder.length() > 0) {
            builder.append("\n");
        }
        if (prefixResId != 0) {
            String prefix = context.getString(prefixResId);
            builder.append(prefix);

            // The prefix is repeated after every newline inside text, so text "a\nb" with prefix
            // "P" appends "Pa\nPb". prefixResId 0 means no prefix at all.
            text = text.replace("\n", "\n" + prefix);
        }

        builder.append(text);
    }

    public static String getAppVersion() {
        return "5.17.0";
    }

    public static Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // The cache is copied into its own ARGB_8888 bitmap so the result stays usable after the
        // cache is disabled on the next line.
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static void computeRotatedPoint(Point point, boolean swapAxis, int startXPos, int startYPos, int x, int y, int landscapeWidth) {
        if (swapAxis) {
            // With swapped axes the offset point is rotated into landscape: landscapeWidth 100,
            // start (10,20) and offset (5,7) give x = 100 - (20 + 5) = 75 and y = 10 + 7 = 17.
            // Otherwise the offset is added to the start position.
            point.x = landscapeWidth - (startYPos + x);
            point.y = startXPos + y;
        } else {
            point.x = startXPos + x;
            point.y = startYPos + y;
        }
    }

    public static boolean hasCalendarPermission(Activity activity) {
        boolean requestReadCalender = PreferenceHelper.getBooleanPreference(activity, "KEY_READ_CALENDAR");
        boolean requestDisplayCalender = PreferenceHelper.getBooleanPreference(activity, "KEY_DISP_CALENDAR");
        // Both stored flags must be set and READ_CALENDAR must be granted; any one missing gives
        // false.
        boolean requiredMet = requestReadCalender && requestDisplayCalender;
        boolean existReadPermission = DialogHelper.hasPermission(activity, android.Manifest.permission.READ_CALENDAR);
        return existReadPermission && requiredMet;
    }


    public static List<Integer> validatePassword(String password) {
        // 未入力
        if (TextUtils.isEmpty(password)) {
            // Returns early, so an empty password gets only this one code and no length or
            // strength check.
            return Collections.singletonList(102);
        }
        List<Integer> validations = new ArrayList<>();

        // 文字数が範囲外
        if (password.length() < PasswordLength.PASSWORD.getLength() || password.length() > InputMaxLength.PASSWORD.getMaxLength()) {
            validations.add(104);
        }

        int charTypeStringResId = DialogHelper.checkPasswordStrength(password);
        if (charTypeStringResId != 0) {
            validations.add(charTypeStringResId);
        }
        return validations;
    }

    public static boolean shouldShowPayday(Context context) {
        // Payday shows only when the login check passes and the stored preference is true.
        return isNetworkReady(context) && PreferenceHelper.getBooleanPreference(context, "KEY_SHOW_PAYDAY");
    }

    public static String formatDateYyyyMMdd(Calendar calendar) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    public static void scaleRect(Rect rect, Point swappedSize, Point containerSize,
                                 boolean horizontal) {
        // Scales are swapped size over container size: swapped (200,100) and container (100,100)
        // give widthScale 2 and heightScale 1. With horizontal true the scales cross axes, so left
        // and right use heightScale. Rect fields are ints, so each *= truncates; 3 times 1.5 gives
        // 4.
        float widthScale = (float) swappedSize.x / (float) containerSize.x;
        float heightScale = (float) swappedSize.y / (float) containerSize.y;
        if (horizontal) {
            rect.left *= heightScale;
            rect.right *= heightScale;
            rect.top *= widthScale;
            rect.bottom *= widthScale;
        } else {
            rect.left *= widthScale;
            rect.right *= widthScale;
            rect.top *= heightScale;
            rect.bottom *= heightScale;
        }
    }

    public static void dismissDialogSafely(Activity activity, AlertDialog dialog, boolean hasBeenCancelled) {
        if (dialog == null) {
            FirebaseCrashlytics.getInstance().log("dialog is null");
            return;
        }

        // A missing or finishing activity, or the caller's cancelled flag, skips the dismiss. An
        // exception from dismiss is recorded, not thrown.
        if (activity == null || activity.isFinishing() || hasBeenCancelled) {
            return;
        }

        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void sendFinishBroadcastWithTab(Activity activity) {
        Intent intent = activity.getIntent();
        // May be null when the launching intent carried no tab. It is forwarded under the same
        // canonical-name key.
        TabDto tab = intent.getParcelableExtra(TabDto.class.getCanonicalName());
        Intent finishIntent = new Intent();
        // Uses the same action as sendFinishBroadcast, and adds the sending activity's class and
        // tab. LocalBroadcastManager delivers only to receivers in this process.
        finishIntent.setAction("jp.co.solnevan.shiftboard.SB_ACTION_APP_FINISH");
        finishIntent.putExtra("SB_KEY_FINISH_SRC", activity.getClass());
        finishIntent.putExtra(TabDto.class.getCanonicalName(), tab);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(finishIntent);
    }

    /**
     * The home screen's header action button (it opens and closes the day drawer) goes to the
     * screen's own click handler.
     */
    public static <T extends Activity & View.OnClickListener> void setupMainScreen(T activity) {
        ViewHelper.setOnClickById(activity, R.id.activity_common_header_action_button, activity);
    }

    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("jp.co.solnevan.shiftboard.SB_ACTION_APP_FINISH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            FirebaseCrashlytics.getInstance().log("bitmap is null");
            return;
        }

        // An already-recycled bitmap is left alone, so calling this twice is harmless.
        if (bitmap.isRecycled()) {
            return;
        }

        bitmap.recycle();
    }

    public static Uri resourceIdToUri(int resourceId) {
        // Builds the same android.resource URI form as drawableIdToUri, with the numeric id as the
        // path.
        return Uri.parse("android.resource://jp.co.solnevan.shiftboard/" + resourceId);
    }

    /**
     * Euclid's algorithm by recursion: gcd(12, 8) gives 12 % 8 = 4, then gcd(8, 4) gives 8 % 4 =
     * 0, then gcd(4, 0) returns 4.
     */
    public static int gcd(int p, int q) {
        if (q == 0) {
            return p;
        }
        int r = p % q;
        return gcd(q, r);
    }

    public static <T> T firstOrNull(List<T> ts) {
        // A null or empty list returns null. lastOrNull and sizeOf handle null the same way, with
        // sizeOf giving 0.
        if (ts != null && ts.size() > 0) {
            return ts.get(0);
        }

        return null;
    }

    public static <T> T lastOrNull(List<T> ts) {
        if (ts != null && ts.size() > 0) {
            return ts.get(ts.size() - 1);
        }

        return null;
    }

    public static Uri drawableIdToUri(int resourceId) {
        return Uri.parse("android.resource://jp.co.solnevan.shiftboard/" + resourceId);
    }

    public static String getEncodedUserId(Context context) {
        String userId = PreferenceHelper.getStringPreference(context, "SFT_USER_ID");
        // A blank stored id gives "". Otherwise the id is encrypted with DialogHelper and returned
        // as a hex string.
        if (StringUtils.isBlank(userId)) {
            return "";
        }
        byte[] encryptBytes = DialogHelper.encryptBlowfish(userId);
        return DialogHelper.toHexString(encryptBytes);
    }

    public static int sizeOf(List<?> ts) {
        if (ts == null) {
            return 0;
        }

        return ts.size();
    }

    public static boolean isLineInstalled(Context context) {
        String schemeName = "line";
        String authorityName = "msg";
        String pathName = "/text";
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(schemeName);
        builder.authority(authorityName);
        builder.path(pathName);
        // A single-space segment is appended, which Uri.Builder encodes, so the URI has a concrete
        // text path. The result only tells whether some activity resolves this line intent.
        builder.appendPath(" ");
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (AppUtils.canResolveIntent(context, intent)) {
            return true;
        }
        return false;
    }

    public static boolean isTaskRoot(Activity activity) {
        return activity.isTaskRoot();
    }

    /**
     * True until the splash screen has routed once; it clears the flag and stores the time then.
     */
    public static boolean isFirstLaunch(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        // A set flag or a stored time of 0 counts as a first launch.
        return prefs.firstLaunchFlag || prefs.firstLaunchTime == 0;
    }

    /**
     * True when an account is registered on this device (user id and access token stored).
     */
    public static boolean isRegistered(Context context) {
        return DialogHelper.isLoggedIn(context);
    }

    public static boolean isValidGroup(GroupDto gr) {
        // Unlike hasGroupId, this also rejects groups whose quitFlg is "1".
        return gr != null && !"NOGROUPID".equals(gr.groupId) && !"1".equals(gr.quitFlg);
    }

    public static boolean hasGroupId(GroupDto gr) {
        return gr != null && !"NOGROUPID".equals(gr.groupId);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity can launch with an implicit intent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }
}
