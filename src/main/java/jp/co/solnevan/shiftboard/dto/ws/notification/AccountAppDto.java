package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

/**
 * class for AccountApp.
 */
public final class AccountAppDto {
    /**
     * Full name.
     */
    @b_2("fullName")
    public String fullName;
    /**
     * Tel no.
     */
    @b_2("telNo")
    public String telNo;
    /**
     * Apply date.
     */
    @b_2("applyDate")
    public String applyDate;
}
