/*
 * Builds the section color lookup request: the URL is resolved once from the context at
 * construction, and each post call runs a new ApiTask with the given params.
 */
package jp.co.solnevan.shiftboard.api.group_0062

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

/**
 * セクションカラー取得APIクラス
 *
 */
class NoGroupColorRefApi(context: Context) {

    /**
     * セクションカラー取得追加APIのURL
     */
    private val url: String = ApiUtil.getUrl(context, "api/sft/noGroup/colorRef/")

    /**
     * セクションカラー取得追加APIを実行
     *
     * @param params APIでポストするパラメータ
     * @param callback APIを実行するコールバック
     */
    fun post(params: List<ApiTask.Param>, callback: ApiTask.Callback<NoGroupColorRefResponseDto, ErrorResponseDto>): ApiTask<NoGroupColorRefResponseDto, ErrorResponseDto> {
        // A fresh parser per call keeps its error code and error data tied to this single request.
        val api = ApiTask("post", url, params, NoGroupColorRefParser())
        api.execute(callback)

        // The task is returned so the caller can keep a handle to it after execution starts.
        return api
    }
}
