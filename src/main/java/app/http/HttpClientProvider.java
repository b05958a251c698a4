/*
 * Lazily builds one shared OkHttpClient with a seven-second connect timeout and returns that same
 * instance to every later caller.
 */
package app.http;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

  private static OkHttpClient client = null;

  private static void initClient() {
    client = new OkHttpClient.Builder().connectTimeout(7L, TimeUnit.SECONDS).build();
  }

  public static OkHttpClient getClient() {
    if (client == null) {
      initClient();
    }
    return client;
  }
}
