/*
 * Builds the parameters for a recruitment detail request. They are the API key from string
 * resources, the app version, a fixed os value and the recruitment id, added in that order.
 */
package jp.co.solnevan.shiftboard.dto.ws.jq

import android.content.Context
import app.util.Pair
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.RequestDto
import jp.co.solnevan.shiftboard.util.AppUtils

class RecruitmentDetailRequestDto(
        val recruitmentId: String
) : RequestDto {
    override fun toParams(context: Context): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        // Reads the key from resources on each call, so the Context must be able to resolve app
        // strings.
        list.add(Pair("apiKey", context.getString(R.string.jq_api_key)))
        list.add(Pair("version", AppUtils.getAppVersion()))
        list.add(Pair("os", "4"))
        list.add(Pair("recruitmentId", recruitmentId))

        return list
    }
}
