package jp.co.solnevan.shiftboard.task;

/**
 * Contract for callers waiting on an activity; FocusDeferredCallback calls onDone and onResult.
 */
public interface WaitCallback<T>
{
	void onDone(Object payload);

	boolean onResult(T value, Object payload);

	boolean shouldRetry(T value, Object payload);

	boolean handleFailure(int errorCode, Object payload);
}
