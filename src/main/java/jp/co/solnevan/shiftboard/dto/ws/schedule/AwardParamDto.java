package jp.co.solnevan.shiftboard.dto.ws.schedule;

import h.a.a.a.y.b_2;

/**
 * Plain holder for the b_2 values kindCd and text; not Parcelable.
 */
public class AwardParamDto {
    @b_2("kindCd")
    public String kindCd;
    @b_2("text")
    public String text;
}
