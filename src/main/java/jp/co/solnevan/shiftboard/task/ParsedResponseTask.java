/*
 * Fetches a URL as UTF-8 text on a background thread, decodes the JSON into responseType, and
 * reports the object or a failure to a ResultCallback. The key–value pairs passed as params go
 * into the headers map. That map, the empty files map and the bitmap build the
 * HttpClientUtil.MultipartRequest used for the fetch. Any exception in fetching or decoding is
 * recorded to Crashlytics and ends as a null result, which becomes onFailure(0).
 */
package jp.co.solnevan.shiftboard.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.image.net.HttpClientUtil;
import jp.co.solnevan.shiftboard.api.parser.JsonDecoder;

public class ParsedResponseTask<T> extends AsyncTask<Object, Void, Object>
{
	private final String						url;
	private final List<Pair<String, String>>	params;
	private final Bitmap					bitmap;
	/**
	 * Filled from params at the start of doInBackground, before the RequestFactory that reads it
	 * is built.
	 */
	private Map<String, String>				headers	= new HashMap<>();

	/**
	 * Nothing adds entries here, so the request always gets an empty file map.
	 */
	private Map<String, File>				files	= new HashMap<>();
	private final Class<?>					responseType;
	private ResultCallback<T>				listener;

	public ParsedResponseTask(String url, Bitmap bitmap, List<Pair<String, String>> params, ResultCallback<T> listener,
							  Class<?> responseType)
	{
		super();
		this.url = url;
		this.bitmap = bitmap;
		this.params = params;
		this.listener = listener;
		this.responseType = responseType;
	}


	private T parseResponse(String response)
	{
		try
		{
			JsonDecoder<T> decoder = new JsonDecoder<>();
			// Any exception from decoding is recorded and yields null; when the fetch failed, a
			// null response also arrives here.
			return decoder.fromJson(response, responseType);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return null;
	}


	@Override
	protected void onPreExecute()
	{
	}


	@Override
	protected T doInBackground(Object... values)
	{
		// params must not be null, or this loop throws before any request is made.
		for(Pair<String, String> item : params)
			headers.put(item.key, item.value);
		T parsed = null;
		String response = null;
		try
		{
			response = HttpClientUtil.fetchString(url, "UTF-8", new RequestFactory(), false);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		parsed = parseResponse(response);
		return parsed;

	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result)
	{
		if (listener != null)
		{
			// The cast to T holds because doInBackground only returns parseResponse's value.
			if (result != null)
				listener.onSuccess((T)result);
			else
				listener.onFailure(0);
		}
	}

	private class RequestFactory extends HttpClientUtil.MultipartRequest
	{
		RequestFactory()
		{
			super(headers, files, bitmap);
		}
	}

	public interface ResultCallback<T>
	{
		boolean onFailure(int result);

		boolean onSuccess(T result);
	}
}
