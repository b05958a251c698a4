/*
 * Asks an update server whether newer app versions or notices exist and hands them to a listener
 * on the main thread. The checkVersion entry points pass a shared lastCheckTime gate and then run
 * a VersionCheckTask. onPreExecute captures the locale, and doInBackground reads the installed
 * versionName, fetches JSON through fetchVersionInfo and fills VersionInfo and NotificationInfo
 * lists in parseUpdateInfo before posting them to ResultListener. Any failure resets lastCheckTime
 * to 0 so the next call runs at once, and is reported to ErrorCallback. handleCrashRecovery works
 * separately on a termination time kept in shared preferences.
 */
package app.key;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import app.crash.dialog.DefaultNotification;
import app.exception.AppException;
import app.http.HttpClientProvider;
import app.task.TaskExecutorFactory;
import app.util.DebugFlags;
import app.util.InstallId;
import app.util.StringUtils;
import app.util.UrlBuilder;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {
	/**
	 * Minimum gap between accepted checks: 5*60*1000 = 300000 ms.
	 */
	private static volatile long checkIntervalMillis = 5 * 60 * 1000L;
	/**
	 * Start time of the latest accepted check; 0 lets the next call through immediately.
	 */
	private static volatile long lastCheckTime = 0;
	private static Locale cachedLocale;
	/**
	 * Window after a recorded termination in which handleCrashRecovery treats a restart as a crash
	 * loop: 30000 ms.
	 */
	private static long crashWindowMillis = 30 * 1000;

	/**
	 * Uses DefaultNotification as the listener and no error callback.
	 */
	public static boolean checkVersion(Context context) {
		ResultListener listener = new DefaultNotification(context);
		return checkVersionWithListener(context, listener);
	}

	public static boolean checkVersionWithListener(Context context, ResultListener listener) {
		return checkVersionWithCallbacks(context, listener, null);
	}

	/**
	 * Returns true only when a task was handed to the executor, and false when the interval gate
	 * or task creation refused it. The result itself arrives later through the listener.
	 */
	public static boolean checkVersionWithCallbacks(Context context, ResultListener listener,
			ErrorCallback errorCallback) {
		if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", "Checking timestamps. Prev : " + lastCheckTime + " / Now : "
					+ System.currentTimeMillis() + " / Interval : " + checkIntervalMillis);
		}

		// With the last check at 1000000 and now 1200000, the gap is 200000 < 300000, so the call
		// is refused.
		if (System.currentTimeMillis() - lastCheckTime < checkIntervalMillis) {
			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "Checking was canceled.");
			}
			return false;
		}
		// Stamped before the task starts, so further calls inside the interval are refused while
		// this one runs.
		lastCheckTime = System.currentTimeMillis();

		try {
			TaskExecutorFactory.create(new VersionCheckTask<Void, Void, Void>(context, listener, errorCallback))
					.execute(new Void[0]);
		} catch (Exception e) {
			// Clears the stamp so a failure to start does not block retries for a whole interval.
			lastCheckTime = 0;
			return false;
		}
		return true;
	}

	public static void resetCheckTime() {
		lastCheckTime = 0;
	}

	private static Request buildJsonRequest(final String url) {
		return new Request.Builder()
				.url(url)
				.get().addHeader("content-type", "application/json")
				.build();
	}

	/**
	 * The server base comes from the R2_SDS_SERVER_URL meta-data of the package named by
	 * appIdText, with a built-in address when that key is absent. The appKey is freshly
	 * timestamped for each request.
	 */
	private static String fetchVersionInfo(PackageManager packageManager, String appIdText, String versionName,
			String versionCode, String locale, String deviceId) throws NameNotFoundException, AppException, IOException {
		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appIdText, PackageManager.GET_META_DATA);
		String address = applicationInfo.metaData.getString("R2_SDS_SERVER_URL");
		if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", "address:" + address);
		}

		Uri uri = Uri.parse(address != null ? address : "https://dev.updates.example/sds-api");

		// A base ending in /api becomes /api/application/.
		uri = Uri.withAppendedPath(uri, "application/");

		String url = uri.toString();
		// Everything goes in the query string of a GET; osVersion carries the versionCode
		// argument, which the task fills with Build.VERSION.SDK_INT.
		Request request = buildJsonRequest(
				UrlBuilder.newBuilder(url)
						.addParam("appIdText", appIdText)
						.addParam("versionName", versionName)
						.addParam("appKey", ReportSender.encodeAppKey(appIdText))
						.addParam("osVersion", versionCode)
						.addParam("locale", locale)
						.addParam("deviceId", deviceId)
						.addParam("apiVersion", "1.0")
						.addParam("sdkVersion", "1.0.30")
						.build());

		Response response = executeRequest(request);

		// Reads the entire body as one string; a blank result makes parseUpdateInfo return with
		// empty lists.
		return response.body().string();
	}

	/**
	 * versionName may be null, and compareVersions then returns -1, so no version entry is ever
	 * added.
	 */
	private static String getVersionName(PackageManager pm, String packageName) throws NameNotFoundException {
		PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		final String versionName = pi.versionName;
		if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", packageName);
		}
		return versionName;
	}

	/**
	 * context is not used; the cached locale wins when set, otherwise the device default is
	 * returned.
	 */
	public static synchronized Locale getLocale(Context context) {
		if (cachedLocale == null) {
			return Locale.getDefault();
		}
		return cachedLocale;
	}

	public static void handleCrashRecovery(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("sds", Context.MODE_PRIVATE);
		long prevTerminationTime = sharedPreferences.getLong("sds_termination_time", 0L);
		long currentTime = System.currentTimeMillis();
		// A missing key reads as 0, which makes timeDiff about the current epoch time, far outside
		// the window, so nothing is removed.
		long timeDiff = currentTime - prevTerminationTime;

		// A termination recorded only moments ago is treated as a crash loop
		if (timeDiff >= -1000L && timeDiff <= crashWindowMillis) {
			// A termination stored 10000 ms ago gives timeDiff 10000, inside -1000..30000. Before
			// API 17 the process kills itself; otherwise the key is removed. The -1000 bound
			// tolerates a stored time up to one second ahead of now.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (DebugFlags.isDebugEnabled()) {
					Log.d("r2core", "R2ExceptionHandler init called");
				}
				Process.killProcess(Process.myPid());
			} else {
				if (DebugFlags.isDebugEnabled()) {
					Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
				}
				sharedPreferences.edit().remove("sds_termination_time").commit();
			}
		} else if (prevTerminationTime > 0L) {
			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
			}
			sharedPreferences.edit().remove("sds_termination_time").commit();
		}
	}

	/**
	 * Unlike the ReportSender version, this returns the Response unread and leaves the caller to
	 * consume the body.
	 */
	private static Response executeRequest(Request request) throws IOException {
		if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", "送信先: " + request.url());
		}

		Response response = HttpClientProvider.getClient().newCall(request).execute();

		if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", "レスポンスを受信しました。");
			Headers respHeader = response.headers();
			int size = respHeader.size();
			for (int i = 0; i < size; i++) {
				Log.d("r2core", "レスポンスヘッダ : " + respHeader.name(i) + "=" + respHeader.value(i));
			}
		}

		return response;
	}

	private static void parseUpdateInfo(PackageManager packageManager,
			String appIdText,
			String versionName,
			int versionCode,
			String locale,
			List<VersionInfo> versionInfoList,
			List<NotificationInfo> notificationInfoList,
			String deviceId) throws NameNotFoundException, AppException, IOException, JSONException {
		// Fills the two caller-supplied lists instead of returning values; they stay empty when
		// the response is blank or does not report exactly one application.
		String response = fetchVersionInfo(packageManager, appIdText, versionName,
				String.valueOf(versionCode), locale, deviceId);
		if (StringUtils.isBlank(response)) {
			return;
		}

		JSONObject resultsObj = new JSONObject(response).getJSONObject("results");
		String status = resultsObj.getString("status");
		// A non-OK status becomes an AppException, which the task reports through onError.
		if (!"OK".equalsIgnoreCase(status)) {
			throw new AppException("Server status is " + status);
		}

		if (resultsObj.getInt("results_returned") == 1 && resultsObj.has("application")) {
			JSONObject appObj = resultsObj.getJSONObject("application");
			if (appObj.has("version")) {
				JSONArray appInfoArr = appObj.getJSONArray("version");
				for (int i = 0; i < appInfoArr.length(); i++) {
					// Not caught per entry: a malformed version element aborts the whole parse,
					// unlike notifications below.
					JSONObject appInfo = appInfoArr.getJSONObject(i);
					if (appInfo.has("app_version")) {
						String version = appInfo.getString("app_version");
						// Keeps only server versions newer than the installed one: "1.2" against
						// "1.3" gives 1 and is kept, while against "1.2.0" it gives 0 and is
						// skipped. An entry also needs both versionup_cd and versionup_message.
						if (VersionComparator.compareVersions(versionName, version) > 0) {
							VersionInfo versionInfo = new VersionInfo();
							versionInfo.version = version;
							if (appInfo.has("versionup_cd") && appInfo.has("versionup_message")) {
								versionInfo.versionUpCd = appInfo.getString("versionup_cd");
								versionInfo.message = appInfo.getString("versionup_message");
								if (appInfo.has("locale")) {
									versionInfo.locale = appInfo.getString("locale");
								}
								versionInfoList.add(versionInfo);
							}
						}
					}
				}
			}
			if (appObj.has("notification")) {
				JSONArray notificationArr = appObj.getJSONArray("notification");
				for (int i = 0; i < notificationArr.length(); i++) {
					// Each notification is parsed on its own; one with a missing field,
					// non-numeric number or unparsable date is skipped, and the rest are kept.
					try {
						JSONObject notificationObj = notificationArr.getJSONObject(i);
						NotificationInfo notificationInfo = new NotificationInfo();
						notificationInfo.number = Integer.parseInt(notificationObj.getString("number"));
						if (notificationObj.has("version_from")) {
							notificationInfo.versionFrom = notificationObj.getString("version_from");
						}
						if (notificationObj.has("version_to")) {
							notificationInfo.versionTo = notificationObj.getString("version_to");
						}
						// The pattern requires milliseconds and a numeric zone offset such as
						// +0900.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						notificationInfo.termFrom = sdf.parse(notificationObj.getString("term_from"));
						notificationInfo.termTo = sdf.parse(notificationObj.getString("term_to"));

						JSONArray dataArr = notificationObj.getJSONArray("data");
						for (int j = 0; j < dataArr.length(); j++) {
							JSONObject data = dataArr.getJSONObject(j);
							String key = data.getString("name");
							String value = data.getString("value");
							// A repeated name overwrites the earlier value.
							notificationInfo.putProperty(key, value);
						}
						if (notificationObj.has("locale")) {
							notificationInfo.locale = notificationObj.getString("locale");
						}
						notificationInfoList.add(notificationInfo);
					} catch (Exception e) {
						if (DebugFlags.isDebugEnabled()) {
							Log.w("r2core", e);
						}
					}
				}
			}
		} else if (DebugFlags.isDebugEnabled()) {
			Log.d("r2core", response);
		}
	}

	public static class VersionInfo {
		public String message;
		public String version;
		public String versionUpCd;
		public String locale;

		@Override
		public String toString() {
			return "AppVersionInfo [message=" + message + ", version=" + version + ", versionUpCd="
					+ versionUpCd + ", locale=" + locale + "]";
		}
	}

	/**
	 * A notice with its display term, the version range it applies to and name/value properties
	 * taken from its data array.
	 */
	public static class NotificationInfo {
		public String locale;

		public Date termTo;

		public Date termFrom;

		public String versionTo;

		public String versionFrom;

		public int number;

		private final HashMap<String, String> propertyMap = new HashMap<String, String>();

		public String getProperty(final String name) {
			return this.propertyMap.get(name);
		}

		void putProperty(final String name, final String value) {
			this.propertyMap.put(name, value);
		}

		@Override
		public String toString() {
			return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom + ", versionTo=" + versionTo + ", versionFrom=" + versionFrom + ", number=" + number
					+ ", propertyMap=" + propertyMap + ", locale=" + locale + "]";
		}
	}

	/**
	 * Created only with Void types; doInBackground always returns null and delivers results
	 * through a main-thread handler instead.
	 */
	private static class VersionCheckTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
		private final Context context;
		private final ResultListener listener;
		private final ErrorCallback errorCallback;
		private String localeName;

		public VersionCheckTask(Context context, ResultListener listener, ErrorCallback errorCallback) {
			this.context = context;
			this.listener = listener;
			this.errorCallback = errorCallback;
		}

		@Override
		protected Result doInBackground(Params... params) {
			try {
				PackageManager packageManager = this.context.getPackageManager();
				String packageName = this.context.getPackageName();
				String versionName = VersionChecker.getVersionName(packageManager, packageName);
				int sdkVersion = Build.VERSION.SDK_INT;
				List<VersionInfo> versionList = new ArrayList<>();
				List<NotificationInfo> notificationList = new ArrayList<>();
				// SDK_INT fills the versionCode slot and localeName comes from onPreExecute; an
				// exception anywhere here lands in the outer catch.
				VersionChecker.parseUpdateInfo(packageManager, packageName, versionName, sdkVersion, localeName,
						versionList, notificationList, InstallId.getInstallId(this.context));

				if (DebugFlags.isDebugEnabled()) {
					Log.d("r2core", "versionInfoList:" + versionList);
					Log.d("r2core", "notificationInfoList:" + notificationList);
				}

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An exception from the listener resets the gate and goes to onFailure,
						// kept apart from fetch and parse errors, which go to onError.
						try {
							if (listener != null) {
								listener.onResult(versionList, notificationList);
							}
						} catch (Exception e) {
							if (DebugFlags.isDebugEnabled()) {
								Log.d("r2core", e.getMessage(), e);
							}
							lastCheckTime = 0;
							if (errorCallback != null) {
								errorCallback.onFailure(e);
							}
						}
					}
				});
			} catch (Exception e) {
				if (DebugFlags.isDebugEnabled()) {
					Log.d("r2core", "Failed to send data.", e);
				}
				// Reset before posting, so a retry is allowed even before onError runs.
				lastCheckTime = 0;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (errorCallback != null) {
							errorCallback.onError(e);
						}
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			localeName = getLocale(context).toString();
		}
	}

	/**
	 * Both methods run on the main thread: onError for fetch or parse failures, onFailure for
	 * exceptions thrown by the ResultListener.
	 */
	public interface ErrorCallback {
		void onError(Exception exception);

		void onFailure(Exception exception);
	}

	/**
	 * Called on the main thread with lists that are never null but may be empty.
	 */
	public interface ResultListener {
		void onResult(List<VersionInfo> versions, List<NotificationInfo> notifications);
	}
}
