/*
 * Moshi model of the salary-list response: a nullable list of Payday entries.
 */
package jp.co.solnevan.shiftboard.api.group_0061

import com.squareup.moshi.Json

import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse

data class NoGroupSalaryListResponseDto(
    /** 給与明細リスト */
    @Json(name = "paydayList")
    @JvmField
    val paydayList: List<Payday>?
) : BaseWebServiceResponse() {
    /**
     * Each entry pairs a payday string with a salary held as Long.
     */
    data class Payday(
        /** 給与月 */
        @Json(name = "payday")
        @JvmField
        val payday: String,

        /** 給与 */
        @Json(name = "salary")
        @JvmField
        val salary: Long
    )
}
