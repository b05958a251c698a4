/*
 * Wraps the shared OkHttpClient to send POST requests and route their outcome to a Callback. Both
 * post methods turn the caller's key/value pairs into a body, stamp the request with a fresh
 * RequestTag and enqueue it asynchronously. The returned tag is the only handle for
 * cancelRequests, which matches by identity because RequestTag does not override equals.
 * enqueueCall splits outcomes so that only successful responses reach onResponse2.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class HttpClient {

	public interface Callback {
		void onFailure2(Request request, Throwable throwable);

		void onResponse2(Response response);
	}

	private final OkHttpClient httpClient;

    HttpClient(Context context) {
        this.httpClient = HttpClientFactory.getClient(context);
    }

	private void enqueueCall(Request request, final Callback callback) {
		// Calls are enqueued through FirebasePerfOkHttpClient so Firebase Performance measures
		// them.
		FirebasePerfOkHttpClient.enqueue(this.httpClient.newCall(request), new okhttp3.Callback() {
			public void onFailure(Call call, IOException e) {
				callback.onFailure2(request, e);
			}

			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					callback.onResponse2(response);
				} else {
					// A response outside 2xx becomes an IOException carrying its status and body,
					// so the callback treats it like a network failure.
					callback.onFailure2(response.request(), new IOException("Failed : not successful, status : " + response.code() + ", body : " + response.body().string()));
				}

			}
		});
	}

	/**
	 * With caching, responses up to getCacheMaxAgeSeconds() old (3600 s) are allowed; without it,
	 * no-cache forces revalidation with the server.
	 */
	private Request.Builder buildRequest(String url, RequestTag tag, boolean cacheEnabled) {
		Request.Builder builder = (new Request.Builder()).url(url).tag(tag);
		if (cacheEnabled) {
			builder.cacheControl((new CacheControl.Builder()).maxAge((int) HttpClientFactory.getCacheMaxAgeSeconds(), TimeUnit.SECONDS).build());
		} else {
			builder.cacheControl((new CacheControl.Builder()).noCache().build());
		}

		return builder;
	}

	/**
	 * The dispatcher belongs to the shared client, so calls from every task are scanned and only
	 * those carrying this exact tag are cancelled, whether still queued or already running. A
	 * RuntimeException is recorded instead of reaching the caller.
	 */
	public void cancelRequests(RequestTag tag) {
        try {
		Dispatcher dispatcher = this.httpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        } catch (RuntimeException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
	}

	/**
	 * The headers list is the request payload, not HTTP headers. With mediaType exactly
	 * "application/json" the pairs become a flat JSON object, skipping any pair with an empty key
	 * or value, and a later duplicate key overwrites an earlier one, e.g. [("id","7"),("id","8")]
	 * sends {"id":"8"}. Any other media type sends the pairs as form fields.
	 */
	public RequestTag post(String url, List<Pair<String, String>> headers, Callback callback, boolean cacheEnabled, String mediaType) {
		RequestTag tag = new RequestTag(url);
        RequestBody body;

        if(TextUtils.equals("application/json", mediaType))
        {
            Map<String, String> postMap = new HashMap<>();

            if(headers != null)
                for (Pair<String, String> item : headers) {
                    if(!TextUtils.isEmpty(item.getKey()) && !TextUtils.isEmpty(item.getValue()))
                        postMap.put(item.getKey(), item.getValue());
                }

            final com.google.gson.GsonBuilder json1 = new com.google.gson.GsonBuilder();

            // Convert Java -> JSON
            String jsonSimple = json1.create().toJson(postMap);
            body = RequestBody.create(MediaType.parse(mediaType + "; charset=utf-8"), jsonSimple);
        }
        else {
            final FormBody.Builder formBuilder = new FormBody.Builder();

            for (Pair<String, String> header : headers) {
                // Empty or null keys and values are written back into the caller's Pair objects as
                // "", so the list itself is changed.
                if (TextUtils.isEmpty(header.key)) header.key = "";
                if (TextUtils.isEmpty(header.value)) header.value = "";

                formBuilder.add(header.key, header.value);
            }

            body = formBuilder.build();
        }

        Request.Builder postBuilder = buildRequest(url, tag, cacheEnabled);
		postBuilder.post(body);

		Request postRequest = postBuilder.build();
		enqueueCall(postRequest, callback);

		return tag;
	}

	RequestTag postImage(String url, List<Pair<String, String>> headers, byte[] image, Callback callback) {
		RequestTag tag = new RequestTag(url);
		MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");
		// The multipart boundary is the current time in milliseconds.
		String boundary = String.valueOf(System.currentTimeMillis());
		final FormBody.Builder formBuilder = new FormBody.Builder();

		for (Pair<String, String> header : headers) {
			if (TextUtils.isEmpty(header.key)) {
				header.key = "";
			}

			if (TextUtils.isEmpty(header.value)) {
				header.value = "";
			}

			formBuilder.add(header.key, header.value);
		}

		FormBody postHeaders = formBuilder.build();
		// The body has two parts: the image as image/jpeg under the form name "codename", then all
		// form-encoded pairs as one further part.
		MultipartBody body = (new MultipartBody.Builder(boundary)).setType(MultipartBody.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"codename\""), RequestBody.create(MEDIA_TYPE, image)).addPart(postHeaders).build();
		// Image uploads always bypass the cache.
		Request.Builder postBuilder = this.buildRequest(url, tag, false);
		postBuilder.post(body);
		Request postRequest = postBuilder.build();
		this.enqueueCall(postRequest, callback);
		return tag;
	}
}
