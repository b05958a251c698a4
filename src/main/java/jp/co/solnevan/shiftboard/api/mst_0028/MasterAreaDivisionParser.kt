/*
 * Parses the area division master response into a MasterAreaDivisionResponseDto, recording an
 * error code and error data when ApiUtil.checkError finds an error. Unlike the section color
 * parsers, a null decode result is also treated as a failure.
 */
package jp.co.solnevan.shiftboard.api.mst_0028

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ApiUtil
import jp.co.solnevan.shiftboard.api.ErrorResponseDto

class MasterAreaDivisionParser : ApiTask.Parser<MasterAreaDivisionResponseDto, ErrorResponseDto> {

    private var errorCode: Int = 0
    private var errorData: ErrorResponseDto? = null

    override fun getErrorCode(): Int = errorCode

    override fun getErrorData(): ErrorResponseDto? = errorData

    override fun parse(responseBody: String): MasterAreaDivisionResponseDto? {

        try {
            //APIのエラーチェックを行う
            val errorInfo = ApiUtil.checkError(responseBody)
            if (errorInfo != null) {
                errorCode = errorInfo.first
                errorData = errorInfo.second
                return null
            }

            // KotlinJsonAdapterFactory throws when a required non-null field such as statusCd or
            // areaDivisionCd is missing; a null areaDivisionList is allowed.
            val masterAreaDivisionResponseDto = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(MasterAreaDivisionResponseDto::class.java).fromJson(responseBody) as MasterAreaDivisionResponseDto?

            if (masterAreaDivisionResponseDto != null) {
                return masterAreaDivisionResponseDto
            } else {
                // Moshi returns null for a literal null body, which is recorded with the same code
                // as an exception.
                errorCode = -3
            }

        } catch (e: Exception) {
        // Exceptions from checkError or from decoding both end here, and errorData is left
        // unchanged.
        errorCode = -3
        }

    // Reached after either failure path; the caller reads getErrorCode to tell them apart from a
    // checkError error.
    return null
}

}
