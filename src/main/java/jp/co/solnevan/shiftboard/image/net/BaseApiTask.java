/*
 * Base for API tasks: it owns an HttpClient over the shared OkHttp client, a Handler on the main
 * looper for delivering results, and two Attachable slots that subclasses attach at start and
 * detach once a result is delivered.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;

public abstract class BaseApiTask {
	BaseApiTask.Attachable attachable;
	BaseApiTask.Attachable detachable;
	HttpClient httpClient;
	final Handler handler = new Handler(Looper.getMainLooper());

	abstract void cancel();

    protected BaseApiTask(Context context) {
        httpClient = new HttpClient(context);
    }

    /**
     * Returns 0 only for HTTP 200 with a non-empty body, otherwise the status code or -101, e.g.
     * (204, "x") gives 204 and (200, "") gives -101.
     */
    int validateResponse(int statusCode, String responseBody) {
        if(statusCode != HttpURLConnection.HTTP_OK) return statusCode;
        if(TextUtils.isEmpty(responseBody)) return -101;

        return 0;
    }

    void setAttachable(Attachable attachable) {
        this.attachable = attachable;
    }

    void setDetachable(Attachable detachable) {
        this.detachable = detachable;
    }

	public interface Parser<T> {
		int getErrorCode();

		T parse(String body);
	}

    public interface Attachable<T extends BaseApiTask> {
        void attach(T task);

        void detach();
    }
}
