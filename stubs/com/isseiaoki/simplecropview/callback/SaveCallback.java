/*
 * Stand-in for com.isseiaoki.simplecropview.callback.SaveCallback (SimpleCropView library), which
 * the Maven registry does not serve. This is not the vendor's code: it has only the members this
 * app calls, written from the app's callers.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/** Told how CropImageView.save(bitmap).execute(uri, callback) ended. */
public interface SaveCallback {

    /** saved: the URI the image was written to. */
    void onSuccess(Uri saved);

    void onError(Throwable error);
}
