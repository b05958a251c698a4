package jp.co.solnevan.shiftboard.dto.ws.group;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public final class GroupLinkDto extends BaseWebServiceResponse
{
    /**
     * The link flag is kept as the raw string and is not parsed here.
     */
    @b_2("linkFg")
    public String linkFg;
}
