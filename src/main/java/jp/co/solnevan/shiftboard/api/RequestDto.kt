package jp.co.solnevan.shiftboard.api

import android.content.Context

/**
 * すべてのAPIのリクエストDTOインターフェース
 */
interface RequestDto {

    /**
     * paramに変換
     *
     * @param context コンテキスト
     * @return list
     */
    fun toParams(context: Context): List<ApiTask.Param>

}
