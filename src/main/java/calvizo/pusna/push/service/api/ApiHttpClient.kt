/*
 * Builds OkHttp requests and runs them through one shared OkHttpClient that is created on first
 * use and backed by a 2 MiB disk response cache. getClient creates the client under a lock, taking
 * the cache from getResponseCache, and execute sends a request synchronously on it. buildRequest
 * assembles a Request from a base URL, a path, queries, headers, a method and a cache mode, and
 * returns null if any step throws.
 */
package calvizo.pusna.push.service.api

import android.content.Context
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.util.concurrent.TimeUnit

object ApiHttpClient {
  enum class MatchType {
    EQUAL, PREFIX, SUFFIX, PART
  }

  enum class HttpMethod {
    GET, PUT, POST, DELETE, PATCH
  }

  enum class CacheMode {
    YES, NO
  }

  private var responseCache: Cache? = null
  private val cacheLock = Any()
  /**
   * Creates the cache once, in "ResponseCache" under the app cache directory (2 * 1024 * 1024 =
   * 2,097,152 bytes). After that, the passed Context is ignored.
   */
  private fun getResponseCache(context: Context): Cache {
    synchronized(cacheLock) {
      if (responseCache == null) {
        val cacheDir = File(context.cacheDir, "ResponseCache")
        responseCache = Cache(cacheDir, 2L * 1024 * 1024)
      }
      return responseCache as Cache
    }
  }

  private fun createClient(context: Context): OkHttpClient {
    val responseCache = this.getResponseCache(context)

    val clientBuilder = OkHttpClient.Builder()

    // This raises the per-host limit on concurrent async calls above OkHttp's default of 5.
    clientBuilder.dispatcher(Dispatcher().apply {
      this.maxRequestsPerHost = 8
    })

    clientBuilder.retryOnConnectionFailure(true)
    clientBuilder.cache(responseCache)

    return clientBuilder.build()
  }

  private var client: OkHttpClient? = null
  private val clientLock = Any()

  /**
   * A null request yields null without touching the client. An IOException from the network call
   * reaches the caller.
   */
  @Throws(java.io.IOException::class) fun execute(context: Context, request: Request?): Response? = request?.let { getClient(context).newCall(it).execute() }

  fun getClient(context: Context): OkHttpClient {
    synchronized(clientLock) {
      if (null == client) {
        client = createClient(context)
      }
      return client as OkHttpClient
    }
  }

  fun buildRequest(
    apiUrl: String,
    path: String?,
    header: Map<String, String>?,
    query: Map<String, String>?,
    doCache: CacheMode,
    method: HttpMethod,
    data: RequestBody,
  ): Request? {
    try {
      val baseUrl = apiUrl.toHttpUrlOrNull()?.let { parsedUrl ->
        parsedUrl.newBuilder()?.let { urlBuilder ->
          path?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach {
            if (it.isNotEmpty()) {
              urlBuilder.addPathSegment(it)
            }
          }
          query?.forEach { (key, value) ->
            urlBuilder.addQueryParameter(key, value)
          }
          return@let urlBuilder.build()
        }
      }

      val innerRequest = when (method) {
        // If apiUrl does not parse, baseUrl is null and its string "null" makes url() throw, so
        // the catch below returns null.
        HttpMethod.GET -> Request.Builder().url(baseUrl.toString()).get()
        HttpMethod.PUT -> Request.Builder().url(baseUrl.toString()).put(data)
        HttpMethod.POST -> Request.Builder().url(baseUrl.toString()).post(data)
        HttpMethod.DELETE -> Request.Builder().url(baseUrl.toString()).delete(data)
        HttpMethod.PATCH -> Request.Builder().url(baseUrl.toString()).patch(data)
      }

      header?.let {
        innerRequest.headers(Headers.Builder().also { h -> header.forEach { (key, value) -> h.add(key, value) } }.build())
      }

      // An empty CacheControl leaves caching to the response headers. max-age=0 makes a stored
      // response count as stale, so it must be revalidated with the server.
      if (CacheMode.YES == doCache) {
        innerRequest.cacheControl(CacheControl.Builder().build())
      } else {
        innerRequest.cacheControl(CacheControl.Builder()
          .maxAge(0, TimeUnit.MILLISECONDS)
          .build())
      }
      return innerRequest.tag("CancelAsyncRequest").build()
    } catch (e: Exception) {
      return null
    }

  }

}
