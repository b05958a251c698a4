package jp.co.solnevan.shiftboard.dto.ws.jq

import android.content.Context
import app.util.j
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.RequestDto
import jp.co.solnevan.shiftboard.util.AppUtils

data class RecruitmentListRequestDto(
        val targetDt: String,
        val workPrfJisCds: List<String>,
        val limit: Int
) : RequestDto {
    override fun toParams(context: Context): List<j<String, String>> {
        val list = mutableListOf<j<String, String>>()
        list.add(j("apiKey", context.getString(R.string.jq_api_key)))
        list.add(j("version", AppUtils.getAppVersion()))
        list.add(j("os", "4"))
        list.add(j("targetDt", targetDt))
        list.add(j("sortCd", "30"))
        // Adds one workPrfJisCd entry per code, repeating the key. An empty list sends none.
        workPrfJisCds.forEach {
            list.add(j("workPrfJisCd", it))
        }
        list.add(j("adoptedDisplayFlag", "1"))
        list.add(j("limit", limit.toString()))

        return list
    }
}
