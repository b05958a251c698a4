/*
 * Holds the recruitment-list API response as Moshi-mapped data classes, each property tied to its
 * JSON key by @Json. The top level carries a status code, the recruitment postings and per-day
 * entries, all nullable so a response without them still maps. Each Recruitment nests its image
 * files, nearest stations and preference conditions.
 */
package jp.co.solnevan.shiftboard.dto.ws.jq

import com.squareup.moshi.Json

/**
 * 募集一覧取得APIレスポンスDTO
 */
data class RecruitmentListResponseDto(
    /** ステータス **/
    @Json(name = "statusCd")
    val statusCd: String?,
    /** 募集情報 **/
    @Json(name = "recruitmentList")
    val recruitmentList: List<Recruitment>?,
    /** 日毎の件数 **/
    @Json(name = "recruitmentCountPerDayList")
    val recruitmentCountPerDayList: List<RecruitmentCountPerDay>?
) {
    /**
     * One posting. Its dates, salary unit and display status stay as the raw strings from the
     * JSON, so any parsing happens in the caller. stationList itself is non-null, but its elements
     * may be null, so code reading it must handle null entries. The two salary amounts default to
     * 0, which applies when the key is absent and Moshi's Kotlin support builds the object.
     */
    data class Recruitment(
        /** 募集情報ID **/
        @Json(name = "recruitmentId")
        val recruitmentId: String,
        /** イメージファイル **/
        @Json(name = "imageFileList")
        val imageFileList: List<ImageFile>?,
        /** 募集名 **/
        @Json(name = "name")
        val name: String,
        /** 都道府県名 **/
        @Json(name = "recAddressPrfName")
        val recAddressPrfName: String,
        /** 市区町村名 **/
        @Json(name = "recAddressCityName")
        val recAddressCityName: String,
        /** 最寄駅情報 **/
        @Json(name = "stationList")
        val stationList: List<Station?>,
        /** 職種中分類名 **/
        @Json(name = "jobTypeMName")
        val jobTypeMName: String,
        /** 職種小分類名 **/
        @Json(name = "jobTypeSName")
        val jobTypeSName: String,
        /** 優遇条件情報 **/
        @Json(name = "preferenceConditionList")
        val preferenceConditionList: List<PreferenceCondition>?,
        /** 勤務開始日 **/
        @Json(name = "startDt")
        val startDt: String,
        /** 勤務終了日 **/
        @Json(name = "endDt")
        val endDt: String,
        /** 給与単位 **/
        @Json(name = "salaryUnit")
        val salaryUnit: String,
        /** 単位あたり給与額 **/
        @Json(name = "salaryPerUnit")
        val salaryPerUnit: Int = 0,
        /** 単位あたり給与額（深夜） **/
        @Json(name = "salaryPerUnitOfMidnight")
        val salaryPerUnitOfMidnight: Int = 0,
        /** 給与表示ステータス **/
        @Json(name = "displaySalaryStatus")
        val displaySalaryStatus: String,
        /** 締切日 **/
        @Json(name = "closingDt")
        val closingDt: String,
        /** 新着フラグ **/
        @Json(name = "newArrivalF")
        val newArrivalF: String?,
        /** 採用フラグ **/
        @Json(name = "adoptedFlag")
        val adoptedFlag: String?
    ) {
        /**
         * An image attached to a posting. Both the path and the type are required strings.
         */
        data class ImageFile(
            /** 画像ファイルパス **/
            @Json(name = "imagePath")
            val imagePath: String,
            /** 画像種類 **/
            @Json(name = "imageType")
            val imageType: String
        )

        /**
         * Only the station name is required. The travel time, exit information and means of travel
         * may each be null.
         */
        data class Station(
            /** 駅名 **/
            @Json(name = "stnUnitNm")
            val stnUnitNm: String,
            /** 所要時間 **/
            @Json(name = "requiredTime")
            val requiredTime: String?,
            /** 出口情報 **/
            @Json(name = "exitInfo")
            val exitInfo: String?,
            /** 移動手段 **/
            @Json(name = "moveTypeName")
            val moveTypeName: String?
        )
        /**
         * Wraps a single condition code. It is the list on Recruitment that is nullable.
         */
        data class PreferenceCondition(
            /** 優遇条件コード **/
            @Json(name = "preferenceConditionCd")
            val preferenceConditionCd: String
        )
    }

    /**
     * Holds only the target date as a string. Any other keys in each per-day object are not mapped
     * to a property here.
     */
    data class RecruitmentCountPerDay(
        /** 対象日付 **/
        @Json(name = "targetDt")
        val targetDt: String
    )
}
