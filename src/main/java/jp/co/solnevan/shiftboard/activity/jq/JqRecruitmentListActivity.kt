/*
 * Shows one page of listings per day, from today up to the day before the same date next month,
 * filtered by a list of prefecture pairs. On create it restores the last saved prefecture list
 * from preferences as JSON; if that list is empty it opens a first-area picker and skips the next
 * resume, otherwise it fetches per-day counts and builds the tabs. The tab strip and the ViewPager
 * mirror each other's selection, each time reloading the shown page and sending an analytics
 * event. Area picks return through onActivityResult, which updates the title, saves the condition,
 * and then either fetches or reloads the current page.
 */
package jp.co.solnevan.shiftboard.activity.jq

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Calendar
import java.util.Date
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity
import jp.co.solnevan.shiftboard.dto.param.jq.JqAreaParamDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListRequestDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListResponseDto
import jp.co.solnevan.shiftboard.fragment.jq.JqRecruitmentPageFragment
import jp.co.solnevan.shiftboard.getParamDto
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask
import jp.co.solnevan.shiftboard.putParcelableExtra
import jp.co.solnevan.shiftboard.dialog.ConfirmDialog
import jp.co.solnevan.shiftboard.dialog.OnDialogButtonListener
import jp.co.solnevan.shiftboard.request.ApiRequests.RecruitmentApi
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.PreferenceHelper
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent
import jp.co.solnevan.shiftboard.common.DateFormats
import jp.co.solnevan.shiftboard.utilx.PairAdapter
import jp.co.solnevan.shiftboard.utilx.TutorialHelper
import jp.co.solnevan.shiftboard.view.jq.JqTabLayout

/**
 * SB-JQ-001 求人一覧画面
 */
class JqRecruitmentListActivity : BaseTabFragmentActivity(), JqRecruitmentPageFragment.Listener,
    TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, OnDialogButtonListener {

    /** タブ情報データクラス */
    private data class TabItem(
        var month: String = "",
        var day: String = "",
        var dayOfWeek: String = "",
        var isActive: Boolean = false,
        var date: String = "",
        var pinMonth: Int = 0,
    )

    /**
     * Built in setupTabs rather than taken from the layout, so it exists only after the first
     * fetch finishes; the listener callbacks that use it are registered only there.
     */
    private lateinit var tabLayout: TabLayout

    /**
     * Assigned only in setupTabs, which is why onActivityResult checks isInitialized before using
     * it.
     */
    private lateinit var viewPager: ViewPager

    private lateinit var areaView: View

    private lateinit var salaryTabTutorialView: View

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private var recruitmentTask: FragmentApiTask<RecruitmentListResponseDto>? = null

    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Set in onCreate when the first-area picker is launched and cleared by the next onResume,
     * which then returns early.
     */
    private var skipResumeOnce = false

    /**
     * Observed in onCreate, where each new value is written into the title TextView.
     */
    private val headerTitle = MutableLiveData<String>()

    /**
     * One entry per day in order, so a list index is both the tab position and the page position;
     * DayPagerAdapter and the analytics calls index into it directly.
     */
    private val tabItems = ArrayList<TabItem>()

    /**
     * Observed in onCreate and written to the pinned month label, and updated whenever the
     * selected day changes.
     */
    private val pinMonthText = MutableLiveData<String>()

    /**
     * The first value of each pair is sent to the API as a code, and the second is shown in the
     * title.
     */
    var prefectures: List<Pair<String, String>> = emptyList()

    /** 最後の検索条件の永続化用データクラス */
    data class Condition(var prefectures: List<Pair<String, String>>)

    /**
     * Returns null when nothing is stored, when the stored string is empty or when parsing throws;
     * the exception is reported to Crashlytics. PairAdapter is registered so the Pair elements of
     * Condition can be read back.
     */
    private fun loadCondition(): Condition? {
        return try {
            PreferenceHelper.getStringWithDefault(this, JQ_LAST_SEARCH_CONDITION, null)
                ?.takeIf { it.isNotEmpty() }?.let { json ->
                    Moshi.Builder().add(KotlinJsonAdapterFactory()).add(PairAdapter()).build()
                        .adapter(Condition::class.java).fromJson(json)
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Uses the same Moshi setup as loadCondition, so the two stay in step; a failure is reported
     * and swallowed, and the previous value stays stored.
     */
    private fun saveCondition(condition: Condition) {
        try {
            PreferenceHelper.putStringPreference(
                this, JQ_LAST_SEARCH_CONDITION,
                Moshi.Builder().add(KotlinJsonAdapterFactory()).add(PairAdapter()).build()
                    .adapter(Condition::class.java).toJson(condition)
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Requests counts from today's date, formatted yyyy-MM-dd, for the codes of the current
     * prefectures. The tabs are built only when the response arrives.
     */
    private fun fetchRecruitmentList() {
        val targetDate = DateFormats.format2(Date(), "yyyy-MM-dd")
        val prefectureCodes = prefectures.map { it.first }
        recruitmentTask = RecruitmentApi.requestRecruitmentList(
            this,
            RecruitmentListRequestDto(targetDate, prefectureCodes, 1),
            object : FragmentApiTask.ResultListener<RecruitmentListResponseDto> {
                override fun onSuccess(dto: RecruitmentListResponseDto) {
                    // Only the success status builds tabs; any other status shows the error
                    // dialog, whose OK button closes the screen.
                    when (dto.statusCd) {
                        REQUEST_SUCCEEDED -> {
                            buildTabItems(dto.recruitmentCountPerDayList)
                            pinMonthText.value = getString(
                                R.string.label_activity_jq_recruitment_list_pin_month,
                                tabItems[0].pinMonth
                            )
                            setupTabs()
                        }

                        else -> showErrorDialog()
                    }
                }

                override fun onError(httpStatus: Int, dto: RecruitmentListResponseDto?) {
                    // Passing null marks every day active, so after an HTTP error the tabs are
                    // still shown and each page loads on its own.
                    buildTabItems(null)
                    pinMonthText.value = getString(
                        R.string.label_activity_jq_recruitment_list_pin_month,
                        tabItems[0].pinMonth
                    )
                    setupTabs()
                }

                override fun onCancelled() {
                    // A cancelled request closes the screen instead of leaving it without tabs.
                    finish()
                }
            },
            true
        )
    }

    private fun showErrorDialog() {
        // The "ApiError" tag matches CONFIRM_DIALOG_API_ERROR, which onDialogButton uses to finish
        // the activity.
        ConfirmDialog.newInstance(
            R.string.dialog_common_jq_api_error_title,
            R.string.dialog_common_jq_api_error_content,
            R.string.dialog_button_ok,
            -1,
            false
        ).show(supportFragmentManager, "ApiError")
    }

    /** 表示中のページフラグメントを更新する */
    private fun refreshCurrentPage(position: Int) {
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // creates it, so this reloads the page that is actually shown.
        val fragment = viewPager.adapter?.instantiateItem(viewPager, position)
                as? JqRecruitmentPageFragment
        fragment?.reload()
    }

    /** タブの表示テキストを更新する */
    private fun updateTabTexts() {
        // Positions that have no tab or no custom view are skipped. isEnabled carries isActive so
        // that the day and weekday views show whether that day had matching counts.
        tabItems.forEachIndexed { index, tabItem ->
            val tab = tabLayout.getTabAt(index) ?: return@forEachIndexed
            val customView = tab.customView ?: return@forEachIndexed
            customView.findViewById<TextView>(R.id.activity_jq_recruitment_list_tab_month_textview)!!.text =
                tabItem.month
            customView.findViewById<TextView>(R.id.activity_jq_recruitment_list_tab_day_textview)!!.apply {
                text = tabItem.day
                isEnabled = tabItem.isActive
            }
            customView.findViewById<TextView>(R.id.activity_jq_recruitment_list_tab_day_of_week_textview)!!.apply {
                text = tabItem.dayOfWeek
                isEnabled = tabItem.isActive
            }
        }
    }

    /** TabLayoutとViewPagerをセットアップする */
    private fun setupTabs() {
        // A new JqTabLayout is created and added to the container on every call. Its own listener
        // keeps the pinned month in step with the selected tab.
        tabLayout = JqTabLayout(
            ContextThemeWrapper(this, R.style.activity_jq_recruitment_list_tablayout_theme)
        ).apply {
            setBackgroundColor(ContextCompat.getColor(this@JqRecruitmentListActivity, R.color.white_smoke))
            tabGravity = TabLayout.GRAVITY_FILL
            tabMode = TabLayout.MODE_SCROLLABLE
            setListener(object : JqTabLayout.EventListener {
                override fun onTabSelected(position: Int) {
                    pinMonthText.value = getString(
                        R.string.label_activity_jq_recruitment_list_pin_month,
                        tabItems[position].pinMonth
                    )
                }
            })
        }
        // The container in the layout is empty until the tab strip is added here.
        findViewById<ViewGroup>(R.id.activity_jq_recruitment_list_tab_layout)!!.addView(tabLayout)
        tabItems.forEach { tabItem ->
            tabLayout.newTab().apply { setCustomView(R.layout.activity_jq_recruitment_list_tab) }
                .also { newTab ->
                    // タッチフィードバックの無効化
                    (newTab.customView?.parent as? ViewGroup)?.background = null
                    // Tabs are added in tabItems order, which keeps tab positions aligned with
                    // page positions.
                    tabLayout.addTab(newTab)
                }
        }
        updateTabTexts()
        viewPager = findViewById<ViewPager>(R.id.activity_jq_recruitment_list_viewpager)!!
        viewPager.adapter = DayPagerAdapter(supportFragmentManager)
        // Keeps six pages on each side of the current one alive, so nearby days are not rebuilt
        // while swiping.
        viewPager.offscreenPageLimit = 6
        // Opens on the first active day; if no day is active, the pager stays on position 0.
        tabItems.indexOfFirst { it.isActive }.let { index ->
            if (index >= 0) {
                tabLayout.getTabAt(index)?.let {
                    it.select()
                    viewPager.currentItem = index
                }
            }
        }
        // 表示中ページのフラグメントを明示的に更新（onPageSelectedでは初回時に発火しない）
        refreshCurrentPage(viewPager.currentItem)
        // The date is sent without dashes, so yyyy-MM-dd becomes yyyyMMdd.
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_001.label,
            TrackingEvent.WORK_DATE.value,
            NotificationEvent.TOUCH.value,
            tabItems[viewPager.currentItem].date.replace("-", ""),
            null
        )
        // The listeners are added only after the initial selection, so that programmatic selection
        // does not run onTabSelected or onPageSelected and send a duplicate event.
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(this)
    }

    /** タブリストを生成する */
    private fun buildTabItems(dayCounts: List<RecruitmentListResponseDto.RecruitmentCountPerDay>?) {
        // endCalendar is created first, so it is never later than start plus one month. Starting
        // on the 15th of a 31-day month, the loop adds 31 days, from the 15th to the 14th of the
        // next month, then stops when the calendar reaches the 15th.
        val endCalendar = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        val startCalendar = Calendar.getInstance()
        var date = DateFormats.format2(startCalendar.time, "yyyy-MM-dd")
        do {
            val tabItem = TabItem().apply {
                day = startCalendar.get(Calendar.DAY_OF_MONTH).toString()
                // A month label is set only on the first day of a month, which marks where a new
                // month begins in the strip.
                month = if (day == "1") {
                    getString(
                        R.string.label_activity_jq_recruitment_list_pin_month,
                        startCalendar.get(Calendar.MONTH) + 1
                    )
                } else {
                    ""
                }
                dayOfWeek = DateFormats.format2(startCalendar.time, "E")
                // A null list (the error path) makes every day active, an empty list makes none
                // active, and otherwise a day is active only if some count has the same date.
                isActive = when {
                    dayCounts == null -> true
                    dayCounts.isEmpty() -> false
                    else -> dayCounts.any { DateFormats.isSameDay(date, it.targetDt) }
                }
                this.date = date
                // Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
                pinMonth = startCalendar.get(Calendar.MONTH) + 1
            }
            tabItems.add(tabItem)
            startCalendar.add(Calendar.DAY_OF_MONTH, 1)
            date = DateFormats.format2(startCalendar.time, "yyyy-MM-dd")
        } while (startCalendar.compareTo(endCalendar) < 0)
    }

    /** エリアリストから画面タイトルを生成する */
    private fun buildTitle(prefectures: List<Pair<String, String>>): String =
        when (prefectures.size) {
            // With no areas the title is empty. With three areas, the titles string gets the first
            // name and the number 2 for the others.
            0 -> ""
            1 -> getString(
                R.string.label_activity_jq_recruitment_list_title,
                prefectures[0].second
            )
            else -> getString(
                R.string.label_activity_jq_recruitment_list_titles,
                prefectures[0].second,
                prefectures.size - 1
            )
        }

    // ---- JqRecruitmentPageFragment.Listener ----

    override fun onCountsLoaded(dayCounts: List<RecruitmentListResponseDto.RecruitmentCountPerDay>) {
        // A page reports its counts, and every tab's active flag is recomputed from that list, not
        // only the page's own day.
        tabItems.forEach { tabItem ->
            tabItem.isActive = dayCounts.any { DateFormats.isSameDay(tabItem.date, it.targetDt) }
        }
        updateTabTexts()
    }

    override fun onLoadError() {
        // Uses the same dialog as a failed fetch, so confirming it also closes the screen.
        showErrorDialog()
    }

    // ---- TabLayout.OnTabSelectedListener ----

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The page listener is removed while the pager is moved, so that onPageSelected does not
        // run again and send a second analytics event.
        viewPager.removeOnPageChangeListener(this)
        viewPager.currentItem = tab.position
        viewPager.addOnPageChangeListener(this)
        // Reloads the new page because ViewPager may have kept it alive from an earlier visit.
        refreshCurrentPage(tab.position)
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_001.label,
            TrackingEvent.WORK_DATE.value,
            NotificationEvent.TOUCH.value,
            tabItems[tab.position].date.replace("-", ""),
            null
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // No-op
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // No-op
    }

    // ---- ViewPager.OnPageChangeListener ----

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // No-op
    }

    override fun onPageSelected(position: Int) {
        // This mirrors onTabSelected: the tab listener is detached so selecting the tab does not
        // move the pager and send a TOUCH event on top of this SWIPE event.
        tabLayout.removeOnTabSelectedListener(this)
        tabLayout.getTabAt(position)?.select()
        tabLayout.addOnTabSelectedListener(this)
        refreshCurrentPage(position)
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_001.label,
            TrackingEvent.WORK_DATE.value,
            NotificationEvent.SWIPE.value,
            tabItems[position].date.replace("-", ""),
            null
        )
    }

    override fun onPageScrollStateChanged(state: Int) {
        // No-op
    }

    // ---- BaseTabFragmentActivity override ----

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that were cancelled are ignored, so the previous area choice stays in effect.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // The first area choice has no tabs yet, so it starts the fetch that builds them.
            REQUEST_CODE_JQ_FIRST_AREA -> {
                data?.getParamDto(JqFirstAreaActivity.Result::class.java)?.let {
                    prefectures = it.prefectures.toList()
                    headerTitle.value = buildTitle(prefectures)
                    fetchRecruitmentList()
                    saveCondition(Condition(prefectures))
                }
            }
            // An area change keeps the existing tabs and only reloads the visible page, which
            // reads the updated prefectures.
            REQUEST_CODE_AREA -> {
                data?.getParamDto(JqAreaActivity.Result::class.java)?.let {
                    prefectures = it.prefectures
                    headerTitle.value = buildTitle(prefectures)
                    saveCondition(Condition(prefectures))
                    // If the first fetch has not finished, there is no pager yet; the pending
                    // fetch builds the pages later.
                    if (::viewPager.isInitialized) {
                        refreshCurrentPage(viewPager.currentItem)
                    }
                }
            }
        }
    }

    // ---- AppCompatActivity override ----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jq_recruitment_list)
        refreshOnResume = true
        // エリア選択
        areaView = findViewById<View>(R.id.activity_jq_recruitment_list_area_textview)!!.apply {
            setOnClickListener {
                AnalyticsTracker2.sendEventWithMap(
                    ScreenCode.SB_JQ_001.label,
                    TrackingEvent.AREA_SELECTION_BTN.value,
                    NotificationEvent.TOUCH.value,
                    null,
                    null
                )
                // The current prefectures are passed so the picker opens with the existing
                // selection.
                val intent = Intent(this@JqRecruitmentListActivity, JqAreaActivity::class.java).apply {
                    putParcelableExtra(JqAreaParamDto(prefectures))
                }
                @Suppress("DEPRECATION")
                this@JqRecruitmentListActivity.startActivityForResult(intent, REQUEST_CODE_AREA)
            }
        }
        // 給与タブチュートリアル
        salaryTabTutorialView = findViewById<View>(R.id.tutorial_message2)!!
        TutorialHelper.setupTutorial(salaryTabTutorialView)
        // 画面タイトル
        headerTitle.observe(this) {
            findViewById<TextView>(R.id.activity_jq_recruitment_list_title_textview)!!.text = it
        }
        // ピン月
        pinMonthText.observe(this) {
            findViewById<TextView>(R.id.activity_jq_recruitment_list_pin_month_textview)!!.text = it
        }
        // エリア初期化
        prefectures = loadCondition()?.prefectures?.toList() ?: ArrayList()
        // An empty saved list means no area has been chosen yet, so the title and the fetch wait
        // for the first-area result.
        if (prefectures.isEmpty()) {
            @Suppress("DEPRECATION")
            startActivityForResult(
                Intent(this, JqFirstAreaActivity::class.java),
                REQUEST_CODE_JQ_FIRST_AREA
            )
            // 初回エリア選択画面を開くため、最初のonResumeイベントはスキップ
            skipResumeOnce = true
        } else {
            headerTitle.value = buildTitle(prefectures)
            fetchRecruitmentList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the response callback from touching views after the screen is
        // destroyed.
        recruitmentTask?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // An IllegalArgumentException from unregistering is reported rather than allowed to crash
        // the pause.
        preferenceListener?.let {
            try {
                getSharedPreferences(
                    "shiftboard_preference",
                    Context.MODE_PRIVATE
                ).unregisterOnSharedPreferenceChangeListener(it)
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 初回起動時（エリア選択画面を開いた場合）のみスキップ
        if (skipResumeOnce) {
            skipResumeOnce = false
            return
        }
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_001.label, null)
        // The salary tutorial is shown only while this preference flag is set.
        if (PreferenceHelper.getBooleanPreference(applicationContext, KEY_TUTORIAL_2_2)) {
            TutorialHelper.displayTutorial(this, salaryTabTutorialView)
        }
        // A new listener replaces the earlier one on each resume, which pairs with the unregister
        // in onPause. The margin change is posted so it runs after the current preference callback
        // returns.
        preferenceListener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key: String? ->
                when (key) {
                    KEY_EXIST_LINKED_SHOP,
                    KEY_PREFERENCE_EXIST_LINK_CANCELLED_SHOP ->
                        Handler().post { showSalaryTutorial() }
                }
            }.also { listener ->
                getSharedPreferences(
                    "shiftboard_preference",
                    Context.MODE_PRIVATE
                ).registerOnSharedPreferenceChangeListener(listener)
            }
    }

    private fun showSalaryTutorial() {
        // Recomputes the tutorial's position after either shop-link preference changes.
        TutorialHelper.adjustTutorialMargin(this, salaryTabTutorialView)
    }

    // ---- OnDialogButtonListener ----

    override fun onDialogButton(tag: String?, dialog: DialogInterface?, which: Int) {
        // Only the API error dialog is handled here; other tags do nothing.
        when (tag) {
            CONFIRM_DIALOG_API_ERROR -> finish()
        }
    }

    /** 勤務日ごとのページを生成するViewPagerのアダプター */
    private inner class DayPagerAdapter(fm: FragmentManager) :
        androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        /**
         * Each page is created with its tab's yyyy-MM-dd date.
         */
        override fun getItem(position: Int): Fragment =
            JqRecruitmentPageFragment.newInstance(tabItems[position].date)

        /**
         * The page count equals the tab count, so every page has a matching tab.
         */
        override fun getCount(): Int = tabItems.size
    }

    /**
     * The two request codes tell onActivityResult which picker returned. The preference key holds
     * the last saved search condition.
     */
    companion object {
        /** 最後にリクエストした勤務地フィルタの情報 */
        private const val JQ_LAST_SEARCH_CONDITION = "JQ_LAST_SEARCH_CONDITION"

        private const val REQUEST_CODE_JQ_FIRST_AREA = 10

        private const val REQUEST_CODE_AREA = 20

        /** API処理成功 */
        private const val REQUEST_SUCCEEDED = "0000"

        private const val KEY_TUTORIAL_2_2 = "KEY_TUTORIAL2_2"

        private const val KEY_EXIST_LINKED_SHOP = "KEY_EXIST_LINKED_SHOP"

        private const val KEY_PREFERENCE_EXIST_LINK_CANCELLED_SHOP = "EXIST_LINK_CANCELLED_SHOP"

        private const val CONFIRM_DIALOG_API_ERROR = "ApiError"
    }
}
