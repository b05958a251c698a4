package jp.co.solnevan.shiftboard.api.acunt_0035

import com.squareup.moshi.Json

/**
 * 同意項目の取得結果
 *
 */
data class AgreeGetResponseDto constructor(
    /**
     * プライバシーポリシー
     */
    @Json(name = "privacyPolicyF")
    val privacyPolicyF: String,

    /**
     * 利用規約
     */
    @Json(name = "termsF")
    val termsF: String
)
