package jp.co.solnevan.shiftboard.dto.ws.common;

import h.a.a.a.y.b_2;

import java.util.List;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * Response holding the A/B test entries under key validAbParames.
 */
public class ABTestListDto extends BaseWebServiceResponse{
    @b_2("validAbParames")
    public List<ABTestItemDto> validAbParames;
}
