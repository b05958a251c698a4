/*
 * Runs the callback's validate(null) on a background thread as the task's whole work, then reports
 * the boolean outcome on the main thread. true, or no callback at all, leads to onSuccess(null);
 * false leads to onFailure(0).
 */
package jp.co.solnevan.shiftboard.task;

import android.content.Context;

public class FlagTask<T> extends BaseTask<T>
{
	private final TaskCallback<Boolean>	listener2;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
	 */
	private boolean					succeeded;

	public FlagTask(Context context, TaskCallback<Boolean> taskCallback)
	{
		super(context, null, null);
		this.listener2 = taskCallback;
	}


	@Override
	public T doInBackground(String... params)
	{
		if (listener2 != null)
		{
			if (listener2.validate(null))
				succeeded = true;
			else
				succeeded = false;
		}
		else
			succeeded = true;

		return null;
	}


	@Override
	protected void onPreExecute()
	{
	}


	@Override
	protected void onProgressUpdate(Void... values)
	{
	}


	@Override
	protected void onCancelled()
	{
		if (listener2 != null)
			listener2.onCancelled();
	}


	@Override
	protected void onPostExecute(T result)
	{
		if (listener2 != null)
		{
			if (succeeded)
				listener2.onSuccess(null);
			else
				listener2.onFailure(0);
		}
	}
}
