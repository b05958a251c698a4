/*
 * Stand-in for com.adjust.sdk.AdjustEventSuccess (Adjust SDK), which the Maven registry does not
 * serve. This is not the vendor's code: it has only the members this app calls, written from the
 * app's callers. The stand-in SDK never makes one by itself; a test can, to call a listener.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {

    /** The server's answer; null unless a test sets it. */
    public JSONObject jsonResponse;

    public AdjustEventSuccess() {
    }
}
