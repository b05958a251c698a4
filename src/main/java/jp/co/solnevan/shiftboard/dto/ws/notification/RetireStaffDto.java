package jp.co.solnevan.shiftboard.dto.ws.notification;

import h.a.a.a.y.b_2;

/**
 * class for RetireStaff.
 */
public class RetireStaffDto {
    /**
     * Release date.
     */
    @b_2("releaseDate")
    public String releaseDate;
    /**
     * SbDel flag.
     */
    @b_2("sbDelFlg")
    public String sbDelFlg;
    /**
     * Copied flag.
     */
    @b_2("copiedFlg")
    public String copiedFlg;
    /**
     * Retired staff id.
     */
    @b_2("retiredStaffId")
    public String retiredStaffId;
    /**
     * Retired flag.
     */
    @b_2("retiredFlg")
    public String retiredFlg;
}
