/*
 * Builds the parameters for a recruitment list request. The API key, version and os come first,
 * followed by the target date, a fixed sort code, the prefecture codes, a fixed display flag and
 * the limit.
 */
package jp.co.solnevan.shiftboard.dto.ws.jq

import android.content.Context
import app.util.Pair
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.RequestDto
import jp.co.solnevan.shiftboard.util.AppUtils

data class RecruitmentListRequestDto(
        val targetDt: String,
        val workPrfJisCds: List<String>,
        val limit: Int
) : RequestDto {
    override fun toParams(context: Context): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair("apiKey", context.getString(R.string.jq_api_key)))
        list.add(Pair("version", AppUtils.getAppVersion()))
        list.add(Pair("os", "4"))
        list.add(Pair("targetDt", targetDt))
        list.add(Pair("sortCd", "30"))
        // Adds one workPrfJisCd pair per entry, so the key repeats, for example twice for two
        // codes. An empty list adds no pair.
        workPrfJisCds.forEach {
            list.add(Pair("workPrfJisCd", it))
        }
        list.add(Pair("adoptedDisplayFlag", "1"))
        // Sent as a decimal string, for example 20 becomes "20".
        list.add(Pair("limit", limit.toString()))

        return list
    }
}
