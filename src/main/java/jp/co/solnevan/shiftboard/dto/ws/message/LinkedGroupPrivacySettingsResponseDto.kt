/*
 * Holds the per-group privacy settings returned by the web service, mapped from JSON by Moshi. It
 * also looks up one group's message text.
 */
package jp.co.solnevan.shiftboard.dto.ws.message

import com.squareup.moshi.Json
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse

data class LinkedGroupPrivacySettingsResponseDto(
        @Json(name = "settings")
        val settings: List<Setting>
): BaseWebServiceResponse() {
    /**
     * Returns the first matching setting's message, or null if no group id matches. Any later
     * duplicate of that id is ignored.
     */
    fun getMessageWithoutManager(groupId: String): String? {
        return settings.firstOrNull { it.groupId == groupId }?.messageWithoutManager
    }

    data class Setting(
            @Json(name = "groupId")
            val groupId: String,

            @Json(name = "messageWithoutManager")
            val messageWithoutManager: String
    )
}
