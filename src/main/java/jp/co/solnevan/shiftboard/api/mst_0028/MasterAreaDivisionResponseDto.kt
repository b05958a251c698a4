package jp.co.solnevan.shiftboard.api.mst_0028

import com.squareup.moshi.Json

//地域分類マスター取得API レスポンスデータクラス
data class MasterAreaDivisionResponseDto(@Json(name = "statusCd") val statusCd: String,
                                         @Json(name = "areaDivisionList") val areaDivisionList: List<AreaDivision>?) {

    // 地域マスターリスト取得レスポンスデータクラス
    data class AreaDivision(@Json(name = "areaDivisionCd") val areaDivisionCd: String,
                            @Json(name = "areaDivisionName") val areaDivisionName: String,
                            @Json(name = "prefectureList") val prefectureList: List<Prefecture>
    ) {
        // 都道府県マスター取得レスポンスデータクラス
        data class Prefecture(val prfJisCd: String,
                              val prfName: String)
    }
}
