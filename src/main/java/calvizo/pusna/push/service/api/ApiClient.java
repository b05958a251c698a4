package calvizo.pusna.push.service.api;

import android.content.Context;

import f.b0;
import f.c0;
import f.d0;
import f.e0;
import f.x;

import java.io.IOException;

import i.a.a_2;
import calvizo.pusna.push.AppInfo;

/**
 * 外部とのデータ交換を行う。
 */
public final class ApiClient {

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
     * Logging the body is best effort. Any exception is ignored so the code mapping below still
     * runs.
     */
    private Result parseError(d0 response) {
        try {
            e0 responseBody = response.h();

            if (responseBody != null) {
                a_2.b("R2PusnaRs").a("[api] error: " + responseBody.Q());
            }
        } catch (Exception e) {
            // ignore.
        }

        // 403 gives INVALID_REQUEST, 503 gives SERVER_ERROR, and any other value gives FAILED.
        switch (response.A()) {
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
        c0 requestBody = c0.d(x.f("application/json"), appInfo.toJson());

        a_2.b("R2PusnaRs").a("[api] request: " + appInfo.toJson());

        b0 request = ApiHttpClient.INSTANCE.buildRequest(endpoint, "/device", null, null, ApiHttpClient.CacheMode.NO, ApiHttpClient.HttpMethod.POST, requestBody);

        // A null request, a null response or an IOException all end in FAILED without reaching
        // parseError.
        if (request != null) {
            a_2.b("R2PusnaRs").a("[api] invoke: " + request.l() + " <" + request.h() + ">");

            try {
                d0 response = ApiHttpClient.INSTANCE.execute(context, request);

                b0 sentRequest = response != null ? response.y0() : null;

                a_2.b("R2PusnaRs").a("[api] result: " + (sentRequest != null ? sentRequest.l() : null) + " [" + (response != null ? response.A() : null) + ']');

                if (response != null) {
                    return response.r0() ? Result.SUCCESS : parseError(response);
                }
            } catch (IOException e) {
                a_2.b("R2PusnaRs").c(e);
            }
        }

        return Result.FAILED;
    }

    /**
     * Push Networkから登録解除
     */
    public final Result unregisterDevice(AppInfo appInfo) {
        // This has the same flow and body as registerDevice, but sends DELETE to the same
        // "/device" path.
        c0 requestBody = c0.d(x.f("application/json"), appInfo.toJson());

        a_2.b("R2PusnaRs").a("[api] request: " + appInfo.toJson());

        // リクエストを作成
        b0 request = ApiHttpClient.INSTANCE.buildRequest(endpoint, "/device", null, null, ApiHttpClient.CacheMode.NO, ApiHttpClient.HttpMethod.DELETE, requestBody);

        if (request != null) {
            a_2.b("R2PusnaRs").a("[api] invoke: " + request.l() + " <" + request.h() + ">");

            try {
                d0 response = ApiHttpClient.INSTANCE.execute(context, request);

                b0 sentRequest = response != null ? response.y0() : null;

                a_2.b("R2PusnaRs").a("[api] result: " + (sentRequest != null ? sentRequest.l() : null) + " [" + (response != null ? response.A() : null) + ']');

                if (response != null) {
                    return response.r0() ? Result.SUCCESS : parseError(response);
                }
            } catch (IOException e) {
                a_2.b("R2PusnaRs").c(e);
            }
        }

        return Result.FAILED;
    }
}
