/*
 * Turns the agree-add response text into an AgreeAddResponseDto, or records why it could not.
 * ApiUtil.checkError runs first. When it reports an error, its code and data are stored for
 * getErrorCode and getErrorData, and parse returns null. Otherwise Moshi decodes the text.
 */
package jp.co.solnevan.shiftboard.api.acunt_0034

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

class AgreeAddParser : ApiTask.Parser<AgreeAddResponseDto, ErrorResponseDto> {

    private var errorCode: Int = 0
    private var errorData: ErrorResponseDto? = null

    override fun getErrorCode(): Int = errorCode

    override fun getErrorData(): ErrorResponseDto? = errorData

    override fun parse(response: String): AgreeAddResponseDto? {
        try {
            ApiUtil.checkError(response)?.let {
                errorCode = it.first
                errorData = it.second
            } ?: run {
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                return moshi.adapter(AgreeAddResponseDto::class.java).fromJson(response)
            }
        } catch (e: Exception) {
            // Any exception thrown while checking or decoding, such as from malformed JSON, ends
            // here; parse then returns null with this code set.
            errorCode = -104
        }
        return null
    }
}
