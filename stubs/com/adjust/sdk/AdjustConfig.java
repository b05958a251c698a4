/*
 * Stand-in for com.adjust.sdk.AdjustConfig (Adjust SDK), which the Maven registry does not serve.
 * This is not the vendor's code: it has only the members this app calls, written from the app's
 * callers, plus getters a test can read. It only holds what it is given.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    private final String appToken;
    private final String environment;
    private boolean appSecretSet;
    private long secretId;
    private OnEventTrackingSucceededListener onEventTrackingSucceededListener;
    private OnEventTrackingFailedListener onEventTrackingFailedListener;
    private OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    private OnSessionTrackingFailedListener onSessionTrackingFailedListener;
    private OnAttributionChangedListener onAttributionChangedListener;

    /** The context is not kept. */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        this.onEventTrackingSucceededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        this.onEventTrackingFailedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        this.onSessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        this.onSessionTrackingFailedListener = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    /** Only the secret id is kept; the four secret parts are dropped. */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecretSet = true;
        this.secretId = secretId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public boolean isAppSecretSet() {
        return appSecretSet;
    }

    public long getSecretId() {
        return secretId;
    }

    public OnEventTrackingSucceededListener getOnEventTrackingSucceededListener() {
        return onEventTrackingSucceededListener;
    }

    public OnEventTrackingFailedListener getOnEventTrackingFailedListener() {
        return onEventTrackingFailedListener;
    }

    public OnSessionTrackingSucceededListener getOnSessionTrackingSucceededListener() {
        return onSessionTrackingSucceededListener;
    }

    public OnSessionTrackingFailedListener getOnSessionTrackingFailedListener() {
        return onSessionTrackingFailedListener;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment
            + (appSecretSet ? " secretId=" + secretId : "");
    }
}
