package jp.co.solnevan.shiftboard.image.net;

/**
 * Identity token for one call: equals is not overridden, so each tag matches only its own call.
 */
public class RequestTag {
	private String url;
	private long timestamp;

	public RequestTag(String url) {
		this.url = url;
		this.timestamp = System.currentTimeMillis();
	}
}
