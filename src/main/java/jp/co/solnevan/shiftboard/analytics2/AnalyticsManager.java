/*
 * Sets Firebase Analytics user properties, and the Crashlytics user id, using a context supplied
 * once to init. The FirebaseAnalytics handle is created lazily on first use. sendUserProperties
 * sends the user id at most once until resetUserIdFlag clears its flag.
 */
package jp.co.solnevan.shiftboard.analytics2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public final class AnalyticsManager {

    @SuppressLint("StaticFieldLeak")
    private static AnalyticsManager instance;

    private final Context context;

    private FirebaseAnalytics analytics;
    /**
     * True after a non-empty user id has been sent; while set, sendUserProperties does nothing.
     */
    private boolean userIdSet = false;


    private AnalyticsManager(Context context) {
        this.context = context;
    }

    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    /**
     * Only the first call creates the instance; its context is kept for the process lifetime.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
    }


    /**
     * Returns null until init has run.
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void resetUserIdFlag() {
        this.userIdSet = false;
    }

    public void setDeviceUserProperties() {
        FirebaseAnalytics analytics = getAnalytics();
        analytics.setUserProperty(UserProperty.OS_VERSION.getKey(), Build.VERSION.RELEASE);
        analytics.setUserProperty(UserProperty.DEVICE_MODEL.getKey(), Build.MODEL);
        analytics.setUserProperty(UserProperty.APP_VERSION.getKey(), "5.17.0");
        analytics.setUserProperty(UserProperty.APP_VERSION_CODE.getKey(), "517000");
    }

    public void setLinkStatus(boolean isLinked) {
        LinkStatus linkStatus = isLinked ? LinkStatus.LINKED : LinkStatus.UN_LINKED;
        String linkStatusValue = linkStatus.getValue();
        getAnalytics().setUserProperty(UserProperty.LINK_STATUS.getKey(), linkStatusValue);
    }

    public void setLinkStatusUnknown() {
        getAnalytics().setUserProperty(UserProperty.LINK_STATUS.getKey(), LinkStatus.LINK_UNKNOWN.getValue());
    }

    /**
     * The stored SFT_USER_ID is used only when DialogHelper reports a login; otherwise, or when it
     * is empty, LinkStatus.EMPTY's value is sent to both Analytics and Crashlytics.
     */
    public void sendUserProperties() {
        if (userIdSet) {
            return;
        }
        String userId = null;
        if (DialogHelper.isLoggedIn(context)) {
            userId = PreferenceHelper.getStringPreference(context, "SFT_USER_ID");
        }

        if (TextUtils.isEmpty(userId)) {
            userId = LinkStatus.EMPTY.getValue();
        }
        getAnalytics().setUserProperty(UserProperty.USER_ID.getKey(), userId);

        FirebaseCrashlytics.getInstance().setUserId(userId);

        // The flag is set only when the final id is non-empty; otherwise the next call runs the
        // whole method again.
        if (!TextUtils.isEmpty(userId)) {
            userIdSet = true;
        }
    }
}
