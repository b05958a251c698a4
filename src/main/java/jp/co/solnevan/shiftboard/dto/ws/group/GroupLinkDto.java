/*
 * Final response type whose only own field is the linkFg flag, kept as a string.
 */
package jp.co.solnevan.shiftboard.dto.ws.group;

import com.google.gson.annotations.SerializedName;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

public final class GroupLinkDto extends BaseWebServiceResponse
{
    @SerializedName("linkFg")
    public String linkFg;
}
