/*
 * Names a fixed set of event kinds; each constant carries a lowercase or camelCase string that
 * getValue returns unchanged.
 */
package jp.co.solnevan.shiftboard.util;

public enum NotificationEvent {
    BOOT("boot"),
    CHANGE("change"),
    DISPLAYED("displayed"),
    GOTO("goto"),
    NONE("none"),
    SWIPE("swipe"),
    SELECT_APP("selectApp"),
    TAP("tap"),
    TOUCH("touch");

    private final String value;

    NotificationEvent(String pValue) {
        this.value = pValue;
    }

    public String getValue() {
        return value;
    }
}
