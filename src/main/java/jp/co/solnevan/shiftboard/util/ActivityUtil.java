/*
 * Static helpers that build and launch Intents for in-app navigation: tab top screens, starts with
 * FLAG_ACTIVITY_CLEAR_TOP for a result, the shift detail screen, external URLs and relaunches
 * through SplashActivity. Every tab intent comes from a TabDto factory method keyed by a tab
 * button id, so TabDto decides where a tab goes while this class adds flags and extras. Tab
 * context passes between screens as a Parcelable TabDto extra stored under its canonical class
 * name. attachTabExtra adds it only for components in the app's own package, and never replaces
 * one that is already present.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.StringUtils;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.SplashActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.analytics.AdobeAnalyticsDto;
import jp.co.solnevan.shiftboard.dto.analytics.AdobeAnalyticsGetParameterDto;
import jp.co.solnevan.shiftboard.dto.common.TabDto;

/*
    アクティビティユーティリティ
 */
public final class ActivityUtil {

    /**
     * Delegates with no extras and request code -1. A negative request code makes
     * startActivityForResult act as a plain start, so no result comes back.
     */
    public static void startActivityOfClass(Activity activity, Class<?> clazz) {
        startActivityWithBundle(activity, null, clazz, -1);
    }

    public static void startJqTab(Context context) {
        context.startActivity(jqTabIntent(context));
    }

    public static void startMessageTab(Context context) {
        context.startActivity(messageTabIntent(context));
    }

    public static void startSalaryTab(Context context) {
        context.startActivity(salaryTabIntent(context));
    }

    public static void startSettingTab(Context context) {
        context.startActivity(settingTabIntent(context));
    }

    /**
     * Same target as shiftTabIntent, plus a fixed label string stored under an info extra key.
     */
    public static void startShiftTabWithInfo(Context context) {
        Intent mainIntent = shiftTabIntent(context);
        mainIntent.putExtra("SSPSB-1895_INFO", "SBActivityUtil : startActivityDirectShiftTabTop");
        context.startActivity(mainIntent);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top of the stack receive onNewIntent
     * instead of a new instance being created. No other flag is added here.
     */
    public static void startShiftTabNewTask(Context context) {
        Intent intent = shiftTabIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startTabActivity(Activity activity, @NonNull TabDto tabDto) {
        activity.startActivity(tabDto.createClearTopIntent(activity));
    }

    /**
     * createReturnIntent may give null. In that case nothing is started and the call is a no-op.
     */
    public static void startTabIfResolved(Activity activity, @NonNull TabDto tabDto) {
        Intent intent = tabDto.createReturnIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Does not start anything. It only copies the TabDto this activity was launched with into the
     * outgoing intent, so the caller must still start that intent.
     */
    public static void startActivityWithTabExtra(Activity activity, Intent intent, int requestCode) {
        // カレントのIntentからタブ情報を取得
        Parcelable tabDto = activity.getIntent().getParcelableExtra(TabDto.class.getCanonicalName());
        // The cast throws ClassCastException if another Parcelable type sits under that key. A
        // missing extra gives null, which attachTabExtra ignores.
        attachTabExtra((TabDto) tabDto, intent, requestCode);
    }

    public static void attachTabExtra(TabDto tabDto, Intent intent, int requestCode) {
        // アプリ内のActivityへの遷移時のみタブ情報をセット
        ComponentName componentName = intent.getComponent();
        // Only explicit intents whose component string contains the app's package qualify.
        // Implicit intents, such as ACTION_VIEW ones with a null component, get no tab extra.
        if (componentName != null && !StringUtils.isBlank(componentName.getClassName()) && componentName.toString().contains("jp.co.solnevan.shiftboard")) {
            // An existing tab extra is kept, so a caller can set a different tab before this runs.
            if (tabDto != null && !intent.hasExtra(TabDto.class.getCanonicalName())) {
                intent.putExtra(TabDto.class.getCanonicalName(), tabDto);
            }
        }
    }

    public static void startActivityClearTop(Activity activity, Intent intent) {
        startActivityForResultTop(activity, intent, -1);
    }

    public static void startActivityForResultTop(Activity activity, Intent intent, int requestCode) {
        // CLEAR_TOP finishes the activities above an existing instance of the target, so that
        // instance becomes the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null bundle leaves the intent without extras. Otherwise a new Bundle built from the
     * caller's bundle is merged in before CLEAR_TOP is added.
     */
    public static void startActivityWithBundle(Activity activity, Bundle bundle, Class<?> clazz, int reqCode) {
        Context context = activity;
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(new Bundle(bundle));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void startFragmentForResultTop(Fragment fragment, Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startShiftTopFinishAll(Context context) {
        // Uses the variant with TabDto.notified set. It starts from a plain Context, so the caller
        // is neither finished nor sent a result.
        Intent intent = shiftTabIntentForced(context);
        intent.putExtra("SSPSB-1895_INFO", "SBActivityUtil : startActivityForShiftTopWithFinishAll");
        context.startActivity(intent);
    }

    // 再起動フラグ付きでシフトタブを起動し、現在のActivityを終了する
    static void startTopWithAccountError(Activity activity) {
        // finish() runs after startActivity, so the current screen is removed only once the shift
        // tab launch has been issued.
        Intent mainIntent = shiftTabIntentForced(activity);
        mainIntent.putExtra("shiftboard.KEY_RESTART_APP", true);
        mainIntent.putExtra("SSPSB-1895_INFO", "SBActivityUtil : startActivityForTopWithAccountError");
        activity.startActivity(mainIntent);
        activity.finish();
    }

    public static void startJqTabActivity(Activity activity, @NonNull TabDto tabDto) {
        activity.startActivity(tabDto.createBottomIntent(activity));
    }

    public static void startMessageTabActivity(Activity activity, @NonNull TabDto tabDto) {
        activity.startActivity(tabDto.createListIntent(activity));
    }

    // 詳細画面(ShiftDetailActivity)を起動する
    public static void startShiftDetail(FragmentActivity activity, ShiftData shiftData) {
        // shiftDetailClass is evaluated before putExtra, so any change it makes to shiftData is
        // already in place when shiftData is added. 1000 is both the request code and the value of
        // the new-detail extra, so onActivityResult must match 1000.
        Intent intent = new Intent(activity, shiftDetailClass(activity, shiftData))
                .putExtra(ShiftData.class.getCanonicalName(), shiftData)
                .putExtra("shiftboard.KEY_NEW_SHIFT_DETAIL", 1000);
        activity.startActivityForResult(intent, 1000);
    }

    /*
        Activity間のエクストラ情報からAdobeAnalytics関連のキーを削除する。
     */
    public static Bundle removeAnalyticsExtras(Bundle extras) {
        // Null in gives null out. Otherwise a copy is edited, so the caller's bundle keeps both
        // analytics DTO keys.
        if (extras == null) {
            return null;
        }
        Bundle bundle = new Bundle(extras);

        bundle.remove(AdobeAnalyticsDto.class.getCanonicalName());
        bundle.remove(AdobeAnalyticsGetParameterDto.class.getCanonicalName());
        return bundle;
    }

    private static Intent jqTabIntent(Context context) {
        return new TabDto(R.id.btn_tab_jq).createTopIntent(context);
    }

    private static Intent messageTabIntent(Context context) {
        return new TabDto(R.id.btn_tab_message).createTopIntent(context);
    }

    private static Intent salaryTabIntent(Context context) {
        return new TabDto(R.id.btn_tab_salary).createTopIntent(context);
    }

    private static Intent settingTabIntent(Context context) {
        return new TabDto(R.id.btn_tab_setting).createTopIntent(context);
    }

    public static Intent shiftTabIntent(Context context) {
        return new TabDto(R.id.btn_tab_shift).createTopIntent(context);
    }

    public static Intent shiftTabIntentForced(Context context) {
        // Same as shiftTabIntent except that notified is set before createTopIntent builds the
        // intent.
        TabDto tabDto = new TabDto(R.id.btn_tab_shift);
        tabDto.notified = true;
        return tabDto.createTopIntent(context);
    }

    /**
     * Always returns ShiftDetailActivity. Its side effect is setting enabled on the caller's
     * shiftData when DialogHelper reports no login.
     */
    private static Class<? extends FragmentActivity> shiftDetailClass(FragmentActivity activity, ShiftData shiftData) {
        // 未ログイン時はシフトデータにフラグを設定
        if (!DialogHelper.isLoggedIn(activity)) {
            shiftData.enabled = true;
        }
        return ShiftDetailActivity.class;
    }

    // URLをビューアで開く
    public static void openUrl(Context context, String url) {
        // If no installed app handles ACTION_VIEW for the parsed URI, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startSplash(Context context, Intent data) {
        // 現在のIntentのエクストラを引き継ぐ
        Bundle bundle = (data != null) ? data.getExtras() : null;
        startSplashWithData(context, bundle, (data != null) ? data.getData() : null);
    }

    private static void startSplashWithData(Context context, Bundle bundle, Uri dataUri) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (dataUri != null) {
            intent.setData(dataUri);
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent match a launcher start of the splash
        // screen.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK lets a non-Activity context start it. OR-ing with getFlags keeps any flag
        // already on the intent.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(new Bundle(bundle));
        }
        context.startActivity(intent);
    }

    public static void startSplashClearTop(Context context, Intent data) {
        // 現在のIntentのエクストラを引き継ぐ
        Bundle bundle = (data != null) ? data.getExtras() : null;
        // Only the extras are carried over; data.getData() is not forwarded here.
        startSplashClearTopWithExtras(context, bundle);
    }

    // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED付
    private static void startSplashClearTopWithExtras(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // Uses FLAG_ACTIVITY_RESET_TASK_IF_NEEDED where startSplashWithData uses
        // FLAG_ACTIVITY_CLEAR_TOP, and sets no data URI.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (bundle != null) {
            intent.putExtras(new Bundle(bundle));
        }
        context.startActivity(intent);
    }
}
