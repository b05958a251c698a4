/*
 * Shows a one-off notice dialog driven by the Firebase Remote Config string parameter
 * "RemoteConfigNotice". init stores a context once and sets the minimum fetch interval.
 * fetchAndShow then fetches and activates. When it completes without an exception, the JSON is
 * parsed into a RemoteConfigNotice and its type picks a dialog. Ids of notices already shown are
 * kept as a list under the "remoteConfigNoticeId" preference: markNoticeShown appends to it, each
 * show path skips ids found there, and a NONE notice erases it. init must run first, since the
 * preference helpers receive the stored context.
 */
package jp.co.solnevan.shiftboard.analytics.remoteconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.solnevan.shiftboard.firebase.rc.dto.RemoteConfigNotice;
import jp.co.solnevan.shiftboard.dialog.CautionNoticeDialog;
import jp.co.solnevan.shiftboard.dialog.SingleImageNoticeDialog;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public final class RemoteConfigManager {

    /**
     * Single eager instance; it keeps whatever context init was given for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    /**
     * Minimum fetch interval of 15 minutes, i.e. 900 seconds, handed to the Remote Config settings
     * in applyConfigSettings.
     */
    private static final long CACHE_INTERVAL_SECONDS = TimeUnit.MINUTES.toSeconds(15);

    private Context context;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the currently activated value. When Gson yields null, a default-constructed notice is
     * returned so the caller's switch never dereferences null.
     */
    private RemoteConfigNotice fetchNotice() {
        Gson gson = new Gson();
        String config = FirebaseRemoteConfig.getInstance().getString("RemoteConfigNotice");
        RemoteConfigNotice notice = gson.fromJson(config, RemoteConfigNotice.class);
        if (notice == null) {
            notice = new RemoteConfigNotice();
        }
        return notice;
    }

    /**
     * Linear scan of the stored list, comparing each entry's toString with the id; no stored list
     * means nothing has been shown yet.
     */
    private boolean isNoticeShown(String noticeId) {
        if (!PreferenceHelper.hasPreference(context, "remoteConfigNoticeId")) {
            return false;
        }
        List<Object> list = PreferenceHelper.getPreferenceList(context, "remoteConfigNoticeId");
        for (Object o : list) {
            String id = o.toString();
            if (TextUtils.equals(id, noticeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the whole list, so every notice id becomes eligible again.
     */
    private void clearShownNoticeIds() {
        if (!PreferenceHelper.hasPreference(context, "remoteConfigNoticeId")) {
            return;
        }
        PreferenceHelper.removePreference(context, "remoteConfigNoticeId");
    }

    /**
     * Only the first call takes effect; later calls, even with another context, change nothing and
     * do not reapply the settings.
     */
    public static void init(Context context) {
        RemoteConfigManager instance = getInstance();
        if (instance.context == null) {
            instance.context = context;
            instance.applyConfigSettings();
        }
    }

    private void applyConfigSettings() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(CACHE_INTERVAL_SECONDS)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
    }


    private void logFetchFailure(Task<Boolean> task) {

        StringBuilder builder = new StringBuilder();
        builder.append("Fetch Failed : ");
        Exception exception = task.getException();
        if (exception != null) {
            builder.append(exception.getMessage());
        }
        DebugDump.logDebug(RemoteConfigManager.class, builder.toString());
    }

    private void showCautionNotice(FragmentActivity activity, RemoteConfigNotice notice) {
        if (isNoticeShown(notice.getId())) {
            return;
        }
        CautionNoticeDialog.createBuilder(activity.getSupportFragmentManager(), notice).show();
    }

    /**
     * Bails out unless the activity is alive and RESUMED, so a dialog is only committed on a
     * foreground activity; this is checked when the fetch completes, not when fetchAndShow was
     * called.
     */
    private void showNoticeIfNeeded(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() ||
                Lifecycle.State.RESUMED != activity.getLifecycle().getCurrentState()) {
            return;
        }
        RemoteConfigNotice notice = fetchNotice();

        // Any type without a case here shows nothing and leaves the shown-id list untouched.
        switch (notice.getType()) {
            case CAUTION:
                showCautionNotice(activity, notice);
                break;
            case SINGLE_IMAGE:
                showSingleImageNotice(activity, notice);
                break;
            case FACEBOOK_ONLY_CAUTION:
                showFacebookCautionNotice(activity, notice);
                break;
            // NONE resets history, so an id shown earlier is shown again if it is republished
            // later.
            case NONE:
                clearShownNoticeIds();
                break;
            default:
                break;
        }
    }

    private void showFacebookCautionNotice(FragmentActivity activity, RemoteConfigNotice notice) {
        if (isNoticeShown(notice.getId())) {
            return;
        }
        String loginKind = PreferenceHelper.getStringPreference(activity, "LOGIN_KIND");
        // Only a stored LOGIN_KIND of exactly "2" shows the dialog; a missing or different value
        // shows nothing.
        if ("2".equals(loginKind)) {
            CautionNoticeDialog.createBuilder(activity.getSupportFragmentManager(), notice).show();
        }
    }

    private void showSingleImageNotice(FragmentActivity activity, RemoteConfigNotice notice) {
        if (isNoticeShown(notice.getId())) {
            return;
        }
        SingleImageNoticeDialog.createBuilder(activity.getSupportFragmentManager(), notice).show();
    }

    public void fetchAndShow(FragmentActivity activity) {
        // The activity-scoped listener is dropped when the activity stops, so a slow fetch may
        // never reach showNoticeIfNeeded.
        Task<Boolean> task = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        task.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    DebugDump.logDebug(getClass(), "Fetch Succeeded");
                } else {
                    logFetchFailure(task);
                }

                // A completion carrying an exception stops here after logging, so no dialog is
                // shown on that attempt.
                if (task.getException() != null) {
                    return;
                }
                showNoticeIfNeeded(activity);

            }
        });
    }

    /**
     * Appends without checking for duplicates; isNoticeShown still matches on the first equal
     * entry.
     */
    public void markNoticeShown(String id) {
        List<Object> list = new ArrayList<>();
        if (PreferenceHelper.hasPreference(context, "remoteConfigNoticeId")) {
            list = PreferenceHelper.getPreferenceList(context, "remoteConfigNoticeId");
        }
        list.add(id);
        PreferenceHelper.putPreferenceList(context, "remoteConfigNoticeId", list);
    }
}
