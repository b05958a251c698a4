package jp.co.solnevan.shiftboard.api.group_0062

import com.squareup.moshi.Json

/**
 * セクションカラー取得API レスポンスデータクラス
 *
 * @param sftGroupColorKbn セクションカラー区分
 */
data class NoGroupColorRefResponseDto(@Json(name = "sftGroupColorKbn") val sftGroupColorKbn: String)
