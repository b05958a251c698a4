/*
 * Lets the user tick prefectures from a list received as (code, name, selected) triples, and
 * returns the ticked ones as Result. Two LiveData values drive the screen: items feeds the adapter
 * through refreshAdapter, and allSelected, which is true when at least one item is ticked, enables
 * or disables the footer confirm button. Row taps flip one item and republish both values, and the
 * footer button sends the selection back and finishes.
 */
package jp.co.solnevan.shiftboard.activity.jq

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
import jp.co.solnevan.shiftboard.activity.jq.prefecture.PrefectureAdapter
import jp.co.solnevan.shiftboard.dto.param.jq.JqPrefectureParamDto
import jp.co.solnevan.shiftboard.putParcelableExtra
import jp.co.solnevan.shiftboard.requireParcelableExtra
import jp.co.solnevan.shiftboard.result.NonNullMutableLiveData
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent

import kotlinx.parcelize.Parcelize

class JqPrefectureActivity : BaseFragmentActivity() {

    private lateinit var myAdapter: PrefectureAdapter
    private val items = NonNullMutableLiveData<List<PrefectureAdapter.PrefectureItem>>(arrayListOf())
    /**
     * Holds whether at least one item is ticked. It starts true and is recomputed in onCreate and
     * on every toggle.
     */
    private val allSelected = NonNullMutableLiveData(true)

    private fun refreshAdapter(items: List<PrefectureAdapter.PrefectureItem>) {
        myAdapter.clear()
        myAdapter.addAll(items)
    }

    private fun updateFooterButton(allSelected: Boolean) {
        findViewById<View>(R.id.activity_jq_prefecture_list_footer_button)!!.isEnabled = allSelected
    }

    /**
     * The item is changed in place and the same list is assigned back, and that assignment
     * notifies the items observer to rebuild the adapter. For example, with A ticked and B
     * unticked, tapping B ticks both; unticking both then sets allSelected to false and disables
     * the button.
     */
    private fun toggleItem(parent: AdapterView<*>, itemView: View?, position: Int, id: Long) {
        val currentList = items.value

        currentList[position].isSelected = !currentList[position].isSelected
        items.value = currentList
        allSelected.value = currentList.any { it.isSelected }
    }

    private fun confirmSelection(v: View) {
        // Selected pairs keep the incoming order, and the analytics label joins their codes with
        // commas, for example "13,14".
        val selectedPrefectures = items.value
            .filter { it.isSelected }
            .map { Pair(it.prefectureCode, it.prefectureName) }

        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_007.label,
            TrackingEvent.SELECT_BTN.value,
            NotificationEvent.TOUCH.value,
            selectedPrefectures.map { it.first }.joinToString(","),
            null
        )
        setResult(
            RESULT_OK,
            Intent().apply {
                putParcelableExtra(Result(selectedPrefectures))
            }
        )
        finish()
    }

    @Parcelize
    data class Result(
        val prefectures: List<Pair<String, String>>
    ) : Parcelable

    override fun onCreate(saveIntanceBundle: Bundle?) {
        super.onCreate(saveIntanceBundle)
        setContentView(R.layout.activity_jq_prefecture)
        refreshOnResume = true

        val resultDto: JqPrefectureParamDto = intent.requireParcelableExtra(JqPrefectureParamDto::class.java)
        findViewById<ListView>(R.id.activity_jq_prefecture_listview)!!.apply {
            // myAdapter is assigned here, before the observers are added below, because
            // refreshAdapter uses it.
            adapter = PrefectureAdapter(this@JqPrefectureActivity, arrayListOf()).also { this@JqPrefectureActivity.myAdapter = it }
            // The footer is added as non-selectable, so positions passed to toggleItem index only
            // into items.
            addFooterView(
                LayoutInflater.from(context).inflate(R.layout.activity_jq_prefecture_list_footer, null),
                null,
                false
            )
            onItemClickListener = AdapterView.OnItemClickListener(this@JqPrefectureActivity::toggleItem)
        }

        findViewById<View>(R.id.activity_jq_prefecture_list_footer_button)!!.setOnClickListener(this@JqPrefectureActivity::confirmSelection)

        items.value = resultDto.prefectures.map {
            val (prefCode, prefName, selected) = it
            PrefectureAdapter.PrefectureItem(prefCode, prefName, selected)
        }
        // An empty incoming list gives false here, which leaves the confirm button disabled.
        allSelected.value = items.value.any { it.isSelected }

        // The observers are attached after the initial values are set. LiveData delivers the
        // current value once the activity is started, which fills the list and sets the button
        // state.
        items.observe(this, ::refreshAdapter)
        allSelected.observe(this, ::updateFooterButton)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_007.label, null)
    }
}
