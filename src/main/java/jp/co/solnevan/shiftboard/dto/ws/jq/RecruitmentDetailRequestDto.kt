package jp.co.solnevan.shiftboard.dto.ws.jq

import android.content.Context
import app.util.j
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.RequestDto
import jp.co.solnevan.shiftboard.util.AppUtils

class RecruitmentDetailRequestDto(
        val recruitmentId: String
) : RequestDto {
    /**
     * Builds a new list on every call. The API key comes from string resources, so a Context is
     * needed.
     */
    override fun toParams(context: Context): List<j<String, String>> {
        val list = mutableListOf<j<String, String>>()
        list.add(j("apiKey", context.getString(R.string.jq_api_key)))
        list.add(j("version", AppUtils.getAppVersion()))
        list.add(j("os", "4"))
        list.add(j("recruitmentId", recruitmentId))

        return list
    }
}
