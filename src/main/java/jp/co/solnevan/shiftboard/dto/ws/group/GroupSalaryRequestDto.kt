/*
 * Builds the request parameters that carry a group's shop details and salary settings. The
 * companion `from` copies values from a GroupDto into a GroupInfo and a SalaryInfo, filling each
 * optional salary section only when the matching flags on the GroupDto allow it. `toParams` then
 * turns each part into a JSON string with Moshi and returns them under the keys "groupInfo" and
 * "salaryInfo". Both parts start with defaults, so `toParams` works even if `from` was never used.
 */
package jp.co.solnevan.shiftboard.dto.ws.group

import android.content.Context

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import app.util.Pair

import jp.co.solnevan.shiftboard.dto.ws.RequestDto

data class GroupSalaryRequestDto(
    var groupInfo: GroupInfo = GroupInfo(),
    var salaryInfo: SalaryInfo = SalaryInfo()
) : RequestDto {

    /**
     * Always returns exactly two pairs, groupInfo first, each value the JSON of one nested object.
     * A new Moshi with KotlinJsonAdapterFactory is built for each part, so the Kotlin data classes
     * are read by reflection. By Moshi's default, properties that are null are left out of the
     * JSON rather than written as null.
     */
    override fun toParams(context: Context): List<Pair<String, String>> {
        val params = ArrayList<Pair<String, String>>()
        params.add(
            Pair(
                "groupInfo",
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(GroupInfo::class.java).toJson(groupInfo)
            )
        )
        params.add(
            Pair(
                "salaryInfo",
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(SalaryInfo::class.java).toJson(salaryInfo)
            )
        )
        return params
    }

    data class GroupInfo(

        @field:Json(name = "shopNm")
        var shopNm: String = "",

        @field:Json(name = "sftGroupColorKbn")
        var sftGroupColorKbn: String = "",

        @field:Json(name = "bizcndCd")
        var bizcndCd: String = "",

        @field:Json(name = "locationType")
        var locationType: String = "01",

        @field:Json(name = "locationCd")
        var locationCd: String = ""
    )

    /**
     * Required values default to empty strings. Each nullable property stays null unless `from`
     * fills its section, and a null property is then absent from the serialised JSON.
     */
    data class SalaryInfo(

        @field:Json(name = "salCtgry")
        var salCtgry: String = "",

        @field:Json(name = "salary")
        var salary: String = "",

        @field:Json(name = "nightSalary")
        var nightSalary: String? = null,

        @field:Json(name = "nightWorkStart")
        var nightWorkStart: String? = null,

        @field:Json(name = "nightWorkEnd")
        var nightWorkEnd: String? = null,

        @field:Json(name = "holSalary")
        var holSalary: String? = null,

        @field:Json(name = "holNightSalary")
        var holNightSalary: String? = null,

        @field:Json(name = "holNightWorkStart")
        var holNightWorkStart: String? = null,

        @field:Json(name = "holNightWorkEnd")
        var holNightWorkEnd: String? = null,

        @field:Json(name = "payday")
        var payday: String = "",

        @field:Json(name = "cutOffDate")
        var cutOffDate: String = "",

        @field:Json(name = "transp")
        var transp: String = "",

        @field:Json(name = "transpCalcType")
        var transpCalcType: String = "",

        @field:Json(name = "holidaySetupF")
        var holidaySetupF: List<String>? = null,

        @field:Json(name = "presWorkTime")
        var presWorkTime: String? = null,

        @field:Json(name = "allowanceKind")
        var allowanceKind: String? = null,

        @field:Json(name = "allowance")
        var allowance: String? = null
    )

    companion object {
        // Only fields that pass the flag checks below are copied; everything else keeps the
        // SalaryInfo defaults.
        fun from(
            groupDto: GroupDto
        ): GroupSalaryRequestDto {
            val groupSalaryRequestDto = GroupSalaryRequestDto()

            val groupInfo = GroupInfo()

            groupInfo.shopNm = groupDto.shopNm
            groupInfo.sftGroupColorKbn = groupDto.sftGroupColorKbn
            groupInfo.bizcndCd = groupDto.bizcndCd
            groupInfo.locationCd = groupDto.locationCd

            groupSalaryRequestDto.groupInfo = groupInfo


            val salaryInfo = SalaryInfo()
            salaryInfo.salCtgry = groupDto.salCtgry
            salaryInfo.salary = groupDto.salary
            // Only "0" and "1" are passed through; anything else is sent as "9"
            salaryInfo.transpCalcType = when {
                groupDto.transpCalcType == "0" -> groupDto.transpCalcType
                groupDto.transpCalcType == "1" -> groupDto.transpCalcType
                else -> "9"
            }
            // The integer from getTransportationCostInt is sent as its decimal text, so a cost of
            // 500 becomes "500".
            salaryInfo.transp = groupDto.getTransportationCostInt().toString()

            // Unlike the three blocks below, holiday pay does not require isSalaryHour.
            if (groupDto.isHolidaySalary) {
                salaryInfo.holSalary = groupDto.holSalary
                salaryInfo.holidaySetupF = groupDto.holidaySetupF
            }

            // The night, holiday-night and overtime sections each need both hourly pay and their
            // own flag. For example, with isSalaryHour false and isNightSalary true, nightSalary
            // stays null and is left out of the JSON.
            if (groupDto.isSalaryHour && groupDto.isNightSalary) {
                salaryInfo.nightSalary = groupDto.nightSalary
                salaryInfo.nightWorkStart = groupDto.nightWorkStart
                salaryInfo.nightWorkEnd = groupDto.nightWorkEnd
            }

            if (groupDto.isSalaryHour && groupDto.isHolidayNightSalary) {
                salaryInfo.holNightSalary = groupDto.holNightSalary
                salaryInfo.holNightWorkStart = groupDto.holNightWorkStart
                salaryInfo.holNightWorkEnd = groupDto.holNightWorkEnd
            }

            if (groupDto.isSalaryHour && groupDto.isOvertimeAllowance) {
                salaryInfo.presWorkTime = groupDto.presWorkTime
                salaryInfo.allowanceKind = groupDto.allowanceKind
                salaryInfo.allowance = groupDto.allowance
            }

            // Unlike the values above, the closing date and payday come from methods on GroupDto
            // rather than plain properties.
            salaryInfo.cutOffDate = groupDto.getCutOffDate()
            salaryInfo.payday = groupDto.getPayday()
            groupSalaryRequestDto.salaryInfo = salaryInfo

            return groupSalaryRequestDto
        }
    }
}
