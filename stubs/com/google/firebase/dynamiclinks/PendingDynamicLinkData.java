/*
 * Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links
 * SDK), which the Maven registry does not serve. This is not the vendor's code: it has only the
 * members this app calls, written from the app's callers.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    /** Public so a test can make one. */
    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link the app is to open. */
    public Uri getLink() {
        return link;
    }
}
