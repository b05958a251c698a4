package jp.co.solnevan.shiftboard.api.mst_0028

import b.c.a.g_2

//地域分類マスター取得API レスポンスデータクラス
data class MasterAreaDivisionResponseDto(@g_2(name = "statusCd") val statusCd: String,
                                         @g_2(name = "areaDivisionList") val areaDivisionList: List<AreaDivision>?) {

    // 地域マスターリスト取得レスポンスデータクラス
    data class AreaDivision(@g_2(name = "areaDivisionCd") val areaDivisionCd: String,
                            @g_2(name = "areaDivisionName") val areaDivisionName: String,
                            @g_2(name = "prefectureList") val prefectureList: List<Prefecture>
    ) {
        // 都道府県マスター取得レスポンスデータクラス
        data class Prefecture(val prfJisCd: String,
                              val prfName: String)
    }
}
