package jp.co.solnevan.shiftboard.image.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import f.Call;
import f.CacheControl;
import f.Dispatcher;
import f.FormBody;
import f.Headers;
import f.MediaType;
import f.MultipartBody;
import f.OkHttpClient;
import f.Request;
import f.RequestBody;
import f.Response;

import app.util.j;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps the shared OkHttpClient. Every request carries a new RequestTag, which the caller keeps so
 * it can cancel the request later.
 */
class HttpClient {

	public interface Callback {
		void onFailure2(Request request, Throwable throwable);

		void onResponse2(Response response);
	}

	private final OkHttpClient httpClient;

    HttpClient(Context context) {
        this.httpClient = HttpClientFactory.getClient(context);
    }

	/**
	 * A transport failure is reported with the request as sent. In the non-success branch, a new
	 * IOException gives the status and body in its message.
	 */
	private void enqueueCall(Request request, final Callback callback) {
		FirebasePerfOkHttpClient.enqueue(this.httpClient.a(request), new jp.co.solnevan.shiftboard.image.net.Callback() {
			public void onFailure(Call call, IOException e) {
				callback.onFailure2(request, e);
			}

			public void onResponse(Call call, Response response) {
				if (response.r0()) {
					callback.onResponse2(response);
				} else if (!response.q0()) {
					callback.onFailure2(response.y0(), new IOException("Failed : not successful, status : " + response.A() + ", body : " + response.h().Q()));
				}

			}
		});
	}

	/**
	 * When caching is on, the max age is getCacheMaxAgeSeconds(), which is 3600. The cast to int
	 * cannot overflow at that value.
	 */
	private Request.Builder buildRequest(String url, RequestTag tag, boolean cacheEnabled) {
		Request.Builder builder = (new Request.Builder()).o(url).n(tag);
		if (cacheEnabled) {
			builder.c((new CacheControl.Builder()).c((int) HttpClientFactory.getCacheMaxAgeSeconds(), TimeUnit.SECONDS).a());
		} else {
			builder.c((new CacheControl.Builder()).e().a());
		}

		return builder;
	}

	/**
	 * Both of the dispatcher's call lists are checked. RequestTag does not override equals, so a
	 * call matches only the exact tag instance returned by post or postImage.
	 */
	public void cancelRequests(RequestTag tag) {
        try {
		Dispatcher dispatcher = this.httpClient.q();
        for (Call call : dispatcher.i()) {
            if (tag.equals(call.j().j())) {
                call.cancel();
            }
        }

        for (Call call : dispatcher.j()) {
            if (tag.equals(call.j().j())) {
                call.cancel();
            }
        }
        } catch (RuntimeException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
	}

	/**
	 * Only a mediaType equal to "application/json" selects a JSON body. Null or any other value
	 * produces a form-encoded body.
	 */
	public RequestTag post(String url, List<j<String, String>> headers, Callback callback, boolean cacheEnabled, String mediaType) {
		RequestTag tag = new RequestTag(url);
        RequestBody body;

        if(TextUtils.equals("application/json", mediaType))
        {
            Map<String, String> postMap = new HashMap<>();

            // Null headers give an empty JSON object. Entries with an empty key or value are
            // dropped, and a repeated key keeps its last value.
            if(headers != null)
                for (j<String, String> item : headers) {
                    if(!TextUtils.isEmpty(item.a()) && !TextUtils.isEmpty(item.b()))
                        postMap.put(item.a(), item.b());
                }

            final h.a.a.a.g_2 json1 = new h.a.a.a.g_2();

            // Convert Java -> JSON
            String jsonSimple = json1.b().o(postMap);
            // For example, the content type becomes "application/json; charset=utf-8".
            body = RequestBody.d(MediaType.f(mediaType + "; charset=utf-8"), jsonSimple);
        }
        else {
            final FormBody.Builder formBuilder = new FormBody.Builder();

            // Unlike the JSON branch, empty keys and values are kept as "". The list elements
            // themselves are modified.
            for (j<String, String> header : headers) {
                if (TextUtils.isEmpty(header.a)) header.a = "";
                if (TextUtils.isEmpty(header.b)) header.b = "";

                formBuilder.a(header.a, header.b);
            }

            body = formBuilder.c();
        }

        Request.Builder postBuilder = buildRequest(url, tag, cacheEnabled);
		postBuilder.j(body);

		Request postRequest = postBuilder.b();
		enqueueCall(postRequest, callback);

		return tag;
	}

	/**
	 * Sends the image under a fixed form-data name as image/jpeg, with the header pairs as a form
	 * body. Caching is always off here.
	 */
	RequestTag postImage(String url, List<j<String, String>> headers, byte[] image, Callback callback) {
		RequestTag tag = new RequestTag(url);
		MediaType MEDIA_TYPE = MediaType.f("image/jpeg");
		// The boundary is the current time in milliseconds, so it is purely numeric.
		String boundary = String.valueOf(System.currentTimeMillis());
		final FormBody.Builder formBuilder = new FormBody.Builder();

		for (j<String, String> header : headers) {
			if (TextUtils.isEmpty(header.a)) {
				header.a = "";
			}

			if (TextUtils.isEmpty(header.b)) {
				header.b = "";
			}

			formBuilder.a(header.a, header.b);
		}

		FormBody postHeaders = formBuilder.c();
		MultipartBody body = (new MultipartBody.Builder(boundary)).g(MultipartBody.f_4).c(Headers.h("Content-Disposition", "form-data; name=\"codename\""), RequestBody.e(MEDIA_TYPE, image)).e(postHeaders).f();
		Request.Builder postBuilder = this.buildRequest(url, tag, false);
		postBuilder.j(body);
		Request postRequest = postBuilder.b();
		this.enqueueCall(postRequest, callback);
		return tag;
	}
}
