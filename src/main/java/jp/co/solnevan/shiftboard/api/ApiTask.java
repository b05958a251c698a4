/*
 * Wraps a single OkHttp request. The constructor builds either a GET with query parameters or a
 * POST form body from URL-encoded params. The setters add headers or a client, and execute builds
 * the request and enqueues it asynchronously. OkHttp calls onFailure or onResponse on its own
 * thread, and those turn the outcome into success, an error code, or cancellation. Each outcome is
 * posted to the main looper, so the Callback methods run on the UI thread. Because the request is
 * only built in execute, setters must be called before it.
 */
package jp.co.solnevan.shiftboard.api;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ApiTask<T, V> implements okhttp3.Callback {
    public static final class Method {
        public static final String GET = "get";
        public static final String POST = "post";

        private Method() {}
    }

    /**
     * Negative codes mark failures this class detects itself; any non-zero code from the parser is
     * passed to onError as is, and 0 means no error.
     */
    public static final class ErrorCd {
        public static final int NETWORK = -1;
        public static final int HTTP = -2;
        public static final int PARSE = -3;
        public static final int API = -4;

        private ErrorCd() {}
    }

    /**
     * parse is called first and the error getters are read afterwards, so a parser must keep the
     * error state from its last parse.
     */
    public interface Parser<A, B> {
        public A parse(String json);

        public int getErrorCode();

        public B getErrorData();
    }

    public interface Callback<C, D> {
        public void onSuccess(C dto);

        public void onError(int errorCode, D dto, int statusCode);

        public void onCancelled();
    }

    public static class Param {
        public String key;
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private Request.Builder mBuilder;
    private OkHttpClient mClient;
    private Call mCall;
    private Parser<T, V> mParser;
    private Callback<T, V> mCallback;
    private boolean mCancelled;
    private Handler mHandler;

    public ApiTask(String method, String url, List<Param> params, Parser<T, V> parser) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mParser = parser;
        this.mBuilder = new Request.Builder();

        if (Method.POST.equals(method)) {
            this.mBuilder.url(url);

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                for (Param param : params) {
                    // Keys and values are encoded here and added with addEncoded so OkHttp does
                    // not encode them again; for example "a b" is sent as "a+b".
                    formBodyBuilder.addEncoded(urlEncode(param.key), urlEncode(param.value));
                }
            }
            this.mBuilder.post(formBodyBuilder.build());
        } else {
            // Any query already in url is kept, and the params are appended after it.
            HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url).newBuilder();
            if (params != null && params.size() > 0) {
                for (Param param : params) {
                    httpUrlBuilder.addEncodedQueryParameter(urlEncode(param.key), urlEncode(param.value));
                }
            }
            this.mBuilder.url(httpUrlBuilder.build()).get();
        }
    }

    public void cancel() {
        this.mCancelled = true;

        // Calling cancel before execute only sets the flag; a later execute still sends the
        // request, but its outcome is delivered as onCancelled.
        if (this.mCall == null) {
            return;
        }

        // On the main thread, Call.cancel is handed to the client's dispatcher executor so it runs
        // off the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 別スレッドで中断
            this.mClient.dispatcher().executorService().execute(new Runnable() {

                @Override
                public void run() {
                    mCall.cancel();
                }
            });
        } else {
            this.mCall.cancel();
        }
    }

    public void execute(Callback<T, V> callback) {
        this.mCallback = callback;

        // The shared OkHttpHelper client is used unless setHttpClient supplied one before this
        // call.
        if (mClient == null) {
            this.mClient = OkHttpHelper.getClient();
        }

        Request request = this.mBuilder.build();

        this.mCall = this.mClient.newCall(request);
        // The call is enqueued through the Firebase Performance wrapper, with this object
        // receiving the OkHttp callbacks.
        FirebasePerfOkHttpClient.enqueue(this.mCall, this);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Once cancelled, a failure, including the IOException that cancelling can cause, is
        // reported as a cancellation rather than as NETWORK.
        if (this.mCancelled) {
            this.callCancelOnUiThread();
            return;
        }

        // There is no response here, so the status code is reported as 0.
        this.callErrorOnUiThread(ErrorCd.NETWORK, 0, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        int statusCode = response.code();

        // HTTPレスポンスエラーの場合
        if (!response.isSuccessful()) {
            // isSuccessful covers 200 to 299; for example a 404 closes the body and ends in
            // onError(HTTP, null, 404).
            response.close();
            this.callErrorOnUiThread(ErrorCd.HTTP, statusCode, null);
            return;
        }

        try {
            // string() reads the whole body and closes it.
            String json = response.body().string();

            T dto = this.mParser.parse(json);

            int errorCd = this.mParser.getErrorCode();
            if (errorCd != 0) {
                this.callErrorOnUiThread(errorCd, statusCode, this.mParser.getErrorData());
                return;
            }

            this.callSuccessOnUiThread(dto);

        } catch (IOException | NullPointerException e) {
            this.callErrorOnUiThread(ErrorCd.PARSE, statusCode, null);
        }
    }

    public void setAuthorization(String credential) {
        // header replaces any Authorization value set earlier, so only the last call takes effect.
        this.mBuilder.header("Authorization", credential);
    }

    public void setAuthorization(String user, String password) {
        this.mBuilder.header("Authorization", Credentials.basic(user, password));
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.mClient = httpClient;
    }

    public void setUserAgent(String userAgent) {
        this.mBuilder.header("User-Agent", userAgent);
    }

    private void callCancelOnUiThread() {
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onCancelled();
            }
        });
    }

    private void callErrorOnUiThread(final int errorCode, final int statusCode, final V dto) {
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The flag is checked again at delivery time on the UI thread, so a cancel made
                // after the response arrived still wins.
                if (mCancelled) {
                    mCallback.onCancelled();
                    return;
                }

                mCallback.onError(errorCode, dto, statusCode);
            }
        });
    }

    private void callSuccessOnUiThread(final T dto) {
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCancelled) {
                    mCallback.onCancelled();
                    return;
                }

                mCallback.onSuccess(dto);
            }
        });

    }

    private String urlEncode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // only rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
