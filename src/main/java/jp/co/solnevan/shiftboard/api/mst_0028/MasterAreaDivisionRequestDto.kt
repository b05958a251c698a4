/*
 * Builds the area division request params from scratch rather than from a base class: an API key
 * from a string resource, the app version, and a fixed os value, in that order.
 */
package jp.co.solnevan.shiftboard.api.mst_0028

import android.content.Context

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.RequestDto
import jp.co.solnevan.shiftboard.util.AppUtils

//地域分類マスター取得API リクエストデータクラス
class MasterAreaDivisionRequestDto : RequestDto {

    override fun toParams(context: Context): List<ApiTask.Param> {
        val params = ArrayList<ApiTask.Param>()
        params.add(ApiTask.Param("apiKey", context.getString(R.string.jq_api_key)))
        params.add(ApiTask.Param("version", AppUtils.getAppVersion()))
        params.add(ApiTask.Param("os", "4"))
        return params
    }
}
