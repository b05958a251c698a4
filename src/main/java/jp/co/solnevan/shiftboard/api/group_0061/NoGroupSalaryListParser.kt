/*
 * Parses the salary-list response straight into NoGroupSalaryListResponseDto with Moshi. There is
 * no ApiUtil.checkError step and no error data, only an error code.
 */
package jp.co.solnevan.shiftboard.api.group_0061

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.solnevan.shiftboard.image.net.BaseApiTask

/**
 * (一般グループなし用)給与明細のリストのパーサー
 *
 */
class NoGroupSalaryListParser : BaseApiTask.Parser<NoGroupSalaryListResponseDto> {

    private var errorCode: Int = 0

    override fun getErrorCode(): Int = errorCode

    override fun parse(response: String): NoGroupSalaryListResponseDto? {
        try {
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            return moshi.adapter(NoGroupSalaryListResponseDto::class.java).fromJson(response)
        } catch (e: Exception) {
            // This code is set only when decoding throws and stays 0 otherwise, so callers can
            // tell a failed parse from a null result.
            errorCode = -104
        }
        return null
    }
}
