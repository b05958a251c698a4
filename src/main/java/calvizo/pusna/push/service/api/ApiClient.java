/*
 * Sends the device's AppInfo as JSON to the configured endpoint's /device path, using POST to
 * register and DELETE to unregister, and reduces the outcome to a Result. Requests are built and
 * run through ApiHttpClient with caching turned off. A 2xx status gives SUCCESS, 403 gives
 * INVALID_REQUEST and 503 gives SERVER_ERROR. Any other status, a null request or response, or an
 * IOException gives FAILED. The response body is closed in a finally block after the Result is
 * chosen.
 */
package calvizo.pusna.push.service.api;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import android.util.Log;
import calvizo.pusna.push.AppInfo;

/**
 * 外部とのデータ交換を行う。
 */
public final class ApiClient {

    /**
     * PushRegistrar maps SUCCESS to a success state, FAILED and SERVER_ERROR to an error state,
     * and INVALID_REQUEST to a rollback.
     */
    public enum Result {
        SUCCESS, // 成功
        FAILED, // 失敗
        INVALID_REQUEST, // リクエストが不正の場合
        SERVER_ERROR // サーバー側でエラーが発生している場合
    }

    private final Context context;
    private final String endpoint;

    public ApiClient(Context context, String endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    /**
     * Reads the error body only to log it and ignores any failure in doing so. It then picks the
     * Result from the status code alone; for example, 404 or 500 gives FAILED.
     */
    private Result parseError(Response response) {
        try {
            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                Log.d("R2PusnaRs", "[api] error: " + responseBody.string());
            }
        } catch (Exception e) {
            // ignore.
        }

        switch (response.code()) {
            case 403:
                return Result.INVALID_REQUEST;

            case 503:
                return Result.SERVER_ERROR;
        }

        return Result.FAILED;
    }

    /**
     * Device情報をPushNetworkへ登録
     */
    public final Result registerDevice(AppInfo appInfo) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), appInfo.toJson2());

        Log.d("R2PusnaRs", "[api] request: " + appInfo.toJson2());

        // A null request is never sent, and the method falls through to FAILED.
        Request request = ApiHttpClient.INSTANCE.buildRequest(endpoint, "/device", null, null, ApiHttpClient.CacheMode.NO, ApiHttpClient.HttpMethod.POST, requestBody);

        if (request != null) {
            Log.d("R2PusnaRs", "[api] invoke: " + request.url() + " <" + request.method() + ">");

            try {
                Response response = ApiHttpClient.INSTANCE.execute(context, request);

                Request sentRequest = response != null ? response.request() : null;

                Log.d("R2PusnaRs", "[api] result: " + (sentRequest != null ? sentRequest.url() : null) + " [" + (response != null ? response.code() : null) + ']');

                if (response != null) {
                    try {
                        // The finally block closes the body whether SUCCESS or the parseError
                        // result is returned; by then parseError has already read the body.
                        return response.isSuccessful() ? Result.SUCCESS : parseError(response);
                    } finally {
                        if (response.body() != null) response.body().close();
                    }
                }
            } catch (IOException e) {
                Log.e("R2PusnaRs", "", e);
            }
        }

        return Result.FAILED;
    }

    /**
     * Push Networkから登録解除
     */
    public final Result unregisterDevice(AppInfo appInfo) {
        // Works the same way as registerDevice, except that the request uses DELETE with the same
        // JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), appInfo.toJson2());

        Log.d("R2PusnaRs", "[api] request: " + appInfo.toJson2());

        // リクエストを作成
        Request request = ApiHttpClient.INSTANCE.buildRequest(endpoint, "/device", null, null, ApiHttpClient.CacheMode.NO, ApiHttpClient.HttpMethod.DELETE, requestBody);

        if (request != null) {
            Log.d("R2PusnaRs", "[api] invoke: " + request.url() + " <" + request.method() + ">");

            try {
                Response response = ApiHttpClient.INSTANCE.execute(context, request);

                Request sentRequest = response != null ? response.request() : null;

                Log.d("R2PusnaRs", "[api] result: " + (sentRequest != null ? sentRequest.url() : null) + " [" + (response != null ? response.code() : null) + ']');

                if (response != null) {
                    try {
                        return response.isSuccessful() ? Result.SUCCESS : parseError(response);
                    } finally {
                        if (response.body() != null) response.body().close();
                    }
                }
            } catch (IOException e) {
                Log.e("R2PusnaRs", "", e);
            }
        }

        return Result.FAILED;
    }
}
