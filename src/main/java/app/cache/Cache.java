/*
 * Contract for a keyed store of values, each put with its own expiration value.
 */
package app.cache;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public interface Cache<T> {

    void put(String key, T value, long expiration);

    T get(String key);

    void clear();

}
