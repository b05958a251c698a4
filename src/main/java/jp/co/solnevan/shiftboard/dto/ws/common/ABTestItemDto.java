package jp.co.solnevan.shiftboard.dto.ws.common;

import h.a.a.a.y.b_2;

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;

/**
 * One A/B test entry: a type with its parameter, both strings.
 */
public class ABTestItemDto extends BaseWebServiceResponse {
    @b_2("abTestType")
    public String abTestType;
    @b_2("abTestParam")
    public String abTestParam;
}
