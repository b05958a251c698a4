/*
 * Fetches A/B test assignments from a server in the background and keeps them in a process-wide
 * map keyed by test id, with the last returned list also stored as JSON in the "sds-abtest" shared
 * preferences. initWithListener reloads the stored list into the map first. It skips the request
 * when the map is non-empty and less than one interval has passed since "checked_timestamp";
 * otherwise it records the current time and starts an AbtestFetchTask. That task posts the cached
 * entries and device details as a form, and on an OK response with the write flag on it saves the
 * returned list and merges it into the map. getTestcaseName reads from the map, loading it from
 * preferences when the map is empty.
 */
package app.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.http.HttpClientProvider;
import app.json.JsonUtils;
import app.key.ReportSender;
import app.task.TaskExecutorFactory;
import app.util.DebugFlags;
import app.util.InstallId;
import app.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import calvizo.sds.model.AbtestResponse;
import calvizo.sds.model.AbtestResponse.Abtest;
import calvizo.sds.model.AbtestResponse.Status;
import calvizo.sds.model.AbtestResponse.WriteFlag;

public class AbtestManager {

    /**
     * ABテストAPI呼び出しの結果を受け取るリスナー。
     *
     */
    public interface AbtestListener {

        /**
         * リクエストに失敗した場合
         */
        void onFailure(Exception e);

        /**
         * リクエストが例外なく完了した場合
         */
        void onSuccess();
    }


    /**
     * Taken only by initWithListener, so two callers cannot both pass the interval check before
     * either has written checked_timestamp; the map itself is read and written without it,
     * including from the background task.
     */
    private static final Object lock = new Object();
    /**
     * Shared between the calling thread (init, getTestcaseName) and the background fetch thread,
     * hence a concurrent map; keys are testId, so a later entry with the same id replaces the
     * earlier one.
     */
    private static final ConcurrentHashMap<String, Abtest> abtestCache =
            new ConcurrentHashMap<String, Abtest>();
    // APIを再度呼び出すまでの間隔（1日）
    private static long cacheIntervalMillis = 1000 * 60 * 60 * 24;

    /**
     * Used only to separate the key and value lines in the debug dump that buildRequest builds.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * ABテストキャッシュをリセットします
     */
    static void resetAbtestCache() {
        // Called by the fetch task when validTestcase is true; it empties only the in-memory map,
        // and the stored "abtests" preference is overwritten separately right afterwards.
        clearAbtestCache();
    }

    /**
     * ABTESTキャッシュ管理マップをクリアします
     */
    private static void clearAbtestCache() {
        abtestCache.clear();
    }

    /**
     * Runs one request off the main thread; doInBackground always returns null and reports its
     * outcome through status (1 success, 2 failure) and failure, which onPostExecute turns into a
     * listener call on the main thread.
     */
    private static class AbtestFetchTask<Progress, Result> extends
            AsyncTask<Boolean, Progress, Result> {

        private final Context context;
        private final AbtestListener listener;
        private Exception failure;
        /**
         * Starts at 1, so any run that ends without an exception or the early package-name exit
         * reports success, even when the server status is not OK or the write flag is off.
         */
        private int status = 1;
        /**
         * checked_timestamp as read before initWithListener overwrote it; zero means none was
         * stored, and then debug_previousChecked is not sent.
         */
        private long previousChecked;

        public AbtestFetchTask(Context context, AbtestListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public AbtestFetchTask(Context context, AbtestListener listener, long previousChecked) {
            this(context, listener);
            this.previousChecked = previousChecked;
        }

        @Override
        protected Result doInBackground(Boolean... validTestcases) {
            // The first vararg carries forceRequest from initWithListener; a missing array, empty
            // array or null element falls back to false.
            boolean validTestcase = false;
            if (validTestcases != null && validTestcases.length > 0 && validTestcases[0] != null) {
                validTestcase = validTestcases[0];
            }
            try {
                SharedPreferences preference = context.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE);
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                // Ends the run as a failure whose exception is null, because failure is never set
                // on this path.
                if (packageName == null) {
                    if (DebugFlags.isDebugEnabled()) {
                        Log.d("r2core", "Request was canceled. PackageName is null.");
                    }
                    status = 2;
                    return null;
                }
                // A package lookup failure, or a manifest with no metadata bundle, throws here and
                // is reported as a failure through the catch below.
                Bundle metaData = packageManager.getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA).metaData;
                String baseUrl = metaData.getString("R2_SDS_SERVER_URL");
                // Falls back to a built-in development host when the manifest has no
                // R2_SDS_SERVER_URL entry.
                if (baseUrl == null) {
                    baseUrl = "https://dev.sds-api-host.example/sds-api";
                }
                Uri uri = Uri.parse(baseUrl);
                // Adds "abtest/" as a further path segment, so a base ending in /sds-api becomes
                // /sds-api/abtest/.
                uri = Uri.withAppendedPath(uri, "abtest/");
                String requestUrl = uri.toString();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("appIdText", packageName);
                params.put("appKey", ReportSender.encodeAppKey(packageName));
                params.put("deviceId", InstallId.getInstallId(context));
                params.put("versionName", getAppVersionName(context));
                params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                params.put("apiVersion", "1.0");
                params.put("sdkVersion", "1.0.30");
                params.put("validTestcase", validTestcase ? "1" : "0");
                //キャッシュ済みabtestリスト
                int i = 0;
                // Each cached entry becomes three indexed fields, e.g. two cached tests give
                // abtests[0].testId through abtests[1].testcaseName; the numbering follows map
                // iteration order.
                for (Abtest abtest : abtestCache.values()) {
                    params.put("abtests[" + i + "].testId", abtest.testId);
                    params.put("abtests[" + i + "].abtestVersionId", abtest.abtestVersionId);
                    params.put("abtests[" + i + "].testcaseName", abtest.testcaseName);
                    i++;
                }
                // Sent in milliseconds, 86400000 for the one-day interval.
                params.put("debug_checkInterval", String.valueOf(cacheIntervalMillis));
                // initWithListener passes the checked_timestamp read before it writes the current
                // attempt's time, so this value is the previous check time.
                long previousChecked = this.previousChecked;
                if (previousChecked > 0) {
                    params.put("debug_previousChecked", formatTimestamp(previousChecked));
                }
                // Written only after an OK status below, so after failed requests it lags behind
                // checked_timestamp.
                long previousSucceeded = preference.getLong("succeeded_timestamp", 0);
                if (previousSucceeded > 0) {
                    params.put("debug_previousSucceeded", formatTimestamp(previousSucceeded));
                }

                if (DebugFlags.isDebugEnabled()) {
                    Log.d("r2core", "ABTEST API REQUEST URL = " + requestUrl);
                    for (Entry<String, String> e : params.entrySet()) {
                        Log.d("r2core", "ABTEST API REQUEST PARAM " + e.getKey() + " = " + e.getValue());
                    }
                }
                // Both calls block on this background thread; an IOException or a JSON error lands
                // in the catch and marks the run as failed.
                Request http = buildRequest(requestUrl, params);
                String response = executeRequest(http);
                if (DebugFlags.isDebugEnabled()) {
                    Log.d("r2core", "ABTEST API RESPONSE JSON = " + response);
                }
                // A null parse result or missing results object leaves nothing stored, and the run
                // still reports success because status stays 1.
                AbtestResponse abtestResponse = JsonUtils.fromJson(response, AbtestResponse.class);
                if (abtestResponse != null && abtestResponse.results != null) {
                    if (AbtestResponse.Status.OK.equals(abtestResponse.results.status)) {
                        // リクエストが成功をしたことを保存しておきます
                        preference.edit().putLong("succeeded_timestamp", System.currentTimeMillis()).apply();
                        if (WriteFlag.ON.equals(abtestResponse.results.writeFlg)) {
                            // With validTestcase the map is emptied first, so tests absent from
                            // the response disappear; otherwise returned entries overwrite
                            // matching ids and the rest stay in memory. The preference always
                            // receives just the returned list, so after a restart only those
                            // entries are reloaded.
                            if (validTestcase) {
                                resetAbtestCache();
                            }
                            preference.edit().putString("abtests", JsonUtils.toJson(abtestResponse.results.abtests)).apply();
                            for (Abtest t : abtestResponse.results.abtests) {
                                abtestCache.put(t.testId, t);
                                if (DebugFlags.isDebugEnabled()) {
                                    Log.d("r2core", "UPDATE ABTEST CACHE MAP" + t.toString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.d("r2core", "Failed to get abtest data.", e);
                }
                // Any exception, including one raised after succeeded_timestamp was already saved,
                // turns the run into a failure that carries that exception.
                status = 2;
                failure = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            AbtestListener listener = this.listener;
            // init passes a null listener, so in that case the outcome is dropped.
            if (listener == null) {
                return;
            }
            // status 1 gives onSuccess; status 2 gives onFailure with the caught exception, or
            // with null after the early package-name exit.
            switch (status) {
            case 1:
                listener.onSuccess();
                break;
            case 2:
                listener.onFailure(failure);
                break;
            default:
                listener.onFailure(null);
                break;
            }
        }
    }

    /**
     * アプリケーションバージョン名を取得します。
     */
    private static String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            if (DebugFlags.isDebugEnabled()) {
                Log.v("r2core", e.getMessage());
            }
        }
        return null;
    }

    /**
     * onCreate後に一度だけ呼び出し，ABテストAPIを呼び出しします。
     *
     * @return abtestの一覧を最新のサーバーのデータに更新した作業処理を実行した場合は<code>true</code>が返り、指定の間隔内で同じ処理を呼び出したことによって新規での処理が実行されなかった場合は<code>false</code>が返ります。
     */
    public static boolean init(Context context) {
        // Same as initWithListener with no listener and forceRequest false.
        return initWithListener(context, null, false);
    }

    /**
     * onCreate後に一度だけ呼び出し，ABテストAPIを呼び出しします。
     *
     * @param forceRequest validTestcaseとしてサーバーに送信し、<code>true</code>の場合は更新時にキャッシュをクリアします。
     * @return abtestの一覧を最新のサーバーのデータに更新した作業処理を実行した場合は<code>true</code>が返り、指定の間隔内で同じ処理を呼び出したことによって新規での処理が実行されなかった場合は<code>false</code>が返ります。
     */
    public static boolean initWithListener(Context context, AbtestListener listener,
            boolean forceRequest) {

        // The read, compare and write of checked_timestamp happen under the lock; apply() updates
        // the in-memory preferences at once, so the next caller sees the new time.
        synchronized (lock) {

            // アプリケーションのクラスで呼び出さないように例外を出力する
            if (isCalledFromAppClass(context)) {
                throw new IllegalStateException("Can not call init from application class.");
            }

            //
            // 事前チェック
            //
            SharedPreferences preference =
                    context.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE);

            // キャッシュされたabtestの内容を読み込む
            loadCachedAbtests(context);

            // Read before it is overwritten below, so the task can report the previous check time;
            // zero when no check was ever stored.
            long previousChecked = preference.getLong("checked_timestamp", 0);
            long currentTime = System.currentTimeMillis();
            // abtestのキャッシュ呼び出しが有効なのは以下の場合のみ
            // 1. キャッシュマップが有効な場合
            // 2. 前回の処理時間から指定の間隔が経過していない場合
            if (abtestCache.size() > 0 && (currentTime - previousChecked < cacheIntervalMillis)) {
                // Example: with cached entries and a last check 23 hours ago, 82800000 < 86400000
                // ms, so no request is made. After 25 hours, or with nothing cached, the request
                // goes out. A clock set back gives a negative difference, which also skips the
                // request.
                return false;
            }

            // The attempt time is stored before sending, so a failed request still holds off the
            // next one for a full interval whenever cached tests exist.
            preference.edit().putLong("checked_timestamp", currentTime).apply();

            //
            // サーバにリクエストを送信する
            //
            TaskExecutorFactory.create(new AbtestFetchTask<>(context, listener, previousChecked))
                    .execute(new Boolean[]{forceRequest});
        }
        // true only means a request was scheduled; its outcome arrives later through the listener.
        return true;
    }

    /**
     * Uses the shared client synchronously and returns the body text without checking the HTTP
     * status code, so the caller's JSON parsing decides the outcome.
     */
    private static String executeRequest(Request request) throws IOException {
        if (DebugFlags.isDebugEnabled()) {
            Log.d("r2core", "送信先: " + request.url());
        }
        Response response = HttpClientProvider.getClient().newCall(request).execute();

        if (DebugFlags.isDebugEnabled()) {
            Log.d("r2core", "レスポンスを受信しました。");
            Headers headers = response.headers();
            for (int i = 0, l = headers.size(); i < l; i++) {
                Log.d("r2core", "レスポンスヘッダ : " + headers.name(i) + "=" + headers.value(i));
            }
        }
        return response.body().string();
    }

    /**
     * Walks the current stack and returns true if any frame's class name equals the manifest's
     * application class. A call nested anywhere beneath that class is rejected this way. With no
     * application class declared, className is null and no frame matches.
     */
    private static boolean isCalledFromAppClass(Context context) {
        String applicationClassName = context.getApplicationInfo().className;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement e : stackTrace) {
            if (e.getClassName().equals(applicationClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null both for an unknown id and for a blank testcase name.
     */
    public static String getTestcaseName(Context context, String testId) {
        Abtest abtest = AbtestManager.getAbtest(context, testId);
        if (abtest != null && !StringUtils.isBlank(abtest.testcaseName)) {
            return abtest.testcaseName;
        }
        return null;
    }

    /**
     * Each entry becomes a URL-encoded form field in HashMap iteration order; the same loop builds
     * the readable dump that is logged only in debug mode.
     */
    private static Request buildRequest(String url, Map<String, String> params) {
        // 文字列のPOST
        FormBody.Builder body = new FormBody.Builder();
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
            sb.append(e.getKey()).append(": ").append(e.getValue()).append(lineSeparator);
        }

        if (DebugFlags.isDebugEnabled()) {
            Log.e("r2core", "Send the following params to " + url);
            Log.e("r2core", sb.toString());
        }

        return new Request.Builder().url(url).post(body.build())
                .addHeader("content-type", "application/json").build();
    }

    /**
     * Fills the map from preferences only when it is completely empty, so a process that never
     * called init still sees the last stored list. An id missing from a non-empty map is not
     * looked up in preferences.
     */
    private static Abtest getAbtest(Context context, String testId) {
        if (abtestCache.size() == 0) {
            loadCachedAbtests(context);
        }
        return abtestCache.get(testId);
    }

    @SuppressWarnings("unchecked")
    private static void loadCachedAbtests(Context context) {
        SharedPreferences preference =
                context.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE);
        String json = preference.getString("abtests", null);
        List<Abtest> parsed = (List<Abtest>) JsonUtils.fromJsonType(json, JsonUtils.listTypeOf(Abtest.class));
        // Nothing is added when the parse yields null, as when no list was ever stored; otherwise
        // entries merge into the map, replacing those with the same testId.
        if (parsed != null) {
            for (Abtest t : parsed) {
                abtestCache.put(t.testId, t);
                if (DebugFlags.isDebugEnabled()) {
                    Log.d("r2core", "PUT ABTEST CACHE MAP" + t.toString());
                }
            }
        }
    }

    /**
     * Formats with milliseconds and a numeric offset, always in Tokyo time, e.g. 0 becomes
     * "1970-01-01T09:00:00.000+0900"; any exception yields null, which is then sent as the
     * parameter value.
     */
    private static String formatTimestamp(Long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            return sdf.format(calendar.getTime());
        } catch (Exception ignored) {
            return null;
        }
    }

}
