/*
 * Enumerates analytics parameter keys, each constant holding the short key string that getValue
 * returns.
 */
package jp.co.solnevan.shiftboard.util;

/**
 * Analytics Param
 */
public enum AnalyticsParam {
    SCREEN_NAME("&cd"),
    EVENT_CATEGORY("&ec"),
    ;
    private String value;

    AnalyticsParam(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
