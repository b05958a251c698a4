/*
 * Stand-in for com.isseiaoki.simplecropview.callback.LoadCallback (SimpleCropView library), which
 * the Maven registry does not serve. This is not the vendor's code: it has only the members this
 * app calls, written from the app's callers.
 */
package com.isseiaoki.simplecropview.callback;

/** Told how CropImageView.load(uri).execute(callback) ended. */
public interface LoadCallback {

    /** The image is loaded and shown. */
    void onSuccess();

    void onError(Throwable error);
}
