package calvizo.pusna.push.service.api

import android.content.Context
import f.b0
import f.c0
import f.c_2
import f.d0
import f.d_2
import f.p
import f.u
import f.v
import f.z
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

  private var responseCache: c_2? = null
  private val cacheLock = Any()
  /**
   * Created once under the lock; later calls reuse it, so the cacheDir of the first context is
   * used for every later call.
   */
  private fun getResponseCache(context: Context): c_2 {
    synchronized(cacheLock) {
      if (responseCache == null) {
        val cacheDir = File(context.cacheDir, "ResponseCache")
        // 2L * 1024 * 1024 = 2,097,152.
        responseCache = c_2(cacheDir, 2L * 1024 * 1024)
      }
      return responseCache as c_2
    }
  }

  private fun createClient(context: Context): z {
    val responseCache = this.getResponseCache(context)

    val clientBuilder = z.a_2()

    clientBuilder.g(p().apply {
      this.l(8)
    })

    clientBuilder.P(true)
    clientBuilder.c(responseCache)

    return clientBuilder.b()
  }

  private var client: z? = null
  private val clientLock = Any()

  /**
   * Returns null without touching the client when request is null.
   */
  fun execute(context: Context, request: b0?): d0? = request?.let { getClient(context).a(it).h() }

  fun getClient(context: Context): z {
    synchronized(clientLock) {
      if (null == client) {
        client = createClient(context)
      }
      return client as z
    }
  }

  fun buildRequest(
    apiUrl: String,
    path: String?,
    header: Map<String, String>?,
    query: Map<String, String>?,
    doCache: CacheMode,
    method: HttpMethod,
    data: c0,
  ): b0? {
    try {
      val baseUrl = v.l(apiUrl)?.let { parsedUrl ->
        parsedUrl.j()?.let { urlBuilder ->
          path?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach {
            if (it.isNotEmpty()) {
              urlBuilder.b(it)
            }
          }
          query?.forEach { (key, value) ->
            urlBuilder.c(key, value)
          }
          return@let urlBuilder.d()
        }
      }

      // GET ignores data.
      val innerRequest = when (method) {
        HttpMethod.GET -> b0.a_2().o(baseUrl.toString()).e()
        HttpMethod.PUT -> b0.a_2().o(baseUrl.toString()).k(data)
        HttpMethod.POST -> b0.a_2().o(baseUrl.toString()).j(data)
        HttpMethod.DELETE -> b0.a_2().o(baseUrl.toString()).d(data)
        HttpMethod.PATCH -> b0.a_2().o(baseUrl.toString()).i(data)
      }

      // A null header map leaves the builder's headers unchanged.
      header?.let {
        innerRequest.g(u.a_2().also { h -> header.forEach { (key, value) -> h.a(key, value) } }.e())
      }

      if (CacheMode.YES == doCache) {
        innerRequest.c(d_2.a_2().a())
      } else {
        innerRequest.c(d_2.a_2()
          .c(0, TimeUnit.MILLISECONDS)
          .a())
      }
      return innerRequest.n("CancelAsyncRequest").b()
    } catch (e: Exception) {
      return null
    }

  }

}
