/*
 * Mutable key/value holder whose getKey and getValue return each part's toString, or null when
 * that part is null.
 */
package app.util;

import android.annotation.TargetApi;

@TargetApi(4)
public class Pair<K, V> {
	public K key;
	public V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		if (key != null) {
			return key.toString();
		}
		return null;
	}

	public String getValue() {
		if (value != null) {
			return value.toString();
		}
		return null;
	}

	@Override
	public String toString() {
		return key.toString() + ":" + value.toString();
	}
}
