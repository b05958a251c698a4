/*
 * Mirrors the JSON error body that ApiUtil.checkError parses with Moshi when statusCd is not a
 * success code. statusCd and each Error's three fields are non-null, while title, msg and errors
 * may be missing.
 */
package jp.co.solnevan.shiftboard.api

import com.squareup.moshi.Json

@Suppress("unused")
data class ErrorResponseDto(
        /** エラーコード */
        @Json(name = "statusCd")
        val statusCd: String,
        /** Dialogのタイトル */
        @Json(name = "title")
        val title: String?,
        /** ダイアログの内容 */
        @Json(name = "msg")
        val msg: String?,
        /** エラーメッセージの内容詳細 */
        @Json(name = "errors")
        val errors: List<Error>?,
) {
    /** エラーメッセージの詳細 */
    data class Error(
            /** エラーパラメータ名 */
            @Json(name = "parameter")
            val parameter: String,
            /** エラーコード */
            @Json(name = "code")
            val code: String,
            /** エラーメッセージ */
            @Json(name = "message")
            val message: String,
    )
}
