/*
 * Shows the area list and, when an area is tapped, opens JqPrefectureActivity for that area's
 * prefectures, with the ones already in the incoming JqAreaParamDto pre-ticked. An OK result from
 * the prefecture screen is repackaged as this activity's own Result and returned to the caller,
 * which closes this screen. A cancelled prefecture screen leaves the area list open. paramDto must
 * be read in onCreate before any area click, because the pre-ticking check reads it.
 */
package jp.co.solnevan.shiftboard.activity.jq

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
import jp.co.solnevan.shiftboard.dto.param.jq.JqAreaParamDto
import jp.co.solnevan.shiftboard.dto.param.jq.JqPrefectureParamDto
import jp.co.solnevan.shiftboard.fragment.jq.JqAreaFragment
import jp.co.solnevan.shiftboard.putParcelableExtra
import jp.co.solnevan.shiftboard.requireParcelableExtra
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent

import kotlinx.parcelize.Parcelize

class JqAreaActivity : BaseFragmentActivity(), JqAreaFragment.AreaClickListener {

    override fun onAreaClick2(areaCd: String, prefectures: List<Pair<String, String>>) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_006.label,
            TrackingEvent.AREA_CELL.value,
            NotificationEvent.TOUCH.value,
            areaCd,
            null
        )
        // A prefecture is pre-ticked only when both its code and its name match an entry in
        // paramDto. For example, with paramDto holding (13, Tokyo) and prefectures (13, Tokyo),
        // (14, Kanagawa), the triples become (13, Tokyo, true) and (14, Kanagawa, false).
        val selectables = prefectures.map { (prefCd, prefName) ->
            Triple(prefCd, prefName, paramDto.prefectures.contains(Pair(prefCd, prefName)))
        }

        startActivityForResult(
            Intent(this, JqPrefectureActivity::class.java).also { intent ->
                intent.putParcelableExtra(JqPrefectureParamDto(selectables))
            },
            REQUEST_CODE_PREFECTURE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, such as the prefecture screen being left without confirming,
        // returns here without setting a result, so this screen stays open.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CODE_PREFECTURE && data != null) {
            data.apply {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        // Only the prefecture list is copied from the child's Result into this
                        // class's Result type, so callers read JqAreaActivity.Result.
                        putParcelableExtra(
                            Result(
                                data.requireParcelableExtra(JqPrefectureActivity.Result::class.java).prefectures
                            )
                        )
                    })
                finish()
            }
        }
    }

    private lateinit var paramDto: JqAreaParamDto

    @Parcelize
    data class Result(val prefectures: List<Pair<String, String>>) : Parcelable

    override fun onCreate(saveIntanceBundle: Bundle?) {
        super.onCreate(saveIntanceBundle)
        setContentView(R.layout.activity_jq_area)
        refreshOnResume = true
        paramDto = intent.requireParcelableExtra(JqAreaParamDto::class.java)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_006.label, null)
    }

    companion object {
        const val REQUEST_CODE_PREFECTURE = 10
    }
}
