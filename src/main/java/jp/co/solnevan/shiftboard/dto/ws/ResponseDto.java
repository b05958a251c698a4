package jp.co.solnevan.shiftboard.dto.ws;

import h.a.a.a.y.b_2;

/**
 * These three fields are not written by the inherited writeToParcel.
 */
public class ResponseDto extends BaseWebServiceResponse
{
	@b_2("sftId")
	public String sftId;
	
	@b_2("updtNum")
	public String updtNum;
	
	@b_2("groupApplicantMemId")
	public String groupApplicantMemId;
}
