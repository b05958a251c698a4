/*
 * Builds the section color change request: the URL is resolved once from the context, and each
 * post call runs a new ApiTask with the given params.
 */
package jp.co.solnevan.shiftboard.api.group_0063

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

/**
 * セクションカラー変更APIクラス
 *
 */
class NoGroupColorModApi(context: Context) {

    /**
     * セクションカラー変更APIのURL
     */
    private val url: String = ApiUtil.getUrl(context, "api/sft/noGroup/colorMod/")

    /**
     * セクションカラー変更APIを実行
     *
     * @param params APIでポストするパラメータ
     * @param callback APIを実行するコールバック
     */
    fun post(params: List<ApiTask.Param>, callback: ApiTask.Callback<NoGroupColorModResponseDto, ErrorResponseDto>): ApiTask<NoGroupColorModResponseDto, ErrorResponseDto> {
        // A fresh parser per call keeps its error code and error data tied to this single request.
        val api = ApiTask("post", url, params, NoGroupColorModParser())
        api.execute(callback)

        // The task is returned so the caller can keep a handle to it after execution starts.
        return api
    }
}
