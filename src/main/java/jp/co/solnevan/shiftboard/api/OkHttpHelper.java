/*
 * Lazily creates one OkHttpClient shared by all callers, with a 7-second connect timeout and
 * 30-second read and write timeouts. getClient is synchronized, so concurrent first calls still
 * build only one client.
 */
package jp.co.solnevan.shiftboard.api;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpHelper {
    private static final int CONNECTION_TIMEOUT = 7;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;

    private static OkHttpClient sClient;

    private OkHttpHelper() {

    }

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);

            sClient = builder.build();
        }

        return sClient;
    }

}
