/*
 * Waits until a BaseFragmentActivity is ready or has window focus, then passes the stored value to
 * a WaitCallback. A Runnable polls on a Handler: readiness calls onDone, focus without readiness
 * calls onResult, and otherwise the check repeats 100 ms later. cancel stops the polling and calls
 * onDone.
 */
package jp.co.solnevan.shiftboard.ui.focus;

import android.app.Activity;
import android.os.Handler;

import jp.co.solnevan.shiftboard.activity.BaseActivity;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.task.WaitCallback;

public class FocusDeferredCallback<T>
{

	private final BaseActivity		baseActivity;
	private final BaseFragmentActivity	fragmentActivity;
	private final WaitCallback<T>		callback;
	private final T					payload;
	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that creates this object,
	 * and every poll runs on that thread.
	 */
	private final Handler				handler	= new Handler();
	private final Runnable			retryRunnable;

	public FocusDeferredCallback(final BaseFragmentActivity activity, final WaitCallback<T> callback, final T value)
	{
		super();
		// The only constructor leaves baseActivity null, so every check goes through
		// fragmentActivity.
		this.baseActivity = null;
		this.fragmentActivity = activity;
		this.callback = callback;
		this.payload = value;

		// Polls every 100 ms until the activity is ready or has window focus
		retryRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (isActivityReady())
				{
					FocusDeferredCallback.this.callback.onDone(payload);
				}
				else
				{
					if (isWindowFocused())
					{
						// The stored value is passed as onResult's value argument with a null
						// payload, while onDone receives it as its payload.
						FocusDeferredCallback.this.callback.onResult(payload, null);
					}
					else
					{
						handler.postDelayed(retryRunnable, 100);
					}
				}
			}
		};
		handler.post(retryRunnable);
	}


	private boolean isWindowFocused()
	{
		Activity base = baseActivity;
		if (base != null && base.hasWindowFocus())
			return true;
		Activity fragment = fragmentActivity;
		if (fragment != null && fragment.hasWindowFocus())
			return true;
		return false;
	}


	private boolean isActivityReady()
	{
		if (baseActivity != null && baseActivity.isReady())
			return true;
		if (fragmentActivity != null && fragmentActivity.isHelperReady())
			return true;
		return false;
	}


	public void cancel()
	{
		handler.removeCallbacks(retryRunnable);
		// onDone is called even if polling already ended with onDone or onResult.
		callback.onDone(payload);
	}
}
