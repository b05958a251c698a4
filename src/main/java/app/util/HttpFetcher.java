/*
 * Fetches HTTP responses with OkHttp and writes the body to an OutputStream, optionally serving or
 * storing GET bodies through per-URL-pattern byte caches. fetchBytes and fetchString wrap execute,
 * which gets a request from a RequestFactory, takes a client from a per-thread slot or a lazily
 * built shared client, tries the first matching cache rule and otherwise runs the call. The body
 * is then copied out and, when a rule matched and the status is 200, also cached. lastStatusCode
 * records the outcome per thread, and failures cancel the call and surface as AppException types.
 */
package app.util;

import android.annotation.TargetApi;
import android.util.Log;

import app.cache.Cache;
import app.exception.AppException;
import app.exception.StatusException;
import app.exception.WrappedException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

@Deprecated
@TargetApi(4)
public class HttpFetcher {

	private final static MediaType utf8Charset = MediaType.parse("UTF-8");
	/**
	 * When the calling thread has a client stored here, getClient returns it in place of the
	 * shared client.
	 */
	private static final ThreadLocal<OkHttpClient> threadClient = new ThreadLocal<OkHttpClient>();
	/**
	 * execute sets this to 0 at its start, then to 200 on a cache hit or to the real response code
	 * once the call returns.
	 */
	private static final ThreadLocal<Integer> lastStatusCode = new ThreadLocal<Integer>();
	/**
	 * execute scans these in list order and uses only the first rule whose pattern matches the
	 * whole URL.
	 */
	private static final ArrayList<CacheRule> cacheRules = new ArrayList<CacheRule>();

	/**
	 * Built at most once by createSharedClient; volatile so the unlocked null check in getClient
	 * sees a finished client.
	 */
	private static volatile OkHttpClient sharedClient;


	/**
	 * urlPattern must match the entire URL; ttl is handed unchanged to byteCache.put when a body
	 * is stored.
	 */
	static class CacheRule { // 共有のステート
		Pattern urlPattern;
		Cache<byte[]> byteCache;
		long ttl;
	}


	/**
	 * execute calls buildRequest first, then isSuccess with the status code, then openStream for
	 * the body to copy.
	 */
	public interface RequestFactory {
		/**
		 * リクエストの作成
		 */
		Request buildRequest(String url);

		/**
		 * レスポンスからコンテントを読み込むInputStreamを取り出す
		 */
		InputStream openStream(Response response);

		/**
		 * レスポンスが成功かどうか判断する
		 */
		boolean isSuccess(int statusCode);

	}

	public static class DefaultRequestFactory implements RequestFactory {
		@Override
		public Request buildRequest(String url) {
			return new Request.Builder().url(url).build();
		}

		@Override
		public InputStream openStream(Response response) {
			return response.body().byteStream();
		}

		@Override
		public boolean isSuccess(int statusCode) {
			return statusCode == 200;
		}
	}


	public static class HeaderRequestFactory implements RequestFactory {
		/**
		 * Despite its name, this holds a form-encoded POST body built from the pairs; it stays
		 * null when the list is null or empty.
		 */
		protected RequestBody headers;

		public HeaderRequestFactory(List<Pair<String, String>> headerList) {
			if (headerList != null && !headerList.isEmpty()) {
				FormBody.Builder builder = new FormBody.Builder();
				for (Pair<String, String> p : headerList) {
					builder.add(p.key, p.value);
				}
				this.headers = builder.build();
			}
		}

		@Override
		public Request buildRequest(String url) {
			// Always a POST, with an empty form when there are no pairs, so these requests never
			// pass the GET check for caching. For example, pairs (a,1) and (b,2) post a=1&b=2.
			return new Request.Builder().url(url).post(headers != null ? headers : new FormBody.Builder().build()).build();
		}

		@Override
		public InputStream openStream(Response response) {
			return response.body().byteStream();
		}

		@Override
		public boolean isSuccess(int statusCode) {
			// Accepts 201 as well, but execute caches only status 200, so 201 bodies always go
			// straight to the output.
			return (statusCode == 200 || statusCode == 201);
		}

	}

	public static class Result {
	}




	/**
	 * Serialises the body into a buffer and reads it back as UTF-8 for debug logging; an
	 * IOException becomes an unchecked RuntimeException.
	 */
	private static String bodyToString(final RequestBody request) {
		if (request == null) {
			return null;
		}
		try {
			final okio.Buffer buffer = new okio.Buffer();
			request.writeTo(buffer);
			return buffer.readString(java.nio.charset.StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}



	/**
	 * The lock plus the second null check mean racing first callers build only one client, with a
	 * 7-second connect timeout.
	 */
	private synchronized static void createSharedClient() {
		if (sharedClient != null) {
			return;
		}

		sharedClient = new OkHttpClient.Builder().connectTimeout(7, TimeUnit.SECONDS).build();
	}

	/**
	 * URLからクエリーパラメタを削除する
	 *
	 * デバッグモードではそのまま返す。
	 */
	static String stripQuery(String url) {
		if (DebugFlags.isDebugEnabled() || url == null) {
			return url;
		} else {
			int pos = url.indexOf('?');
			if (pos >= 0) {
				return url.substring(0, pos);
			} else {
				return url;
			}
		}
	}


	/**
	 * HTTPレスポンスをバイト配列として取ってくる
	 *
	 * @throws AppException
	 */
	public static byte[] fetchBytes(String url, RequestFactory factory, boolean noCache) throws AppException {
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream(4096);
			// A null Result makes execute read the body through factory.openStream.
			execute(url, os, factory, null,noCache);
			return os.toByteArray();
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}




	public static String fetchString(String url, String encoding, RequestFactory factory, boolean noCache) throws AppException {
		byte[] bytes = fetchBytes(url, factory, noCache);
		try {
			// The bytes are decoded only after the whole body is fetched; an unknown encoding name
			// becomes an AppException.
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new AppException("Unsupported encoding: " + encoding, e);
		}
	}




	public static OkHttpClient getClient() {
		OkHttpClient client = threadClient.get();
		if (client != null) {
			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "Used OkHttpClient in ThreadLocal.");
			}
			return client;
		}
		if (sharedClient == null) {
			createSharedClient();
		}
		return sharedClient;
	}




	/**
	 * 結果を OutputStream に書き込む ResultがNullの場合はFactoryからもらったOpenStreamする
	 *
	 * @throws AppException
	 */
	static Call execute(String url, OutputStream os, RequestFactory factory, Result result, boolean noCache) throws AppException {

		if (factory == null) {
			// The default factory issues a plain GET and accepts only status 200.
			factory = new DefaultRequestFactory();
		}

		Call call = null;
		// Resetting first means a failure before any response leaves 0 rather than a code from
		// this thread's previous request.
		lastStatusCode.set(0);
		InputStream is = null;
		ByteArrayOutputStream cacheStream = null;
		ByteArrayInputStream cacheInputStream = null;

		try {
			Request request = factory.buildRequest(url);
			call = getClient().newCall(request);

			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "送信します。");
				Log.d("r2core", "送信先: " + request.url());
				Log.d("r2core", "送信内容:\n" + bodyToString(request.body()));

				Headers headers = request.headers();
				for (int i = 0; i < headers.size(); ++i) {
					Log.d("r2core", "リクエストヘッダ : " + headers.name(i) + "=" + headers.value(i));
				}
			}


			CacheRule cacheRule = null;
			// Caching is considered only when noCache is false, rules exist and the method is GET.
			if (!noCache && !cacheRules.isEmpty() && "GET".equals(request.method())) {
				for (final CacheRule rule : cacheRules) {
					if (rule.urlPattern.matcher(url).matches()) {
						cacheRule = rule;
						break;
					}
				}
			}

			if (cacheRule != null) {
				// キャッシュが対象あり
				byte[] cacheEntry = cacheRule.byteCache.get(url);
				// On a hit the call is returned without ever being executed, and the cached bytes
				// go to os.
				if (cacheEntry != null) {
					try {
						cacheInputStream = new ByteArrayInputStream(cacheEntry);
						StreamUtils.copy(cacheInputStream, os);
						lastStatusCode.set(200);
						if (DebugFlags.isDebugEnabled()) {
							Log.d("r2core", "Request URL: Return from cache. url= " + url);
						}
						return call;
					} catch (Exception e) {
						// キャッシュの読み出しに失敗したらキャッシュを消してネットワークから取得する
						if (DebugFlags.isDebugEnabled()) {
							Log.w("r2core", e);
						}
						// A failed read clears the whole cache of this rule, not just this URL,
						// and the method continues to the network fetch.
						cacheRule.byteCache.clear();
					} finally {
						StreamUtils.closeQuietly(cacheInputStream);
					}
				}
			}

			if (DebugFlags.isDebugEnabled()) {
				Log.d("r2core", "Request URL: url= " + url);
			}

			Response httpResponse = call.execute();
			final int statusCode = httpResponse.code();
			lastStatusCode.set(statusCode);
			if (!factory.isSuccess(statusCode)) {
				// Any status the factory rejects stops here, before the body is read.
				throw new StatusException(url, statusCode, httpResponse.message());
			}

			// A non-null Result throws NullPointerException, which the generic catch below turns
			// into an AppException.
			if (result == null) {
				is = factory.openStream(httpResponse);
			} else {
				// Result を使った出力には対応していない
				throw new NullPointerException();
			}

			// キャッシュに保存する
			if (cacheRule != null && !noCache && statusCode == 200) {
				// The body is held fully in memory so the same bytes go both to os and into the
				// cache. Exceptions here are logged and rethrown, so the fetch fails.
				try {
					// The response body is closed before os is written, and the cache entry is
					// stored only after the copy to os succeeds, so a failed write leaves the
					// cache unchanged.
					cacheStream = new ByteArrayOutputStream();
					StreamUtils.copy(is, cacheStream);
					httpResponse.body().close();
					byte[] bytes = cacheStream.toByteArray();
					cacheInputStream = new ByteArrayInputStream(bytes);
					StreamUtils.copy(cacheInputStream, os);
					cacheRule.byteCache.put(url, bytes, cacheRule.ttl);
				} catch (Exception e) {
					if (DebugFlags.isDebugEnabled()) {
						Log.w("r2core", e);
					}
					// The rethrown exception reaches the outer catch blocks, which cancel the call
					// and wrap it.
					throw e;
				} finally {
					StreamUtils.closeQuietly(cacheStream);
					StreamUtils.closeQuietly(cacheInputStream);
				}


			} else { // キャッシュに保存しない場合はダイレクト出力
				// Taken when no rule matched, when noCache is set, or when an accepted status is
				// not 200.
				StreamUtils.copy(is, os);
				httpResponse.body().close();
				return call;
			}
		}
		catch (SocketTimeoutException e) {
			// Timeouts are wrapped in WrappedException rather than the generic AppException.
			if (call != null) {
				call.cancel();
			}
			throw new WrappedException(e);
		} catch (AppException e) {
			if (call != null) {
				call.cancel();
			}
			throw e;
		} catch (Exception e) {
			if (call != null) {
				call.cancel();
			}
			// Other exceptions, including the NullPointerException above, become an AppException
			// naming the URL via stripQuery.
			throw new AppException("Failed to access " + stripQuery(url), e);
		} finally {
			// Closes the response stream on every path; it is still null after a cache hit or an
			// early failure.
			StreamUtils.closeQuietly(is);
		}
		// Reached after the cache-store branch completes.
		return call;
	}
}
