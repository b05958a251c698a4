/*
 * Stand-in for com.isseiaoki.simplecropview.callback.CropCallback (SimpleCropView library), which
 * the Maven registry does not serve. This is not the vendor's code: it has only the members this
 * app calls, written from the app's callers.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Told how CropImageView.crop(uri).execute(callback) ended. */
public interface CropCallback {

    /** cropped: a new bitmap holding the crop area. */
    void onSuccess(Bitmap cropped);

    void onError(Throwable error);
}
