/*
 * Adds a validation step to WebApiTask. After the inherited background work, a null result or one
 * rejected by the callback's validate becomes error code -102. Errors that the parent or the
 * parser already reported pass through unchanged. The TaskCallback is wrapped into the parent's
 * ApiCallback, which forwards failure, cancel and success to it.
 */
package jp.co.solnevan.shiftboard.task;

import android.content.Context;
import android.os.AsyncTask;

import app.webapi.WebApiTask;

public class BaseTask<T> extends WebApiTask<T>
{
	private TaskCallback<T>	listener;
	public BaseTask()
	{
		super();
	}


	@Override
	protected T doInBackground(String... params)
	{
		T result = super.doInBackground(params);
		// Earlier errors win, so validate runs only on a fetched and parsed result, and on the
		// background thread.
		if (errorCode != 0)
			return result;

		if (parser.getErrorCode() != 0)
			return result;

		// ここで今の所チェックするエラーは以下
		// ・parser内部でのパースエラー発生
		// ・モデル毎の解析エラー
		if (result == null)
			errorCode = -102;
		else if (listener != null && !listener.validate(result))
			errorCode = -102;

		return result;
	}


	public void executeParallel()
	{
		// Runs on the shared thread pool with no parameters instead of AsyncTask's default serial
		// executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	public BaseTask(Context context, TaskCallback<T> taskCallback, ResponseParser<T> parser)
	{
		super(context, new ApiCallback<T>()
		{

			@Override
			public void onError(int errorCode)
			{
				if (taskCallback != null)
					taskCallback.onFailure(errorCode);
			}

			@Override
			public void onCancelled()
			{
				if (taskCallback != null)
					taskCallback.onCancelled();
			}

			@Override
			public void onSuccess(T result)
			{
				if (taskCallback != null)
					taskCallback.onSuccess(result);
			}
		}, parser);
		this.listener = taskCallback;
	}

	public interface TaskCallback<T>
	{
		boolean validate(T result);

		boolean onSuccess(T result);

		boolean onFailure(int errorCode);

		void onCancelled();
	}
}
