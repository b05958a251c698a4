/*
 * The agree-get request adds no parameters of its own beyond what SBRequestDto supplies.
 */
package jp.co.solnevan.shiftboard.api.acunt_0035

import jp.co.solnevan.shiftboard.api.SBRequestDto

class AgreeGetRequestDto constructor() : SBRequestDto()
