/*
 * Turns raw API responses into error results, shows them, and builds API URLs from a string
 * resource. checkError reads statusCd: "0000" or "000" gives null, another value gives -3 with the
 * body parsed into ErrorResponseDto, and a missing code gives -3 with no DTO. handlerError takes
 * that DTO, where null means the network error dialog.
 */
package jp.co.solnevan.shiftboard.api

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse
import jp.co.solnevan.shiftboard.dto.ws.ErrorMessageDto
import jp.co.solnevan.shiftboard.util.DialogHelper

import org.json.JSONException
import org.json.JSONObject

object ApiUtil {

    /**
     * errorレスポンスの判定を行う
     *
     * @param responseBody レスポンスbody
     * @return チェック結果
     */
    @Throws(JSONException::class)
    fun checkError(responseBody: String): Pair<Int, ErrorResponseDto?>? {
        val jsonObject = JSONObject(responseBody)
        // With a null fallback, a body without statusCd yields null, not an empty string; a body
        // that is not a JSON object has already thrown JSONException.
        val statusCd = jsonObject.optString("statusCd", null)
        return when (statusCd) {
            null -> Pair(-3, null)
            "0000", "000" -> null
            else -> {
                val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                // The whole body is parsed a second time; if fromJson returns null, the -3 code is
                // kept without a DTO.
                val errorDto = moshi.adapter(ErrorResponseDto::class.java).fromJson(responseBody)
                Pair(-3, errorDto)
            }
        }
    }

    /**
     * errorのハンドリング
     *
     * @param activity
     * @param errorResponse   エラー情報
     */
    @JvmStatic
    fun handlerError(activity: FragmentActivity, errorResponse: ErrorResponseDto?) {
        if (errorResponse == null) {
            DialogHelper.showNetworkErrorDialog(activity)
        } else {
            // The DTO is copied into BaseWebServiceResponse, the type that showDefaultErrorDialog
            // takes.
            val precondEntity = BaseWebServiceResponse()
            precondEntity.statusCd = errorResponse.statusCd
            precondEntity.title = errorResponse.title
            precondEntity.msg = errorResponse.msg
            precondEntity.errors = errorResponse.errors?.map {
                ErrorMessageDto(it.parameter, it.code, it.message)
            }
            DialogHelper.showDefaultErrorDialog(activity, precondEntity)
        }
    }

    /**
     * APIのURLを取得
     * @param context コンテキスト
     * @param path APIのパス
     * @return APIのフルpath
     */
    fun getUrl(context: Context, path: String): String {
        // Plain concatenation, so any separating slash must already be in the resource or in path.
        return context.getString(R.string.defines_sft_api_url) + path
    }

}
