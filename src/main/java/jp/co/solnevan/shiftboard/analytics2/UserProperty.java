/*
 * Firebase Analytics user property names used by AnalyticsManager; each constant's getKey returns
 * the exact key string sent.
 */
package jp.co.solnevan.shiftboard.analytics2;

public enum UserProperty {

    USER_ID("userId"),
    LINK_STATUS("linkStatus"),
    OS_VERSION("osVersion"),
    DEVICE_MODEL("deviceModel"),
    APP_VERSION("appVersion"),
    APP_VERSION_CODE("appVersionCode"),;

    private String key;

    UserProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
