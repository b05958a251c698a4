/*
 * Holds the four base parameters sent by requests built on this class. setBaseParam fills them and
 * toParams turns them into ApiTask.Param entries, so setBaseParam must run first or all four go
 * out as empty strings. Subclasses can override toParams to extend it.
 */
package jp.co.solnevan.shiftboard.api

import android.content.Context

import java.util.ArrayList

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.util.AppUtils
import jp.co.solnevan.shiftboard.util.DialogHelper
import jp.co.solnevan.shiftboard.util.PreferenceHelper

/**
 * リクエストボディ
 */
open class SBRequestDto : RequestDto {

    /**  apiKey  */
    var apiKey: String = ""
    /**  sftAccessToken  */
    var sftAccessToken: String = ""
    /**  sftUserId  */
    var sftUserId: String = ""
    /**  appVersion  */
    var appVersion: String = ""

    /**
     * ベースパラメータを設定
     *
     * @param context コンテキスト
     */
    fun setBaseParam(context: Context) : RequestDto{
        this.apiKey = context.getString(R.string.defines_sft_api_key)
        // A null from the decode or from the preference becomes an empty string.
        this.sftAccessToken = DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(context, "SFT_ACCESS_TOKEN")) ?: ""
        this.sftUserId = PreferenceHelper.getStringPreference(context, "SFT_USER_ID") ?: ""
        this.appVersion = AppUtils.getAppVersion()
        // Returns itself so the call can be chained into toParams.
        return this
    }

    override fun toParams(context: Context): List<ApiTask.Param> {
        val params: MutableList<ApiTask.Param> = ArrayList()
        // ベースパラメータ設定
        params.add(ApiTask.Param("apiKey", apiKey))
        params.add(ApiTask.Param("sftAccessToken", sftAccessToken))
        // The field keeps the plain user id; it is encrypted and hex-encoded only here, on each
        // call, and a null result is sent as an empty string.
        val sftUserId = DialogHelper.toHexString(DialogHelper.encryptBlowfish(this.sftUserId))
        params.add(ApiTask.Param("sftUserId", sftUserId ?: ""))
        params.add(ApiTask.Param("appVersion", appVersion))
        return params
    }
}
