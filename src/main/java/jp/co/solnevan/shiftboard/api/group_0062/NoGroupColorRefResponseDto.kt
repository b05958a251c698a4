package jp.co.solnevan.shiftboard.api.group_0062

import b.c.a.g_2

/**
 * セクションカラー取得API レスポンスデータクラス
 *
 * @param sftGroupColorKbn セクションカラー区分
 */
data class NoGroupColorRefResponseDto(@g_2(name = "sftGroupColorKbn") val sftGroupColorKbn: String)
