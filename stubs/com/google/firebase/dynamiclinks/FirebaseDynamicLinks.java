/*
 * Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links
 * SDK), which the Maven registry does not serve. This is not the vendor's code: it has only the
 * members this app calls, written from the app's callers. Nothing is looked up on a server: the
 * link comes from the intent itself, and every task it returns is already complete.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final String TAG = "FirebaseDynamicLinks";

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * A successful task. Its result is null when the intent (or its data) is null. Otherwise it
     * holds the deep link: the "link" query parameter when the data is a long dynamic link that
     * has one, else the data URI itself.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link = data;
        if (data.isHierarchical()) {
            String inner = data.getQueryParameter(DynamicLink.LINK_PARAM);
            if (inner != null && !inner.isEmpty()) {
                link = Uri.parse(inner);
            }
        }
        Log.i(TAG, "getDynamicLink " + data + " -> " + link);
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
