package app.util;

import android.annotation.TargetApi;

import java.util.ArrayList;
import java.util.List;

@TargetApi(4)
public class Pairs {

	public static class Builder<K, V> {
		List<Pair<K, V>> l = new ArrayList<Pair<K, V>>();

		public Builder<K, V> put(K key, V value) {
			l.add(new Pair<K, V>(key, value));
			return this;
		}

		/**
		 * Same as put: appends the pair and returns this builder for chaining.
		 */
		public Builder<K, V> add(K key, V value) {
			return put(key, value);
		}

		/**
		 * Returns the builder's own list, so later put calls also change an already built list.
		 * Duplicate keys are kept in insertion order.
		 */
		public List<Pair<K, V>> build() {
			return l;
		}
	}

	public static <K, V> Builder<K, V> newBuilder() {
		return new Builder<K, V>();
	}

}
