/*
 * Posts a report as a URL-encoded form. sendReport drops the call when appIdText is blank, writes
 * an appKey from encodeAppKey into the caller's map, and passes each pair through limitParamLength
 * so that listed fields are cut to a UTF-8 byte limit. It then sends the request synchronously
 * with the shared HTTP client and deletes the attachment file once a response arrives. Any
 * exception ends the call with only debug logging; VersionChecker also reuses encodeAppKey for its
 * query.
 */
package app.key;

import android.util.Base64;
import android.util.Log;

import app.exception.AppException;
import app.http.HttpClientProvider;
import app.util.DebugFlags;
import app.util.StringUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ReportSender {
	/**
	 * Maximum UTF-8 byte length per parameter name; names not listed are sent unchanged, and the
	 * map is read-only once the class is initialised.
	 */
	protected final static Map<String, Integer> limits;
	private final static String lineSeparator = System.getProperty("line.separator");

	static {
		Map<String, Integer> m = new HashMap<String, Integer>();
		m.put("versionName", 20);
		m.put("stackTrace", 8000);
		limits = Collections.unmodifiableMap(m);
	}

	/**
	 * Joins the epoch milliseconds and appIdText with a newline, so 1000 and "abc" give
	 * "1000\nabc". It then Base64-encodes the UTF-8 bytes without line breaks, so the key changes
	 * with the time.
	 */
	public static String encodeAppKey(String appIdText) throws AppException {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(System.currentTimeMillis());
			sb.append("\n");
			sb.append(appIdText);
			return Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	private static Request buildRequest(final String url, final Map<String, String> params) {
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		StringBuilder sbMsg = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				// A pair whose truncation throws is left out of both the body and the debug log by
				// the continue below.
				formBodyBuilder.add(entry.getKey(), limitParamLength(entry.getKey(), entry.getValue()));
			} catch (UnsupportedEncodingException e) {
				// ignore
				continue;
			}
			// Logs the value before truncation, so debug output can be longer than what is sent.
			sbMsg.append(entry.getKey()).append(": ").append(entry.getValue()).append(lineSeparator);
		}

		if (DebugFlags.isDebugEnabled()) {
			Log.e("r2core", "Send the following params to " + url);
			Log.e("r2core", sbMsg.toString());
		}

		return new Request.Builder()
				.url(url)
				.post(formBodyBuilder.build())
				.addHeader("content-type", "application/json")
				.build();
	}

	public static String getVmVersion() {
		return System.getProperty("java.vm.version");
	}

	/**
	 * Blocks until the response arrives, so call it off the main thread; params must be mutable
	 * because appKey is written into it.
	 */
	public static void sendReport(String url, Map<String, String> params, final File attachment) {
		try {
			String appIdText = params.get("appIdText");
			if (StringUtils.isBlank(appIdText)) {
				return;
			}
			params.put("appKey", encodeAppKey(appIdText));
			byte[] responseBytes = executeRequest(buildRequest(url, params));
			// Reached only after the request returned, so a failed send keeps the attachment file.
			if (attachment != null && attachment.exists()) {
				if (!attachment.delete()) {
					if (DebugFlags.isDebugEnabled()) {
						Log.w("r2core", "Failed to delete " + attachment.getAbsolutePath());
					}
				}
			}
			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "response: " + new String(responseBytes));
			}
		} catch (Exception e) {
			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "Failed to send a report.", e);
			}
		}
	}

	private static byte[] executeRequest(Request request) throws IOException {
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

		return response.body().bytes();
	}

	/**
	 * A 25-character ASCII versionName becomes its first 20 characters, and a stackTrace is cut to
	 * at most 8000 bytes.
	 */
	protected static String limitParamLength(final String key, final String value)
			throws UnsupportedEncodingException {
		Map<String, Integer> map = limits;
		if (map.containsKey(key)) {
			return StringTruncator.truncateToBytes(value, map.get(key));
		}
		return value;
	}
}
