/*
 * Extends the base response with the sftId, updtNum and groupApplicantMemId strings that Gson
 * reads from the JSON body.
 */
package jp.co.solnevan.shiftboard.dto.ws;

import com.google.gson.annotations.SerializedName;

public class ResponseDto extends BaseWebServiceResponse
{
	@SerializedName("sftId")
	public String sftId;
	
	@SerializedName("updtNum")
	public String updtNum;
	
	@SerializedName("groupApplicantMemId")
	public String groupApplicantMemId;
}
