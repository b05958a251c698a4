/*
 * Adds the two typed hooks that FragmentApiTask reads once a call completes: the parser that turns
 * the response body into T and the listener that receives the outcome.
 */
package jp.co.solnevan.shiftboard.image.net;

public class ApiRequest<T> extends RequestBase {

	private FragmentApiTask.ResultListener<T> resultListener;

	private BaseApiTask.Parser<T> parser;

	public FragmentApiTask.ResultListener<T> getResultListener() {
		return resultListener;
	}

	public BaseApiTask.Parser<T> getParser() {
		return parser;
	}

	public void setResultListener(FragmentApiTask.ResultListener<T> resultListener) {
		this.resultListener = resultListener;
	}

	public void setParser(BaseApiTask.Parser<T> parser) {
		this.parser = parser;
	}
}
