/*
 * Turns a raw response string into a NoGroupColorRefResponseDto, or records an error code and
 * error data when ApiUtil.checkError reports a failure. The getters expose that recorded state, so
 * they reflect the most recent parse call.
 */
package jp.co.solnevan.shiftboard.api.group_0062

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

class NoGroupColorRefParser : ApiTask.Parser<NoGroupColorRefResponseDto, ErrorResponseDto> {

    private var errorCode: Int = 0
    private var errorData: ErrorResponseDto? = null

    override fun getErrorCode(): Int = errorCode

    override fun getErrorData(): ErrorResponseDto? = errorData

    override fun parse(response: String): NoGroupColorRefResponseDto? {

        try {
            //APIのエラーチェックを行う
            val error = ApiUtil.checkError(response)
            if (error != null) {
                errorCode = error.first
                errorData = error.second

                return null
            }

            // KotlinJsonAdapterFactory throws when the non-null sftGroupColorKbn is missing, which
            // sends control to the catch below.
            val result = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NoGroupColorRefResponseDto::class.java).fromJson(response) as NoGroupColorRefResponseDto?
            return result

        } catch (e: Exception) {
            // Any exception, from checkError or from JSON parsing, sets this code and leaves
            // errorData as it was.
            errorCode = -104
        }
        return null

    }

}
