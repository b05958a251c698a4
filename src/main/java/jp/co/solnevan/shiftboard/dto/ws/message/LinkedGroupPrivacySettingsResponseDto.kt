package jp.co.solnevan.shiftboard.dto.ws.message

import b.c.a.g_2
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse

data class LinkedGroupPrivacySettingsResponseDto(
        @g_2(name = "settings")
        val settings: List<Setting>
): BaseWebServiceResponse() {
    /**
     * Returns the first setting whose groupId matches, or null when none does. Later duplicates
     * are ignored.
     */
    fun getMessageWithoutManager(groupId: String): String? {
        return settings.firstOrNull { it.groupId == groupId }?.messageWithoutManager
    }

    data class Setting(
            @g_2(name = "groupId")
            val groupId: String,

            @g_2(name = "messageWithoutManager")
            val messageWithoutManager: String
    )
}
