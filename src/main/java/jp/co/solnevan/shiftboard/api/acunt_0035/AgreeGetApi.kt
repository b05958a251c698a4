/*
 * Sends the agree-get request for the privacy policy and terms: post builds an ApiTask that sends
 * a POST to this endpoint with a new AgreeGetParser, then starts it and returns it.
 */
package jp.co.solnevan.shiftboard.api.acunt_0035

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

/**
 * 同意項目取得API
 *
 * 同意項目(プライバシーポリシー、利用規約)を取得
 *
 */
class AgreeGetApi constructor(context: Context) {

    private val url: String = ApiUtil.getUrl(context, "api/sft/account/agree/get/")

    /**
     * 同意項目(プライバシーポリシー、利用規約)を取得
     */
    fun post(
        params: List<ApiTask.Param>,
        callback: ApiTask.Callback<AgreeGetResponseDto, ErrorResponseDto>
    ): ApiTask<AgreeGetResponseDto, ErrorResponseDto> {
        // A fresh parser for each request keeps its error state apart from other requests.
        val apiTask = ApiTask("post", url, params, AgreeGetParser())
        apiTask.execute(callback)
        return apiTask
    }
}
