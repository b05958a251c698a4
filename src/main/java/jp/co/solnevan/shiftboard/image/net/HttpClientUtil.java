/*
 * Downloads a URL with OkHttp and returns the body as bytes, or as a string decoded with a named
 * encoding. The request is either a plain GET or a multipart POST, built by a RequestBuilder.
 * fetchString calls fetchBytes, which collects into a memory buffer whatever executeRequest
 * writes. executeRequest takes a per-thread client if one is set, else a lazily built shared
 * client; it checks the in-memory cache rules for GET requests, runs the call through the Firebase
 * performance wrapper and stores the HTTP status in a per-thread slot. Failures are reported to
 * Crashlytics, the call is cancelled and the error surfaces as AppException.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import app.cache.Cache;
import app.exception.AppException;
import app.util.DebugFlags;

import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HttpClient ユーティリティ
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class HttpClientUtil {
    /** OkHttpClient(Shared) */
    private static volatile OkHttpClient sharedClient;

    /** テキストのコンテントタイプ設定 */
    private static final MediaType textMediaType = MediaType.parse("UTF-8");

    /** バイナリのコンテントタイプ設定 */
    private static final MediaType octetStreamMediaType = MediaType.parse("application/octet-stream");

    /** OkHttpClient(ThreadLocal) */
    private static final ThreadLocal<OkHttpClient> clientThreadLocal = new ThreadLocal<OkHttpClient>();

    /** HTTPリクエストの結果ステータスコードを保持 */
    private static final ThreadLocal<Integer> statusCodeThreadLocal = new ThreadLocal<Integer>();

    /** 有効なキャッシュ情報一覧 */
    private static final ArrayList<CacheRule> cacheRules = new ArrayList<CacheRule>();

    /**
     * インタラプタの設定
     */
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        // Runs as a network interceptor on the shared client, so it applies to each request that
        // reaches the network layer. It replaces any existing Cache-Control header, because
        // header() overwrites where addHeader() would append.
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // With getCacheMaxAge returning 3600, the header becomes "max-age=3600,
            // only-if-cached, max-stale=0". Locale.JAPAN fixes how the digits are formatted.
            Request newRequest = request.newBuilder().header(
                    "Cache-Control",
                    String.format(Locale.JAPAN, "max-age=%d, only-if-cached, max-stale=%d", getCacheMaxAge(),
                            0)).build();
            return chain.proceed(newRequest);
        }
    };

    /**
     * リクエストボディの中身を読み取り
     *
     * @param body リクエストボディ
     * @return 文字列化した場合の値
     */
    private static String readRequestBody(RequestBody body) {
        // A body-less request such as a GET gives null. Otherwise the body is written into an okio
        // Buffer and decoded as UTF-8, which serializes the whole body, file parts included. It is
        // only called for debug logging.
        if (body != null) {
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
                return buffer.readString(Charset.forName("UTF-8"));
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // The IOException is wrapped unchecked; inside executeRequest the generic
                // Exception handler turns it into an AppException.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * HTTPクライアントの初期化
     */
    private static synchronized void initClient() {
        // Together with synchronized and the volatile field, this second check makes sure only one
        // thread builds the client, even when several see null in getClient at once.
        if (sharedClient != null) {
            return;
        }
        // Only the connect timeout is set, to 7 seconds; read and write timeouts keep the OkHttp
        // defaults.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(7L, TimeUnit.SECONDS).addNetworkInterceptor(
                cacheControlInterceptor);
        // 端末標準のTrustManagerを設定
        try {
            // 使用可能なものか確認
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs a single X509TrustManager next to the
            // factory, so any other shape aborts the build.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            // SSLコンテキストの初期化
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    DebugDump.logVerbose(getClass(), "setHostnameVerifier");
                    // After a verbose log line, the decision is left to the platform's default
                    // hostname verifier.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            sharedClient = builder.build();
        } catch (Exception e) {
            // On any failure sharedClient stays null, so getClient returns null and the next call
            // tries the build again. Meanwhile newCall on null throws, which executeRequest wraps
            // as AppException.
            DebugDump.logError(HttpClientFactory.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * ログに出力する時にURLからパラメータを取り除く。
     */
    private static String stripQuery(String url) {
        // デバッグ時のみクエリをログ出力する
        final boolean debug = DebugFlags.isDebugEnabled();
        if (!debug && url != null) {
            final int qindex = url.indexOf('?');
            if (qindex >= 0) {
                url = url.substring(0, qindex);
            }
        }
        return url;
    }

    /**
     * リクエストを送信し、サーバーから受信したレスポンスをバイト配列として返します。
     * 
     * @param url Web API のURL
     * @param request リクエスト内容
     * @param skipCache キャッシュをスキップするならば true
     * @return レスポンスのバイト配列
     * @throws AppException 通信エラー
     */
    private static byte[] fetchBytes(final String url, final RequestBuilder request, final boolean skipCache)
            throws AppException {
        ByteArrayOutputStream output = null;
        try {
            // The buffer starts at 4096 bytes and grows as needed. executeRequest is passed a null
            // handler, so the body is copied straight into it.
            output = new ByteArrayOutputStream(4096);
            executeRequest(url, output, request, null, skipCache);
            return output.toByteArray();
        } finally {
            // Runs on both success and failure; an AppException from executeRequest still
            // propagates after this close.
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * リクエストを送信し、サーバーから受信したレスポンスを指定の encoding で文字列化したものを返します。
     * 
     * @param url Web API のURL
     * @param encoding レスポンス文字列のエンコード名
     * @param request リクエスト内容
     * @param skipCache キャッシュをスキップするならば true
     * @return ファイル内容を encoding の文字列として読み取ったものを返す
     * @throws AppException 通信エラー
     */
    public static String fetchString(final String url, final String encoding, final RequestBuilder request,
            final boolean skipCache) throws AppException {
        // Any AppException from the request passes through; only the decoding step is handled
        // here.
        final byte[] bytes = fetchBytes(url, request, skipCache);
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // An unknown encoding name is reported to Crashlytics and turned into AppException,
            // which keeps the caller's error handling to one checked type.
            throw new AppException("Unsupported encoding: " + encoding, e);
        }
    }

    /**
     * OkHttpClientを取得
     *
     * @return HttpClient
     */
    private static OkHttpClient getClient() {
        // A client placed in the thread-local slot takes priority over the shared one, for the
        // current thread only.
        final OkHttpClient local = clientThreadLocal.get();
        if (local != null) {
            if (DebugFlags.isDebugEnabled()) {
                Log.d("SBHttpClientUtil", "Used OkHttpClient in ThreadLocal.");
            }
            return local;
        }

        // This unsynchronized check skips the lock once the client exists; initClient checks again
        // under the lock.
        if (sharedClient == null) {
            initClient();
        }
        return sharedClient;
    }

    /**
     * リクエストを実行します
     * 
     * @param url URL
     * @param output 出力先
     * @param request リクエスト
     * @param handler レスポンスハンドラ
     * @param skipCache キャッシュをスキップするならば true
     * @return 実行したコール
     */
    @SuppressWarnings({ "resource", "unused" })
    private static Call executeRequest(final String url, final OutputStream output, RequestBuilder request,
            final ResponseHandler handler, final boolean skipCache) throws AppException {
        // ステータスコードの初期化
        statusCodeThreadLocal.set(0);
        // Resetting the status first means any exception that leaves before the response arrives
        // leaves 0 in the slot rather than a previous request's code.
        Call call = null;
        InputStream input = null;
        ByteArrayOutputStream responseBuffer = null;
        // A null builder means a plain GET with no parameters.
        if (request == null) {
            request = new PlainRequest();
        }
        try {
            // リクエストの作成
            final Request req = request.createRequest(url);
            // コールの生成
            call = getClient().newCall(req);
            // デバッグ時はリクエスト内容をログ出力
            if (DebugFlags.isDebugEnabled()) {

                // Debug-only output of the URL, the body and each header; reading the body
                // serializes it a second time, separate from the actual send.
                Log.d("SBHttpClientUtil", "送信します。");
                Log.d("SBHttpClientUtil", "送信先: " + req.url().toString());
                Log.d("SBHttpClientUtil", "送信内容:\n" + readRequestBody(req.body()));
                int headerCount = req.headers().size();
                for (int cnt = 0; cnt < headerCount; cnt++) {
                    Log.d("SBHttpClientUtil", "リクエストヘッダ : " + req.headers().name(cnt) + "=" + req.headers().value(cnt));
                }
            }
            // レスポンスキャッシュ処理
            CacheRule rule = null;
            // The cache is consulted only when the caller allows it, at least one rule exists and
            // the method is GET.
            if (!skipCache) {
                if (!cacheRules.isEmpty()) {
                    if ("GET".equals(req.method())) {
                        for (final CacheRule cacheRule : cacheRules) {
                            // matches() needs the pattern to cover the whole URL, not just a
                            // substring; the first matching rule wins, even on a miss, and is kept
                            // in rule for storing the response later.
                            if (cacheRule.urlPattern.matcher(url).matches()) {
                                rule = cacheRule;
                                // キャッシュコンテンツがあれば取得して返却
                                final byte[] cache = cacheRule.responseCache.get(url);
                                // On a hit the cached bytes go to output, the status is recorded
                                // as 200 and the call is returned without ever being executed.
                                if (cache != null) {
                                    ByteArrayInputStream bi = null;
                                    try {
                                        bi = new ByteArrayInputStream(cache);
                                        IoUtils.copy(bi, output);
                                        statusCodeThreadLocal.set(200);
                                        // キャッシュ取得したことをログに出力
                                        if (DebugFlags.isDebugEnabled()) {
                                            Log.d("SBHttpClientUtil",
                                                    "Request URL: Return from cache. url= " + url);
                                        }
                                        return call;
                                    } catch (Exception ex) {
                                        if (DebugFlags.isDebugEnabled()) {
                                            Log.w("SBHttpClientUtil", ex);
                                        }
                                        // A failure while copying from the cache empties that
                                        // rule's whole cache and falls through to a real network
                                        // request.
                                        cacheRule.responseCache.clear();
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    } finally {
                                        IoUtils.closeQuietly(bi);
                                    }
                                }
                                // 最初にマッチしたキャッシュルールのみ使用する
                                break;
                            }
                        }
                    }
                }
            }
            // 通信ログに出力
            if (DebugFlags.isDebugEnabled()) {
                Log.d("SBHttpClientUtil", "Request URL: url= " + url);
            }
            // 通信処理
            final Response response = FirebasePerfOkHttpClient.execute(call);
            // ステータスコードの設定
            final int statusCode = response.code();
            // The status is stored before the body is read, so it stays visible even if reading
            // the body fails later.
            statusCodeThreadLocal.set(statusCode);
            if (handler == null) {
                // handlerが設定されていなければ入力ストリームを取得
                input = request.readStream(response);
                // キャッシュルールに該当し HTTP 200 OK の場合はキャッシュに保存
                if (rule != null && statusCode == 200) {
                    ByteArrayInputStream cacheInput = null;
                    try {
                        // The whole body is buffered in memory first so the same bytes can go to
                        // both output and the cache.
                        responseBuffer = new ByteArrayOutputStream();
                        if (handler != null) {
                            // ResponseHandler は処理を持たない
                            throw new NullPointerException();
                        } else {
                            // handlerが設定されていなければ入力ストリームから読み込み
                            IoUtils.copy(input, responseBuffer);
                            response.body().close();
                        }
                        byte[] data = responseBuffer.toByteArray();
                        cacheInput = new ByteArrayInputStream(data);
                        IoUtils.copy(cacheInput, output);
                        // The entry is stored only after output has received the data, so a failed
                        // copy leaves nothing cached.
                        rule.responseCache.put(url, data, rule.maxAge);

                    } catch (Exception ex) {
                        // キャッシュ処理のエラーはログに出力して続行
                        if (DebugFlags.isDebugEnabled()) {
                            Log.w("SBHttpClientUtil", ex);
                        }
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } finally {
                        // レスポンスバッファ、キャッシュ用入力ストリームのクローズ処理
                        IoUtils.closeQuietly(responseBuffer);
                        IoUtils.closeQuietly(cacheInput);
                    }
                } else {
                    if (handler != null) {
                        // ResponseHandler は処理を持たない
                        throw new NullPointerException();
                    } else {
                        // handlerが設定されていなければ入力ストリームから読み込み
                        IoUtils.copy(input, output);
                        // Without a cache rule the body streams straight into output, with no
                        // intermediate buffer.
                        response.body().close();
                    }
                }
            } else {
                // ResponseHandler は処理を持たない
                throw new NullPointerException();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts, AppExceptions and all other exceptions each cancel the call and are
            // reported. Only AppException is rethrown as is; the others are wrapped with the URL
            // passed through stripQuery.
            if (call != null) {
                // 通信のキャンセル
                call.cancel();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new AppException("Failed to access " + stripQuery(url), e);
        } catch (AppException e) {
            if (call != null) {
                // 通信のキャンセル
                call.cancel();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } catch (Exception e) {
            if (call != null) {
                // 通信のキャンセル
                call.cancel();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new AppException("Failed to access " + stripQuery(url), e);
        } finally {
            // 入力ストリームの解放
            IoUtils.closeQuietly(input);
        }

        // Reached only after a network request; a cache hit returns earlier.
        return call;
    }

    /**
     * キャッシュの最大有効期間
     */
    private static long getCacheMaxAge() {
        // Seconds; read only by the Cache-Control interceptor, not by the CacheRule entries, which
        // carry their own maxAge.
        return 3600L;
    }

    /**
     * HTTP リクエストを作成します
     * 
     */
    public static interface RequestBuilder {

        /**
         * リクエストを生成します
         * 
         * @param url URL
         * @return リクエスト
         */
        public Request createRequest(String url);

        /**
         * レスポンスの入力ストリームを取得します
         * 
         * @param response レスポンス
         * @return 入力ストリーム
         */
        public InputStream readStream(Response response);
    }

    /**
     * パラメータが何もないプレーンなリクエストを作成します
     * 
     */
    private static class PlainRequest implements RequestBuilder {

        /**
         * Builds a GET, OkHttp's default when no method is set, with no body or extra headers.
         */
        @Override
        public Request createRequest(String url) {
            return new Request.Builder().url(url).build();
        }

        @Override
        public InputStream readStream(Response response) {
            // executeRequest closes the returned stream in its finally block.
            return response.body().byteStream();
        }
    }

    /**
     * Builds the multipart form body once, in the constructor, and sends that same body as a POST
     * from each createRequest call.
     */
    public static class MultipartRequest implements RequestBuilder {

        RequestBody requestBody;

        public MultipartRequest(final Map<String, String> params, final Map<String, File> fileParams,
                final Bitmap bitmap) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Each entry of params becomes a text form field, except the key "imgFile". For that
            // key the map value is ignored and bitmap is sent instead, so bitmap must be non-null
            // whenever that key is present.
            if (!(params == null || params.isEmpty())) {
                for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, String> entry = iterator.next();
                    if ("imgFile".equals(entry.getKey())) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 100 is sent as an octet-stream file part with a fixed
                        // file name.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bitmapData = baos.toByteArray();
                        String tmpFileId = "sftProfileImage";
                        RequestBody fileBody = RequestBody.create(octetStreamMediaType, bitmapData);
                        builder.addFormDataPart(entry.getKey(), tmpFileId, fileBody);
                    } else {
                        builder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
            }

            if (!(fileParams == null || fileParams.isEmpty())) {
                // Each file is sent under its map key, with the file's own name as the part's file
                // name.
                for (Iterator<Map.Entry<String, File>> iterator = fileParams.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, File> entry = iterator.next();
                    File file = entry.getValue();
                    final RequestBody part = RequestBody.create(textMediaType, file);
                    builder.addFormDataPart(entry.getKey(), file.getName(), part);
                }
            }
            // Built once, so the form cannot change after construction.
            requestBody = builder.build();
        }

        @Override
        public Request createRequest(String url) {
            return new Request.Builder().url(url).post(requestBody).build();
        }

        @Override
        public InputStream readStream(Response response) {
            return response.body().byteStream();
        }
    }

    /**
     * レスポンスハンドラ
     * 
     */
    private static class ResponseHandler {
    }

    /**
     * キャッシュのルール
     * 
     */
    private static class CacheRule {

        /** キャッシュの有効期間 */
        long maxAge;

        /** レスポンスキャッシュ */
        Cache<byte[]> responseCache;

        /** URLパターン */
        Pattern urlPattern;
    }
}
