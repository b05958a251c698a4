/*
 * Carries the new section color division and turns it into POST params for the change request.
 */
package jp.co.solnevan.shiftboard.api.group_0063

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.SBRequestDto

/**
 * セクションカラー変更API リクエストデータクラス
 *
 * @param sftGroupColorKbn セクションカラー区分
 */
data class NoGroupColorModRequestDto constructor(val sftGroupColorKbn: String) : SBRequestDto() {

    override fun toParams(context: Context): List<ApiTask.Param> {
        val params = ArrayList<ApiTask.Param>()
        // Base params go first, so sftGroupColorKbn is always the last entry; if the base yields
        // two params, this list has three.
        params.addAll(super.toParams(context))
        params.add(ApiTask.Param("sftGroupColorKbn", sftGroupColorKbn))
        return params
    }
}
