package jp.co.solnevan.shiftboard.dto.ws.salary

import android.content.Context
import app.util.j
import jp.co.solnevan.shiftboard.dto.ws.RequestDto

data class SalaryActualModRequestDto(
        val staffId: String?,
        val groupId: String,
        val groupType: String,
        val salary: String?,
        val year: String,
        val month: String
        ) : RequestDto {
    override fun toParams(context: Context): List<j<String, String>> {
        val list = mutableListOf<j<String, String>>()

        // staffId is left out entirely when null or empty, never sent blank.
        if (!staffId.isNullOrEmpty()) {
            list.add(j("staffId", staffId))
        }

        list.add(j("groupId", groupId))
        list.add(j("groupType", groupType))

        // salary follows the same rule: null or empty omits the key.
        if (!salary.isNullOrEmpty()) {
            list.add(j("salary", salary))
        }

        list.add(j("year", year))
        list.add(j("month", month))
        return list
    }
}
