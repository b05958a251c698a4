/*
 * Builds the area division master request. Unlike the section color APIs, the URL is built
 * directly from a string resource plus a fixed path, and each post call runs a new ApiTask.
 */
package jp.co.solnevan.shiftboard.api.mst_0028

import android.content.Context

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

//地域分類マスター取得APIクラス
class MasterAreaDivisionApi(context: Context) {

    //地域分類マスター取得追加APIのURL
    private val url = context.getString(R.string.defines_jq_api_url) + "api/master/areaDivision/"

    /**
     * 地域分類マスター取得追加APIを実行
     *
     * @param params APIでポストするパラメータ
     * @param callback APIを実行するコールバック
     */
    fun post(params: List<ApiTask.Param>, callback: ApiTask.Callback<MasterAreaDivisionResponseDto, ErrorResponseDto>): ApiTask<MasterAreaDivisionResponseDto, ErrorResponseDto> {
        // A fresh parser per call keeps its error code and error data tied to this single request.
        val api = ApiTask("post", url, params, MasterAreaDivisionParser())
        api.execute(callback)

        // The task is returned so the caller can keep a handle to it.
        return api
    }
}
