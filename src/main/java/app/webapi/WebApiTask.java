/*
 * A deprecated AsyncTask that fetches the URL given as the first execute argument, parses the text
 * with a ResponseParser and reports through an ApiCallback on the main thread. For "get", params
 * are appended to the URL as a query; for any other method they go to a HeaderRequestFactory.
 * Failures become negative codes in errorCode, which onPostExecute checks before the parser's own
 * code. context, callback and parser must all be set before execute, or onPreExecute throws.
 */
package app.webapi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.exception.LegacyRuntimeException;
import app.exception.WrappedException;
import app.util.DebugFlags;
import app.util.HttpFetcher;
import app.util.Pair;
import app.util.UrlBuilder;

import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Web APIを呼び出して、その後の処理を行うタスクを表します。
 *
 * @param <T> Web API呼び出しの戻り値の型。
 */
@TargetApi(4)
@Deprecated
public class WebApiTask<T> extends AsyncTask<String, Void, T> {

    /**
     * Compared with exact lowercase "get"; any other value, e.g. "GET", takes the non-GET path.
     */
    protected String httpMethod = "get";
    protected List<Pair<String, String>> params;
    protected Map<String, String> headers;
    protected HttpFetcher.RequestFactory transport;
    protected boolean allowRetry;
    protected String paramEncoding = "UTF-8";
    protected String responseEncoding = "UTF-8";
    /**
     * Zero means no error; it is set in doInBackground and read in onPostExecute.
     */
    protected int errorCode;
    protected Context context;
    protected ApiCallback<T> callback;
    protected ResponseParser<T> parser;

    /**
     * Set at the start of each phase and removed in finally, so code the parser or callback calls
     * on the same thread can reach the Context, and nothing is left behind on reused threads.
     */
    protected static final ThreadLocal<Context> contextHolder = new ThreadLocal<Context>();

    public WebApiTask() {
    }

    @Override
    protected T doInBackground(String... params) {
        contextHolder.set(context);
        String url = params[0];
        try {
            if (this.httpMethod.equals("get")) {
                if (this.params != null && !this.params.isEmpty()) {
                    // The query is encoded with paramEncoding, while the response text is decoded
                    // with responseEncoding.
                    UrlBuilder.QueryBuilder builder = UrlBuilder.newBuilderWithCharset(url, paramEncoding);
                    for (Pair<String, String> pair : this.params) {
                        builder.addParam(pair.key, pair.value);
                    }
                    url = builder.build();
                }
            }

            // A default transport is chosen only when none was supplied, and it is stored in the
            // field.
            if (this.transport == null) {
                if (this.httpMethod.equals("get")) {
                    this.transport = new HttpFetcher.DefaultRequestFactory();
                } else {
                    // POSTの場合です。
                    this.transport = new HttpFetcher.HeaderRequestFactory(this.params);
                }
            }

            // The wrapper adds the configured headers to each request the transport builds.
            String content =
                    HttpFetcher.fetchString(url, responseEncoding,
                            new ParamInjectingClient(this.transport, this.headers), this.allowRetry);

            // A null or empty body sets -101 and skips the parser.
            if (TextUtils.isEmpty(content)) {
                // 空のレスポンス
                this.errorCode = -101;
                return null;
            }

            return parser.parse(content);
        } catch (LegacyRuntimeException e) {
            // Rethrown without an error code, so it propagates out of doInBackground instead of
            // reaching onError.
            throw e;
        } catch (Exception e) {
            if (e instanceof WrappedException) {
                // タイムアウト
                this.errorCode = -105;
                if (DebugFlags.isDebugEnabled()) {
                    Log.w("r2core", "Connection timed out.", e);
                }
            } else {
                this.errorCode = -102;
            }
            if (DebugFlags.isDebugEnabled()) {
                Log.w("r2core", "WebApiTask error.", e);
            }
        } finally {
            // Runs on every path, including the rethrow above.
            contextHolder.remove();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        contextHolder.set(context);
        try {
            super.onCancelled();
            // AsyncTask calls this on the main thread instead of onPostExecute for a cancelled
            // task.
            this.callback.onCancelled();
        } finally {
            contextHolder.remove();
        }
    }

    @Override
    protected void onPostExecute(T result) {
        contextHolder.set(context);
        try {
            // The task's own code takes priority, then the parser's. For example, a parse that set
            // code 3 yields onError(3). With both codes at zero, onSuccess is called even if
            // result is null.
            if (this.errorCode != 0) {
                this.callback.onError(this.errorCode);
                return;
            }

            if (this.parser.getErrorCode() != 0) {
                this.callback.onError(this.parser.getErrorCode());
                return;
            }

            this.callback.onSuccess(result);
        } finally {
            contextHolder.remove();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the calling thread before the background work, so the exception escapes from
        // execute itself.
        if (this.context == null || this.callback == null || this.parser == null) {
            if (DebugFlags.isDebugEnabled()) {
                Log.w("r2core",
                        "WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
            }
            throw new IllegalArgumentException(
                    "WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
        }
    }

    public WebApiTask(Context context, ApiCallback<T> callback, ResponseParser<T> parser) {
        this.context = context;
        this.callback = callback;
        this.parser = parser;
    }

    /**
     * Web API呼び出しの成否をコールバックで受け取ります。
     *
     * @param <T> Web APIの戻り値の型。
     */
    public static interface ApiCallback<T> {

        /**
         * Web API呼び出しが成功した際に呼び出されます。
         *
         * @param object Web APIの戻り値形式にパースされたオブジェクト
         */
        public void onSuccess(T object);

        /**
         * Web API呼び出しがエラーになった際に呼び出されます。
         */
        public void onError(int errorCode);

        /**
         * Web API呼び出しをキャンセルした場合に呼び出されます。
         */
        public void onCancelled();
    }

    /**
     * Web APIからのレスポンスをオブジェクトに変換します。
     */
    public static interface ResponseParser<T> {

        /**
         * APIのレスポンスを解析し結果を返します。
         */
        public T parse(String response);

        public int getErrorCode();
    }

    /**
     * Wraps a transport: buildRequest adds the extra headers to the delegate's request, and every
     * other call passes straight through.
     */
    private static class ParamInjectingClient implements HttpFetcher.RequestFactory {

        HttpFetcher.RequestFactory delegate;

        Map<String, String> headers;

        ParamInjectingClient(HttpFetcher.RequestFactory delegate, Map<String, String> headers) {
            this.delegate = delegate;
            this.headers = headers;
        }

        public Request buildRequest(String url) {
            Request request = delegate.buildRequest(url);
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> elem : headers.entrySet()) {
                    // Each header rebuilds the request; addHeader keeps existing values with the
                    // same name rather than replacing them.
                    request = request.newBuilder().addHeader(elem.getKey(), elem.getValue()).build();
                }
            }
            return request;
        }

        public InputStream openStream(Response response) {
            return delegate.openStream(response);
        }

        public boolean isSuccess(int statusCode) {
            return delegate.isSuccess(statusCode);
        }
    }
}
