/*
 * Maps toggle and notice-type constants to the strings that getValue returns.
 */
package jp.co.solnevan.shiftboard.util;

public enum ToggleState {
    APPROVAL("1"),
    DISAPPROVAL("0"),
    OFF("OFF"),
    ON("ON"),
    /**
     * SWITCH_ON and SWITCH_OFF share "1" and "0" with APPROVAL and DISAPPROVAL, so a value alone
     * does not identify one constant.
     */
    SWITCH_ON("1"),
    SWITCH_OFF("0"),
    AT_TIME("atTime"),
    BEFORE_TIME("beforeTime");

    private final String value;

    ToggleState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
