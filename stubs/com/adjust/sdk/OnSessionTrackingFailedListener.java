/*
 * Stand-in for com.adjust.sdk.OnSessionTrackingFailedListener (Adjust SDK), which the Maven
 * registry does not serve. This is not the vendor's code: it has only the members this app calls,
 * written from the app's callers. The stand-in SDK never calls this listener by itself; only a test
 * can.
 */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure);
}
