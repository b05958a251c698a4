/*
 * Values written to the linkStatus user property; EMPTY is also sent as the user id when none is
 * found.
 */
package jp.co.solnevan.shiftboard.analytics2;

public enum LinkStatus {
    EMPTY(""),
    LINK_UNKNOWN("unknown"),
    LINKED("linked"),
    UN_LINKED("unlinked");

    private String value;

    LinkStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
