/*
 * Builds the form parameters for the agree-add request: the parameters SBRequestDto supplies come
 * first, then termSetId and screenId, in a new list each call.
 */
package jp.co.solnevan.shiftboard.api.acunt_0034

import android.content.Context

import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.SBRequestDto

data class AgreeAddRequestDto(
    val termSetId: String,
    val screenId: String
) : SBRequestDto() {

    override fun toParams(context: Context): List<ApiTask.Param> {
        val data: MutableList<ApiTask.Param> = mutableListOf()
        data.addAll(super.toParams(context))

        data.add(ApiTask.Param("termSetId", termSetId))
        data.add(ApiTask.Param("screenId", screenId))

        return data
    }
}
