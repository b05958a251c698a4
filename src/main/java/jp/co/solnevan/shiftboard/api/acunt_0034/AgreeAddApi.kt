/*
 * Sends the agree-add request: post builds an ApiTask that sends a POST to this endpoint with the
 * given parameters and a new AgreeAddParser, then starts it and returns it.
 */
package jp.co.solnevan.shiftboard.api.acunt_0034

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

/**
 * 同意履歴管理API
 *
 * 同意対象のデータの同意管理を行う
 *
 */
class AgreeAddApi constructor(context: Context) {

    private val url: String = ApiUtil.getUrl(context, "api/sft/account/agree/add/")

    /**
     * 同意対象のデータの同意管理を行う
     */
    fun post(
        params: List<ApiTask.Param>,
        callback: ApiTask.Callback<AgreeAddResponseDto, ErrorResponseDto>
    ): ApiTask<AgreeAddResponseDto, ErrorResponseDto> {
        // Each call gets its own parser, so error state from one request never reaches another.
        val apiTask = ApiTask("post", url, params, AgreeAddParser())
        apiTask.execute(callback)
        return apiTask
    }
}
