/*
 * Holds one job-posting detail result as read from JSON with Moshi, where each @Json annotation
 * binds a property to the key of the same name. The outer class carries the flat fields, and three
 * nested classes hold the array elements: images, nearby stations and preference codes. Most text
 * fields are nullable, so a missing or null value stays null rather than failing. The five money
 * and break fields are Int with a default of 0, which fills them when they are absent only under
 * an adapter that applies Kotlin defaults. Dates stay raw strings with no parsing, and every
 * property is a var, so holders can change it after decoding.
 */
package jp.co.solnevan.shiftboard.dto.ws.jq

import com.squareup.moshi.Json

/**
 * 求人詳細取得結果用Dto
 */
data class RecruitmentDetailResponseDto(

        /**
         * ステータスコード
         */
        @Json(name = "statusCd")
        var statusCd: String?,

        /**
         * 求人ID
         */
        @Json(name = "recruitmentId")
        var recruitmentId: String?,

        /**
         * 画像ファイル
         */
        @Json(name = "imageFileList")
        var imageFileList: List<ImageFile>?,

        /**
         * 事業所名
         */
        @Json(name = "name")
        var name: String?,

        /**
         * 事業所紹介見出し
         */
        @Json(name = "shopDescriptionTitle")
        var shopDescriptionTitle: String?,

        /**
         * 事業所紹介
         */
        @Json(name = "shopDescription")
        var shopDescription: String?,

        /**
         * 駅リスト
         */
        @Json(name = "stationList")
        var stationList: List<Station>?,
        /**
         * 職種中分類名
         */
        @Json(name = "jobTypeMName")
        var jobTypeMName: String?,

        /**
         * 職種小分類名
         */
        @Json(name = "jobTypeSName")
        var jobTypeSName: String?,
        /**
         * 仕事内容
         */
        @Json(name = "description")
        var description: String?,

        /**
         * 交通費
         */
        @Json(name = "transportationExpenses")
        var transportationExpenses: Int = 0,

        /**
         * 交通費支給ステータス
         */
        @Json(name = "transportationExpensesStatus")
        var transportationExpensesStatus: String?,

        /**
         * 応募資格
         */
        @Json(name = "applicantQualification")
        var applicantQualification: String?,

        /**
         * 持ち物服装
         */
        @Json(name = "baggageAndClothes")
        var baggageAndClothes: String?,

        /**
         * プリファレンスコードリスト
         */
        @Json(name = "preferenceConditionList")
        var preferenceConditionList: List<PreferenceCondition>?,

        /**
         * 開始日
         */
        @Json(name = "startDt")
        var startDt: String?,

        /**
         * 終了日
         */
        @Json(name = "endDt")
        var endDt: String?,

        /**
         * 休憩
         */
        @Json(name = "recess")
        var recess: Int = 0,


        /**
         * 給与単位
         */
        @Json(name = "salaryUnit")
        var salaryUnit: String?,

        /**
         * 単位あたり給与
         */
        @Json(name = "salaryPerUnit")
        var salaryPerUnit: Int = 0,

        /**
         * 深夜の単位あたり給与
         */
        @Json(name = "salaryPerUnitOfMidnight")
        var salaryPerUnitOfMidnight: Int = 0,

        /**
         * 残業手当
         */
        @Json(name = "overTimeAllowance")
        var overTimeAllowance: Int = 0,

        /**
         * 支払い総額
         */
        @Json(name = "totalAmountPaid")
        var totalAmountPaid: Int = 0,

        /**
         * 給与表示ステータス
         */
        @Json(name = "displaySalaryStatus")
        var displaySalaryStatus: String?,

        /**
         * 募集人数
         */
        @Json(name = "employmentNum")
        var employmentNum: String?,

        /**
         * 支払い方法
         */
        @Json(name = "paymentMethod")
        var paymentMethod: String?,

        /**
         * 支払い方法名
         */
        @Json(name = "paymentMethodName")
        var paymentMethodName: String?,

        /**
         * 募集ステータス
         */
        @Json(name = "recruitmentStatus")
        var recruitmentStatus: String?,

        /**
         * 住所区分
         */
        @Json(name = "addressType")
        var addressType: String?,

        /**
         * アクセス方法
         */
        @Json(name = "recAccessWay")
        var recAccessWay: String?,

        /**
         * 作業場所
         */
        @Json(name = "recWorkingPlace")
        var recWorkingPlace: String?,

        /**
         * 集合場所
         */
        @Json(name = "recMeetingPlace")
        var recMeetingPlace: String?,

        /**
         * LatLng
         */
        @Json(name = "recLatLng")
        var recLatLng: String?,

        /**
         * 雇用形態
         */
        @Json(name = "employmentForm")
        var employmentForm: String?,

        /**
         * 雇用形態名
         */
        @Json(name = "employmentFormName")
        var employmentFormName: String?,

        /**
         * 派遣番号（表示用）
         */
        @Json(name = "dispatchNumberForDisplay")
        var dispatchNumberForDisplay: String?,

        /**
         * 転籍希望日
         */
        @Json(name = "transferExpectedDate")
        var transferExpectedDate: String?



) {

        // One element of imageFileList. Unlike the outer fields, all three properties are non-null
        // Strings, so under a Kotlin-aware adapter each element must supply imageId, imagePath and
        // imageType. The outer list itself is nullable, so the whole array may still be absent.
        // imageType is kept as an unparsed string, and its allowed values are not checked here.
        data class ImageFile(
                /**
                 * 画像ID
                 */
                @Json(name = "imageId")
                var imageId: String,
                /**
                 * 画像パス
                 */
                @Json(name = "imagePath")
                var imagePath: String,
                /**
                 * 画像タイプ
                 */
                @Json(name = "imageType")
                var imageType: String
        )

        // One element of stationList. Only stnUnitNm is required. requiredTime, exitInfo and
        // moveTypeName may be null, so code that displays a station must handle each one being
        // missing. requiredTime is a String, not a number, so any arithmetic on it needs a parse
        // by the caller, and that parse must handle text that is not numeric.
        data class Station(
                /**
                 * 駅名
                 */
                @Json(name = "stnUnitNm")
                var stnUnitNm: String,
                /**
                 * 所要時間
                 */
                @Json(name = "requiredTime")
                var requiredTime: String?,
                /**
                 * 出口情報
                 */
                @Json(name = "exitInfo")
                var exitInfo: String?,
                /**
                 * 移動手段
                 */
                @Json(name = "moveTypeName")
                var moveTypeName: String?
        )

        // One element of preferenceConditionList. Each element is a JSON object with a single
        // preferenceConditionCd key, not a bare string. An input such as
        // [{"preferenceConditionCd":"X"}] therefore decodes to a list of one wrapper object, while
        // ["X"] does not match this shape.
        data class PreferenceCondition(
                /**
                 * プリファレンスコード
                 */
                @Json(name = "preferenceConditionCd")
                var preferenceConditionCd: String
        )
}
