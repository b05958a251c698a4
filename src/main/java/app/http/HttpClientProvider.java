package app.http;

import b.c.b.u;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider {

  private static u client = null;

  private static void initClient() {
    client = new u();
    client.F(7L, TimeUnit.SECONDS);
  }

  /**
   * The client is created on the first call and reused after that.
   */
  public static u getClient() {
    if (client == null) {
      initClient();
    }
    return client;
  }
}
