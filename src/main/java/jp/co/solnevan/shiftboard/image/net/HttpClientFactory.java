/*
 * Builds and caches the single OkHttpClient used by every HttpClient, with a 5 MiB (5242880-byte)
 * disk cache, 15-second call, read and write timeouts, the platform's default trust store and its
 * default hostname check. getClient and evictCache are synchronized on the class, so they never
 * run concurrently. If building fails, the error is logged and recorded, client stays null, and
 * the next getClient call tries again.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.solnevan.shiftboard.util.DebugDump;

public final class HttpClientFactory {
    private static OkHttpClient client;
    /**
     * One hour, i.e. 3600 seconds; read by buildRequest and by the cache interceptor.
     */
    private static final long cacheMaxAgeSeconds = TimeUnit.HOURS.toSeconds(1L);

    // Adds a Cache-Control header to every outgoing request so that cached responses are preferred.
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            // header() replaces any existing Cache-Control; with these constants it reads
            // "max-age=3600, only-if-cached, max-stale=0". As a network interceptor, it runs only
            // for requests that actually go to the network.
            return chain.proceed(chain.request().newBuilder().header("Cache-Control", String.format(Locale.JAPAN, "max-age=%d, only-if-cached, max-stale=%d", HttpClientFactory.getCacheMaxAgeSeconds(), 0)).build());
        }
    };

    private HttpClientFactory() {
    }

    public static long getCacheMaxAgeSeconds() {
        return cacheMaxAgeSeconds;
    }

    /**
     * Drops every cached response. Does nothing before the client has been built.
     */
    public static synchronized void evictCache() {
        if (client == null || client.cache() == null) {
            return;
        }
        try {
            client.cache().evictAll();
        } catch (IOException e) {
            DebugDump.logError(HttpClientFactory.class, e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            File cacheDirectory = new File(context.getCacheDir(), "carsensor.apirequest.cache");
            Cache cache = new Cache(cacheDirectory, 5242880L);
            OkHttpClient.Builder httpClientBuilder = (new OkHttpClient.Builder()).cache(cache).callTimeout((long) 15, TimeUnit.SECONDS).readTimeout((long) 15, TimeUnit.SECONDS).writeTimeout((long) 15, TimeUnit.SECONDS).addNetworkInterceptor(cacheControlInterceptor);

            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Only a single X509TrustManager is accepted; any other result throws, and the
                // catch below leaves client null.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }

                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are supplied, so no client certificate is presented.
                sslContext.init((KeyManager[]) null, new TrustManager[]{trustManager}, new SecureRandom());
                httpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession sslSession) {
                        DebugDump.logVerbose(this.getClass(), "setHostnameVerifier");
                        // Each check is logged, then the platform's default verifier decides the
                        // result.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                });
                client = httpClientBuilder.build();
            } catch (Exception e) {
                DebugDump.logError(HttpClientFactory.class, e.getMessage(), e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Null when construction failed.
        return client;
    }
}
