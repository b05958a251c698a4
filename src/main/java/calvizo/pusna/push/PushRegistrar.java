/*
 * Keeps this device's push registration in step with the push server and with Firebase tokens.
 * refreshTokens compares the configured sender IDs with those stored in PusnaPreferences, and
 * fetches or deletes one FCM token per sender. initialize updates the launch counters, then reads
 * the persisted RegistrationState from PusnaStateManager. It calls register or unregister only
 * when the app is in the foreground; in the background it marks the work as pending, so a later
 * foreground initialize picks it up. register, send and unregister post through ApiClient and turn
 * each Result into a new stored state. initialize, register, send and unregister catch and log any
 * exception, so callers see failures only through that stored state.
 */
package calvizo.pusna.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import android.util.Log;
import calvizo.pusna.push.service.PushEnvironment;
import calvizo.pusna.push.service.PusnaConfig;
import calvizo.pusna.push.service.api.ApiClient;

/**
 * Push Network 登録管理
 */
public final class PushRegistrar {

    private final Context context;
    private final PushEnvironment environment;
    private final PusnaStateManager stateManager;
    private final ApiClient apiClient;

    public PushRegistrar(Context context) {
        this.context = context;
        this.environment = new PushEnvironment(context);
        this.stateManager = new PusnaStateManager(context);
        // The endpoint is read once here and kept by this ApiClient, so a later change to the
        // configured endpoint reaches only registrars built afterwards.
        this.apiClient = new ApiClient(context, PusnaConfig.EndpointHolder.INSTANCE.getEndpoint());
    }

    /**
     * SenderIDsの変更を確認する。
     *
     * 変更を検知した場合はトークンの再生成を行う。
     */
    public final void refreshTokens() {
        Log.d("R2PusnaRs", "[refresh token] start");

        // Both lists come from the same splitter, so the raw sender-ID string saved at the end is
        // read back in the same form on the next run.
        List<String> currentSenderIds = environment.splitSenderIds(PusnaConfig.SenderIds.INSTANCE.getAllSenderIds());
        List<String> prevSenderIds = environment.splitSenderIds(PusnaPreferences.INSTANCE.getAllSenderIds(context));

        for (String senderId : currentSenderIds) {
            String prevToken = PusnaPreferences.INSTANCE.getToken(context, senderId);

            // A sender needs a token when it is new since the last run, or when its stored token
            // is missing or empty. Example: configured A,B and stored B,C, with a token saved for
            // B, means only A is fetched here and only C is deleted in the second loop. Because an
            // empty token also counts, a sender whose fetch failed is retried next time even
            // though it is already in the saved list.
            boolean  isNeedsRefresh = !prevSenderIds.contains(senderId) || prevToken == null || prevToken.length() == 0;

            if (isNeedsRefresh) {
                try {
                    String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

                    Log.d("R2PusnaRs", "[refresh token] get: " + senderId + " " + token);

                    // A null or empty token is neither saved nor broadcast, so the stored token
                    // stays empty and the next refresh tries again.
                    if (token != null && token.length() != 0) {
                        PusnaPreferences.INSTANCE.saveToken(context, senderId, token);
                        environment.broadcastToken(senderId, token);
                    }
                } catch (Exception e) {
                    Log.w("R2PusnaRs", e);
                }
            }
        }

        // A sender that was present last time but is no longer configured loses its token in
        // Firebase and locally, and the null broadcast tells listeners that the token is gone.
        for (String senderId : prevSenderIds) {
            if (!currentSenderIds.contains(senderId)) {
                try {
                    FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");

                    Log.d("R2PusnaRs", "[refresh token] delete: " + senderId);

                    PusnaPreferences.INSTANCE.removeToken(context, senderId);
                    environment.broadcastToken(senderId, null);
                } catch (Exception e) {
                    Log.w("R2PusnaRs", e);
                }
            }
        }

        // The current list is saved even when a fetch or delete above failed; the empty-token
        // check in the first loop is what brings a failed fetch back.
        PusnaPreferences.INSTANCE.saveAllSenderIds(context, PusnaConfig.SenderIds.INSTANCE.getAllSenderIds());
    }

    /**
     * 初期化
     */
    public final void initialize(AppInfo appInfo) {
        try {
            Log.d("R2PusnaRs", "[init] start");

            // If checkPlayServices throws, the catch below ends initialize before any counter or
            // state is touched.
            environment.checkPlayServices();

            // Runs before the counters, so after a version change the current launch count is
            // reset to 0 and then becomes 1 below.
            checkAppVersion();

            // increment launch counts.
            if (appInfo.getDiagnostics() != null) {
                // The counters advance only when diagnostics is present; with null diagnostics
                // neither stored count changes. The total count is incremented before the current
                // count.
                appInfo.getDiagnostics().setTotalLaunchCount(incrementSendCount());
            }
            if (appInfo.getDiagnostics() != null) {
                appInfo.getDiagnostics().setCurrentLaunchCount(incrementInitCount());
            }

            // In the background no launch time is recorded here; the saved flag makes the next
            // register record it instead.
            boolean isForeground = environment.isAppInForeground();

            if (isForeground) {
                if (appInfo.getDiagnostics() != null) {
                    appInfo.getDiagnostics().setLastLaunchAt(recordNow());
                }
            }
            else {
                // バックグラウンドで動作するケース。
                PusnaPreferences.INSTANCE.saveNeedRefreshLaunchAt(context, true);
            }

            // 現在の状態を読み込む
            RegistrationState state = stateManager.getState();

            // NONE, REGISTERING and both error states all lead to register. A run that was
            // interrupted while in REGISTERING is therefore retried, and ERROR_UNREGISTER is also
            // handled by registering again.
            switch (state) {
                case NONE:
                case REGISTERING:
                case ERROR_REGISTER:
                case ERROR_UNREGISTER:
                    if (isForeground) {
                        register(appInfo);
                    }
                    else {
                        // 登録はアプリがforeground時に、registerからやり直し
                        appInfo.isDifferentFromStored(context);
                        // ERROR_REGISTER is stored so that the next foreground initialize takes
                        // this register branch again.
                        stateManager.setState(RegistrationState.ERROR_REGISTER);

                        Log.d("R2PusnaRs", "[init] interrupt registration until app is to foreground.");
                    }
                    break;

                // An unregister that is in progress is resumed only in the foreground; in the
                // background the state stays UNREGISTERING until then.
                case UNREGISTERING:
                    // 登録解除処理
                    if (isForeground) {
                        unregister();
                    }

                    break;

                case REGISTERED:
                case UNREGISTERED:
                    // 登録済、登録解除済の場合は処理終了
                    break;
            }

            Log.d("R2PusnaRs", "[init] success");
        } catch (Exception e) {
            Log.w("R2PusnaRs", e);
        }
    }

    /**
     * Push Networkへの登録
     */
    public final void register(AppInfo appInfo) {
        try {
            Log.d("R2PusnaRs", "[register] start");

            // register can be called directly as well as from initialize, so it repeats the Play
            // services and version checks.
            environment.checkPlayServices();

            checkAppVersion();

            // 起動時間を記録する
            if (PusnaPreferences.INSTANCE.needsRefreshLaunchAt(context)) {
                // Consumes the flag set by a background initialize: the launch time is recorded
                // once, and the flag is cleared even when diagnostics is null.
                if (appInfo.getDiagnostics() != null) {
                    appInfo.getDiagnostics().setLastLaunchAt(recordNow());
                }
                PusnaPreferences.INSTANCE.saveNeedRefreshLaunchAt(context, false);
            }

            // 認証Tokenを書き換える
            appInfo.updatePushToken(context);

            appInfo.isDifferentFromStored(context);

            // 認証Tokenがある事を確認
            if (appInfo.getPush() == null || appInfo.getPush().getToken() == null || appInfo.getPush().getToken().length() == 0) {
                // 値がない場合は処理中断
                stateManager.setState(RegistrationState.ERROR_REGISTER);

                Log.d("R2PusnaRs", "[register] interrupt until push token generated");
            }
            else if (environment.isNetworkDisconnected()) {
                // ネットワーク接続エラーの場合は処理中断
                stateManager.setState(RegistrationState.ERROR_REGISTER);

                Log.d("R2PusnaRs", "[register] interrupt until online");
            }
            else {
                // REGISTERING is stored before the request, so if the process ends during the
                // call, the next initialize retries the registration.
                stateManager.setState(RegistrationState.REGISTERING);

                ApiClient.Result result = apiClient.registerDevice(appInfo);

                switch (result) {
                    case SUCCESS:
                        // 成功時
                        stateManager.setState(RegistrationState.REGISTERED);
                        appInfo.isStoredEmpty(context);

                        Log.d("R2PusnaRs", "[register] success");
                        break;

                    case FAILED:
                    case SERVER_ERROR:
                        // 失敗時
                        stateManager.setState(RegistrationState.ERROR_REGISTER);

                        Log.d("R2PusnaRs", "[register] failed server error");
                        break;

                    case INVALID_REQUEST:
                        // A 403 from ApiClient lands here. No error state is set; the state
                        // afterwards is whatever stateManager.rollback restores.
                        stateManager.rollback();

                        Log.d("R2PusnaRs", "[register] invalid request");
                        break;
                }
            }
        } catch (Exception e) {
            Log.w("R2PusnaRs", e);
        }
    }

    /**
     * 現在の状態を送信する。
     */
    public final void send(AppInfo appInfo) {
        // Unlike register, send skips the version, token and network checks and leaves the state
        // untouched on success. Only a failure moves the state to ERROR_REGISTER, so the next
        // foreground initialize registers again.
        try {
            Log.d("R2PusnaRs", "[send] start");

            environment.checkPlayServices();

            // 認証Tokenを書き換える
            appInfo.updatePushToken(context);

            ApiClient.Result result = apiClient.registerDevice(appInfo);

            switch (result) {
                case SUCCESS:
                    Log.d("R2PusnaRs", "[send] success");
                    break;

                case FAILED:
                case SERVER_ERROR:
                    stateManager.setState(RegistrationState.ERROR_REGISTER);

                    Log.d("R2PusnaRs", "[send] failed server error");
                    break;

                case INVALID_REQUEST:
                    stateManager.rollback();

                    Log.d("R2PusnaRs", "[send] invalid request");
                    break;
            }
        } catch (Exception e) {
            Log.w("R2PusnaRs", e);
        }
    }

    /**
     * Push Networkからの登録解除
     */
    public final void unregister() {
        try {
            Log.d("R2PusnaRs", "[unregister] start");

            environment.checkPlayServices();

            if (environment.isNetworkDisconnected()) {
                // ネットワーク接続エラーの場合は処理中断
                stateManager.setState(RegistrationState.ERROR_UNREGISTER);

                Log.d("R2PusnaRs", "[unregister] interrupt until online");
            }
            else {
                // UNREGISTERING is stored first, so an interrupted call is resumed by the next
                // foreground initialize.
                stateManager.setState(RegistrationState.UNREGISTERING);

                // Builds a fresh AppInfo from the context rather than taking one from the caller.
                ApiClient.Result result = apiClient.unregisterDevice(AppInfo.AppInfoFactory.create(context));

                switch (result) {
                    case SUCCESS:
                        stateManager.setState(RegistrationState.UNREGISTERED);

                        Log.d("R2PusnaRs", "[unregister] success");
                        break;

                    case FAILED:
                    case SERVER_ERROR:
                        stateManager.setState(RegistrationState.ERROR_UNREGISTER);

                        Log.d("R2PusnaRs", "[unregister] failed server error");
                        break;

                    case INVALID_REQUEST:
                        stateManager.rollback();

                        Log.d("R2PusnaRs", "[unregister] invalid request");
                        break;
                }
            }
        } catch (Exception e) {
            Log.w("R2PusnaRs", e);
        }
    }

    /**
     * アプリのバージョンをチェックし、変更があった場合はローンチカウンタをクリアする。
     */
    private final void checkAppVersion() {
        // Compares the stored version code with the running one. A mismatch stores the new code
        // and resets only the current launch count; the total count keeps its value.
        int versionCode = PusnaPreferences.INSTANCE.getAppVersion(context);

        if (versionCode != PusnaConfig.RuntimeState.INSTANCE.getVersionCode()) {
            Log.d("R2PusnaRs", "[pref] app version changed: " + versionCode + " -> " + PusnaConfig.RuntimeState.INSTANCE.getVersionCode());

            PusnaPreferences.INSTANCE.saveAppVersion(context, PusnaConfig.RuntimeState.INSTANCE.getVersionCode());
            PusnaPreferences.INSTANCE.saveCurrentLaunchCount(context, 0);
        }
    }

    /**
     * 起動して初期化された回数をカウンタする。
     */
    private final int incrementInitCount() {
        // Reads the stored value, adds one, saves it and returns the new value; for example, a
        // stored 4 gives 5.
        int curVal = PusnaPreferences.INSTANCE.getCurrentLaunchCount(context);

        curVal++;

        PusnaPreferences.INSTANCE.saveCurrentLaunchCount(context, curVal);

        return curVal;
    }

    /**
     * 起動回数の累計をカウンタする。
     */
    private final int incrementSendCount() {
        // Uses the same read, add and save steps for the total count, which checkAppVersion never
        // resets.
        int curVal = PusnaPreferences.INSTANCE.getTotalLaunchCount(context);

        curVal++;

        PusnaPreferences.INSTANCE.saveTotalLaunchCount(context, curVal);

        return curVal;
    }

    /**
     * 現在の時刻を保存し、保存した値を返す。
     */
    private final long recordNow() {
        // Returns the same value it saved, so the diagnostics field and the stored launch time
        // match exactly.
        long nowMillis = System.currentTimeMillis();

        PusnaPreferences.INSTANCE.saveLastLaunchAt(context, nowMillis);

        return nowMillis;
    }
}
