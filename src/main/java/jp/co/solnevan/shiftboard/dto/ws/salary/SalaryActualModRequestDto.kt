/*
 * Builds the parameters for changing an actual salary entry. The group, group type, year and month
 * are always sent, while the staff id and salary are added only when present.
 */
package jp.co.solnevan.shiftboard.dto.ws.salary

import android.content.Context
import app.util.Pair
import jp.co.solnevan.shiftboard.dto.ws.RequestDto

data class SalaryActualModRequestDto(
        val staffId: String?,
        val groupId: String,
        val groupType: String,
        val salary: String?,
        val year: String,
        val month: String
        ) : RequestDto {
    override fun toParams(context: Context): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()

        // An omitted staffId or salary is left out entirely rather than sent as a blank value.
        // Both null and "" cause it to be skipped.
        if (!staffId.isNullOrEmpty()) {
            list.add(Pair("staffId", staffId))
        }

        list.add(Pair("groupId", groupId))
        list.add(Pair("groupType", groupType))

        if (!salary.isNullOrEmpty()) {
            list.add(Pair("salary", salary))
        }

        list.add(Pair("year", year))
        list.add(Pair("month", month))
        return list
    }
}
