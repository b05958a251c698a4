/*
 * Runs one POST request for a fragment activity and delivers its parsed result on the main thread.
 * A Builder fills an ApiRequest and optionally a progress-dialog helper; start() attaches that
 * helper, enqueues the call through HttpClient and stores the returned tag. OkHttp invokes
 * onResponse2 or onFailure2 on a worker thread, and these classify the outcome and post one of
 * postSuccess, postError or postCancelled to the main looper. cancel() flags the request and
 * cancels its calls by tag.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Request;
import okhttp3.Response;

import app.util.Pair;

import java.net.SocketTimeoutException;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class FragmentApiTask<T> extends BaseApiTask implements HttpClient.Callback {
	private ApiRequest<T> request;
	/**
	 * Every entry point (start, cancel and both callbacks) synchronizes on this lock, so a
	 * callback arriving on an OkHttp thread cannot read the request before start() has stored its
	 * tag.
	 */
	private final Object lock = new Object();
    /**
     * Set only when the given activity is a BaseFragmentActivity; used for the first-run flag and
     * to toggle the common content layout.
     */
    private BaseFragmentActivity activity;

	public static class Builder<T> {
		private FragmentActivity activity;
		private ApiRequest<T> request;
		/**
		 * Progress helper created by setProgress; build() passes it as the detachable and passes
		 * null for the attachable.
		 */
		private Attachable detachable;

		public Builder() {
			this.request = new ApiRequest();
		}

		public FragmentApiTask<T> build() {
			return new FragmentApiTask(this.activity, this.request, (Attachable) null, this.detachable);
		}

		public FragmentApiTask.Builder<T> setActivity(FragmentActivity activity) {
			this.activity = activity;
			return this;
		}

		public FragmentApiTask.Builder<T> setCacheEnabled(boolean cacheEnabled) {
			this.request.setCacheEnabled(cacheEnabled);
			return this;
		}

		public FragmentApiTask.Builder<T> setResultListener(FragmentApiTask.ResultListener<T> listener) {
			this.request.setResultListener(listener);
			return this;
		}

		public FragmentApiTask.Builder<T> setHeaders(List<Pair<String, String>> headers) {
			this.request.setHeaders(headers);
			return this;
		}

		public FragmentApiTask.Builder<T> setParser(Parser<T> parser) {
			this.request.setParser(parser);
			return this;
		}

		/**
		 * Call setActivity first, because the ProgressDialogHelper is built with whatever activity
		 * is set at this moment; any loading dialog shown through DialogHelper is dismissed before
		 * the new helper takes over.
		 */
		public FragmentApiTask.Builder<T> setProgress(boolean shouldShowProgress) {
			if (shouldShowProgress) {
				DialogHelper.dismissLoadingDialog();
				this.detachable = new ProgressDialogHelper(this.activity);
			}

			return this;
		}

		/**
		 * Same ordering rule as setProgress; the helper additionally receives isCancelable.
		 */
		public FragmentApiTask.Builder<T> setProgressWithOptions(boolean shouldShowProgress, boolean isCancelable) {
			if (shouldShowProgress) {
				DialogHelper.dismissLoadingDialog();
				this.detachable = new ProgressDialogHelper(this.activity, true, isCancelable);
			}

			return this;
		}

		public FragmentApiTask.Builder<T> setUrl(String url) {
			this.request.setUrl(url);
			return this;
		}
	}

	public interface ResultListener<T> {
		void onCancelled();

		void onError(int errorCode, T result);

		void onSuccess(T result);
	}

	/**
	 * The cleanup runs on the main thread in a fixed order: unregister the tag from ApiRequests,
	 * notify the listener, then detach both helpers, so the listener sees the outcome while the
	 * progress UI is still attached.
	 */
	private void postCancelled() {
		synchronized(this.lock) {
			this.handler.post(new Runnable() {
				public void run() {
					ApiRequests.removeRequest(FragmentApiTask.this.request.getTag());
					if (FragmentApiTask.this.request.getResultListener() != null) {
						FragmentApiTask.this.request.getResultListener().onCancelled();
					}

					if (FragmentApiTask.this.attachable != null) {
						FragmentApiTask.this.attachable.detach();
					}

					if (FragmentApiTask.this.detachable != null) {
						FragmentApiTask.this.detachable.detach();
					}

				}
			});
		}
	}

	private void postError(final int errorCode, final T error) {
		synchronized(this.lock) {
			this.handler.post(new Runnable() {
				public void run() {
                    ApiRequests.removeRequest(FragmentApiTask.this.request.getTag());
					if (FragmentApiTask.this.request.getResultListener() != null) {
						FragmentApiTask.this.request.getResultListener().onError(errorCode, error);
					}

					if (FragmentApiTask.this.attachable != null) {
						FragmentApiTask.this.attachable.detach();
					}

					if (FragmentApiTask.this.detachable != null) {
						FragmentApiTask.this.detachable.detach();
					}

				}
			});
		}
	}

	/**
	 * Same order as postCancelled, plus showing the common content layout that start() hid, but
	 * only when ProgressDialogHelper.getVisibleCount() is 0.
	 */
	private void postSuccess(final T result) {
		synchronized(this.lock) {
			this.handler.post(new Runnable() {
				public void run() {
					ApiRequests.removeRequest(FragmentApiTask.this.request.getTag());
					if (FragmentApiTask.this.request.getResultListener() != null) {
						FragmentApiTask.this.request.getResultListener().onSuccess(result);
					}

					if (FragmentApiTask.this.attachable != null) {
						FragmentApiTask.this.attachable.detach();
					}

					if (FragmentApiTask.this.detachable != null) {
						FragmentApiTask.this.detachable.detach();
					}
					if (ProgressDialogHelper.getVisibleCount() == 0) {
						ViewHelper.setVisibilityById(activity, R.id.activity_common_content_layout, View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Cancellation wins: a flagged request, or an exception whose message is "Canceled", is
	 * reported as onCancelled. Otherwise a SocketTimeoutException maps to -105 and any other
	 * failure to -101; since HttpClient forwards non-2xx responses here, an HTTP 500 reaches the
	 * listener as onError(-101, null).
	 */
	public void onFailure2(Request request, Throwable e) {
		synchronized(this.lock) {
			if ((this.request != null && this.request.isCancelled()) || "Canceled".equals(e.getMessage())) {
				this.postCancelled();
				return;
			}

			if (e instanceof SocketTimeoutException) {
				this.postError(-105, (T) null);
			} else {
				this.postError(-101, (T) null);
			}
		}
	}

	public void onResponse2(Response response) {
		synchronized(this.lock) {
			try {
				String body = response.body().string();
				// Status and body are checked before parsing, so the parser only ever sees a
				// non-empty body from a 200 response.
				int result = this.validateResponse(response.code(), body);
				if (result != 0) {
					this.postError(result, (T) null);
					return;
				}

                // The body is parsed even if the request was cancelled meanwhile; the result is
                // then dropped in favour of onCancelled.
                T parsedData = this.request.getParser().parse(body);

				if (!this.request.isCancelled()) {
					if (this.request.getParser().getErrorCode() != 0) {
						this.postError(this.request.getParser().getErrorCode(), (T) null);
						return;
					}

                    // A BaseWebServiceResponse carries its own status: a non-zero statusCd is
                    // reported as that error code along with the parsed data, e.g. statusCd "3"
                    // gives onError(3, parsedData); a non-numeric statusCd throws and lands in the
                    // -102 branch.
                    if (parsedData instanceof BaseWebServiceResponse) {
                        int statusCode = Integer.parseInt(((BaseWebServiceResponse) parsedData).statusCd);

                        if (statusCode != 0) {
                            postError(statusCode, parsedData);
                            return;
                        }
                    }

                    this.postSuccess(parsedData);
					return;
				}

				this.postCancelled();
			} catch (Exception e) {
				// Any exception while reading, parsing or converting statusCd becomes -102 and is
				// recorded in Crashlytics.
				this.postError(-102, (T) null);
				FirebaseCrashlytics.getInstance().recordException(e);
			}

		}
	}

	/**
	 * The flag is set first so that a response handled after this point is reported as cancelled;
	 * cancelRequests then stops queued or running calls carrying this tag.
	 */
	public void cancel() {
		synchronized(this.lock) {
			this.request.setCancelled(true);
			this.httpClient.cancelRequests(this.request.getTag());
		}
	}

	/**
	 * Attaches the progress helper before enqueuing; on a BaseFragmentActivity's first run it also
	 * hides the common content layout, which postSuccess shows again.
	 */
	public FragmentApiTask<T> start() {
		synchronized(this.lock) {
			if (this.detachable != null) {
				this.detachable.attach(this);
				if (this.activity.isFirstRun) {
					this.activity.isFirstRun = false;
					ViewHelper.setVisibilityById(this.activity, R.id.activity_common_content_layout, View.GONE);
				}
			}

			if (this.attachable != null) {
				this.attachable.attach(this);
			}
			RequestTag tag;
			// A non-null byte body selects the multipart image upload, which ignores the cache
			// flag and media type; otherwise the pairs are posted as JSON or form fields.
			if(request.body != null){
				tag = this.httpClient.postImage(this.request.getUrl(), this.request.getHeaders(), request.body, this); }
			else{
				tag = this.httpClient.post(this.request.getUrl(), this.request.getHeaders(), this, this.request.isCacheEnabled(), this.request.mediaType);
			}

			// This tag is what cancel(), getTag() and the ApiRequests cleanup use to find the
			// call.
			this.request.setTag(tag);
			return this;
		}
	}

	public RequestTag getTag() {
		return this.request.getTag();
	}

	private FragmentApiTask(FragmentActivity activity, ApiRequest<T> request, Attachable<BaseApiTask> attachable, Attachable detachable) {
		super(activity);
         if(activity instanceof BaseFragmentActivity)
         {
             this.activity = (BaseFragmentActivity)activity;
         }
		this.request = request;
		this.setAttachable(attachable);
		this.setDetachable(detachable);
	}
}
