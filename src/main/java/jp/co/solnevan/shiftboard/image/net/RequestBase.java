/*
 * Holds the mutable state of one request: target URL, key/value pairs to post, cache and cancel
 * flags, an optional image body and media type, plus the tag assigned once the call is enqueued.
 */
package jp.co.solnevan.shiftboard.image.net;

import app.util.Pair;

import java.util.List;

class RequestBase {
	protected String url;
	protected List<Pair<String, String>> headers;
	private RequestTag tag;
	private boolean cancelled = false;
	private boolean cacheEnabled = false;
	/**
	 * When non-null, FragmentApiTask.start() uploads these bytes as an image instead of posting
	 * the pairs.
	 */
	protected byte[] body;
	/**
	 * Exactly "application/json" selects a JSON body in HttpClient.post; any other value,
	 * including null, sends form fields.
	 */
	String mediaType;

	public List<Pair<String, String>> getHeaders() {
		return this.headers;
	}

	RequestTag getTag() {
		return this.tag;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setHeaders(List<Pair<String, String>> headers) {
		this.headers = headers;
	}

	void setTag(RequestTag tag) {
		this.tag = tag;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
