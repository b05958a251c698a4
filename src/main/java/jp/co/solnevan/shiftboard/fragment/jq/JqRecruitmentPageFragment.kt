/*
 * Shows one day's recruitment list in a tab. It requests the list for targetDate, filtered by the
 * host activity's prefectures, turns each entry into an adapter Item with formatted hours, salary
 * and location, and draws one of four UiStates. reload starts the request and renders Loading; the
 * request callbacks then render Success, Failure or Error and pass the per-day counts or load
 * errors to the attached Listener. A reload that arrives before an activity exists is stored in
 * pendingRefresh and replayed in onViewCreated. While the tab is visible, a handler redraws the
 * current adapter once a minute.
 */
package jp.co.solnevan.shiftboard.fragment.jq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Calendar
import java.util.Locale
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.jq.JqRecruitmentDetailActivity
import jp.co.solnevan.shiftboard.activity.jq.JqRecruitmentListActivity
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment
import jp.co.solnevan.shiftboard.boolToVisible
import jp.co.solnevan.shiftboard.dto.param.jq.JqRecruitmentDetailParamDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListRequestDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentListResponseDto
import jp.co.solnevan.shiftboard.fragment.jq.adapter.JqRecruitmentPageAdapter
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask
import jp.co.solnevan.shiftboard.recordAndThrow
import jp.co.solnevan.shiftboard.request.ApiRequests.RecruitmentApi
import jp.co.solnevan.shiftboard.util.ActivityUtil
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent
import jp.co.solnevan.shiftboard.util.TrackingEvent2
import jp.co.solnevan.shiftboard.common.DateFormats
import jp.co.solnevan.shiftboard.common.SpanUtils
import jp.co.solnevan.shiftboard.view.jq.JqAboutView
import jp.co.solnevan.shiftboard.view.jq.JqBannerEmptyView

/**
 * The fragment is itself the listener for item clicks, swipe refresh, the retry button and the
 * about footer, so each view registers this instance instead of separate callback objects.
 */
class JqRecruitmentPageFragment : BaseTabFragment(),
    AdapterView.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener,
    JqAboutView.EventListener {

    interface Listener {
        /**
         * Called only when a response arrives with a statusCd other than "0000"; a failed request
         * goes through onError and does not reach this method.
         */
        fun onLoadError()
        /**
         * Receives the per-day counts from a response with statusCd "0000", or an empty list when
         * the response has none.
         */
        fun onCountsLoaded(counts: List<RecruitmentListResponseDto.RecruitmentCountPerDay>)
    }

    /**
     * Each render call takes exactly one of these. Loading leaves most views as they were; Success
     * carries built items and whether targetDate appears in the per-day counts; Error is a failed
     * request and shows the retry layout; Failure is a response with an unexpected status and
     * hides every optional view, leaving the old adapter in place.
     */
    private sealed class UiState {
        data class Loading(val isRefresh: Boolean = false) : UiState()
        data class Success(val items: List<JqRecruitmentPageAdapter.Item>, val hasOpen: Boolean) : UiState()
        object Error : UiState()
        object Failure : UiState()
    }

    /**
     * Read on first use, which happens in onViewCreated or loadRecruitments; a missing argument
     * throws through recordAndThrow. onViewCreated expects it in "yyyy-MM-dd" form.
     */
    private val targetDate: String by lazy {
        arguments?.getString(ARG_TARGET_DATE) ?: recordAndThrow(IllegalArgumentException())
    }

    /**
     * Null until the first Success or Error render; refreshRunnable redraws whichever adapter is
     * set here.
     */
    private var adapter: JqRecruitmentPageAdapter? = null

    /**
     * Set in onAttach, so callbacks from the request always find the host.
     */
    private lateinit var listener: Listener
    /**
     * These views are assigned in onViewCreated and render touches all of them, so render before
     * onViewCreated would throw UninitializedPropertyAccessException.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var listView: ListView
    private lateinit var emptyView: View
    private lateinit var emptyForListHeaderView: View
    private lateinit var retryLayout: View
    private lateinit var jobQuickerView: JqAboutView

    /**
     * Holds the last request so onDestroy can cancel it; each loadRecruitments call overwrites it.
     */
    private var pendingRequest: FragmentApiTask<RecruitmentListResponseDto>? = null
    /**
     * Set when reload runs without an activity, and cleared by the next reload that gets through.
     */
    private var pendingRefresh: Boolean = false

    companion object {
        private const val ARG_TARGET_DATE = "targetDate"

        /**
         * The date is stored in the arguments bundle, which the framework restores when it
         * recreates the fragment, so targetDate is still readable afterwards.
         */
        fun newInstance(targetDate: String): JqRecruitmentPageFragment {
            return JqRecruitmentPageFragment().apply {
                arguments = Bundle().apply { putString(ARG_TARGET_DATE, targetDate) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Listener causes a recorded ClassCastException here,
        // before any view is created.
        listener = context as? Listener
            ?: recordAndThrow(ClassCastException("$context must implement ${Listener::class.java.simpleName}"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; all lookups happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_jq_recruitment_page, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the minute timer and cancels the in-flight request, so no callback tries to render
        // after destruction.
        handler.removeCallbacks(refreshRunnable)
        pendingRequest?.cancel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // 1000 * 60 is 60,000 ms, so the first redraw comes one minute after the tab becomes
            // visible, and the runnable re-posts itself from then on. Hiding the tab removes the
            // pending callback, which ends the chain.
            handler.postDelayed(refreshRunnable, 1000 * 60)
        } else {
            handler.removeCallbacks(refreshRunnable)
        }
    }

    /**
     * The footer image opens the store page and records a GOTO_APP_DL event tagged ANDROID.
     */
    override fun onImageClick() {
        openJobQuickerMarket()
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                           TrackingEvent.GOTO_APP_DL.value,
                                           NotificationEvent.TOUCH.value,
                                           TrackingEvent2.ANDROID.value,
                                           null)
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout =
                view.findViewById<SwipeRefreshLayout>(R.id.fragment_jq_recruitment_page_swiperefreshlayout)!!.apply {
                    setOnRefreshListener(this@JqRecruitmentPageFragment)
                }
        listView = view.findViewById<ListView>(R.id.fragment_jq_recruitment_page_listview)!!.apply {
            onItemClickListener = this@JqRecruitmentPageFragment
        }
        // Calendar.MONTH counts from zero, so the text gets MONTH + 1: for a target in March,
        // MONTH is 2 and the string receives 3 and the day of month.
        val calendar = Calendar.getInstance(Locale.JAPAN)
        // A targetDate that does not parse as yyyy-MM-dd throws through recordAndThrow, so a bad
        // argument stops view setup here.
        val parseDate = DateFormats.parseDate(targetDate, "yyyy-MM-dd")
            ?: recordAndThrow(IllegalArgumentException())
        calendar.time = parseDate
        val noRecruitmentText = getString(R.string.label_fragment_jq_recruitment_page_no_recruitment,
                                          calendar.get(Calendar.MONTH) + 1,
                                          calendar.get(Calendar.DATE))

        // emptyView is the notice shown in place of the list when a Success has no items.
        emptyView = view.findViewById<View>(R.id.fragment_jq_recruitment_page_empty_layout)!!
        view.findViewById<TextView>(R.id.fragment_jq_recruitment_page_empty_textview)!!.text = noRecruitmentText
        // This banner records STORE_BADGE with NONE. The header banner below records ALL_ADOPTED,
        // which tells the two places apart in analytics.
        view.findViewById<JqBannerEmptyView>(R.id.fragment_jq_recruitment_page_empty_banneremptyview)!!.apply {
            setListener(object : JqBannerEmptyView.EventListener {
                override fun onBannerClick() {
                    openJobQuickerMarket()
                    AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                                       TrackingEvent.STORE_BADGE.value,
                                                       NotificationEvent.TOUCH.value,
                                                       TrackingEvent2.NONE.value,
                                                       null)
                }
            })
        }

        // The list header holds a second copy of the notice. render shows it above a non-empty
        // list when targetDate is missing from the per-day counts.
        run {
            val listHeaderLayout =
                LayoutInflater.from(context).inflate(R.layout.fragment_jq_recruitment_page_listheader, null)
            // Added as not selectable, so it ignores clicks, but it still takes list position 0;
            // onItemClick subtracts headerViewsCount for this reason.
            listView.addHeaderView(listHeaderLayout, null, false)

            emptyForListHeaderView = listHeaderLayout.findViewById<View>(R.id.fragment_jq_recruitment_page_listheader_layout)!!
            listHeaderLayout.findViewById<TextView>(R.id.fragment_jq_recruitment_page_listheader_textview)!!.apply {
                text = noRecruitmentText
            }
            listHeaderLayout.findViewById<JqBannerEmptyView>(R.id.fragment_jq_recruitment_page_listheader_banneremptyview)!!
                .apply {
                    setListener(object : JqBannerEmptyView.EventListener {
                        override fun onBannerClick() {
                            openJobQuickerMarket()
                            AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                                               TrackingEvent.STORE_BADGE.value,
                                                               NotificationEvent.TOUCH.value,
                                                               TrackingEvent2.ALL_ADOPTED.value,
                                                               null)
                        }
                    })
                }
        }

        // The retry button reports to onClick, which calls reload.
        retryLayout = view.findViewById<View>(R.id.fragment_jq_recruitment_page_retry_layout)!!
            .apply {
                findViewById<View>(R.id.fragment_jq_recruitment_page_retry_button)!!.setOnClickListener(this@JqRecruitmentPageFragment)
            }

        // The about view becomes a non-selectable footer that render shows only for a non-empty
        // Success. baseActivity!! throws if the fragment has no activity at this point.
        val v = JqAboutView(baseActivity!!).apply {
            setListener(this@JqRecruitmentPageFragment)
        }
        listView.addFooterView(v, null, false)
        this.jobQuickerView = v

        // Replays a reload that came in before an activity was available, now that every view
        // render needs exists.
        if (pendingRefresh) {
            reload()
        }
    }

    /**
     * Only the retry button is handled here; clicks on any other id do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_jq_recruitment_page_retry_button -> {
                reload()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        // parent.adapter is the list's header-wrapping adapter, so position counts the header and
        // getItem still returns the Item at that row. Header and footer are not selectable, so
        // only item rows reach this method.
        val item = parent.adapter.getItem(position) as JqRecruitmentPageAdapter.Item
        // Converts the list position to an item index. With one header, the first item is at
        // position 1 and becomes index 0. A null shopName is passed as "".
        val param = JqRecruitmentDetailParamDto(item.recruitmentId, item.shopName ?: "", position - listView.headerViewsCount)
        // The parameter is stored under the DTO's canonical class name as its extra key.
        val intent = Intent(baseActivity, JqRecruitmentDetailActivity::class.java).apply {
            putExtra(JqRecruitmentDetailParamDto::class.java.canonicalName, param)
        }
        startActivity(intent)
    }

    // JqAboutView.EventListener
    override fun onTextClick() {
        // Opens the terms URL from resources and records a GOTO_JOB_QUICKER_TERMS_OF_SERVICE
        // event.
        ActivityUtil.openUrl(context, getString(R.string.jq_terms_url))
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                           TrackingEvent.GOTO_JOB_QUICKER_TERMS_OF_SERVICE.value,
                                           NotificationEvent.TOUCH.value,
                                           null,
                                           null)
    }

    /**
     * A swipe reloads with isRefresh true, so render keeps the spinner that the gesture started
     * until a result arrives.
     */
    override fun onRefresh() {
        reload(true)
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                           TrackingEvent.RELOAD_JOB_LIST.value,
                                           NotificationEvent.SWIPE.value,
                                           null,
                                           null)
    }

    //region private

    fun reload(isRefresh: Boolean = false) {
        // With no activity there is nothing to request with, so the reload is remembered and
        // replayed in onViewCreated.
        if (baseActivity == null) {
            // not attached.
            pendingRefresh = true
            // Returns before touching any view, since none may exist yet.
            return
        }
        // Cleared so that onViewCreated does not reload a second time.
        pendingRefresh = false

        // The request is sent first, and Loading is rendered right after it. Loading(false), used
        // by the retry button and the replayed reload, stops any spinner; Loading(true) leaves it
        // running.
        loadRecruitments()
        render(UiState.Loading(isRefresh))
    }

    /**
     * Requires the host to be JqRecruitmentListActivity, since the cast is unchecked. Results come
     * back through the anonymous listener, and each one renders exactly one state.
     */
    private fun loadRecruitments() {
        // The filter is the first element of each pair in the activity's prefectures.
        val dto = RecruitmentListRequestDto(targetDate,
                                            (baseActivity as JqRecruitmentListActivity).prefectures.map { it.first },
                                            999)

        // The returned task is kept in pendingRequest for cancellation in onDestroy.
        pendingRequest = RecruitmentApi.requestRecruitmentList(baseActivity,
                                                               dto,
                                                               object : FragmentApiTask.ResultListener<RecruitmentListResponseDto> {
                                                                   override fun onSuccess(data: RecruitmentListResponseDto) {
                                                                       // Only statusCd "0000" counts as success. Any other
                                                                       // code notifies onLoadError and renders Failure, and
                                                                       // in that case no analytics event is sent.
                                                                       if (TextUtils.equals(data.statusCd, "0000")) {
                                                                           val recruitmentList = data.recruitmentList
                                                                           if (recruitmentList != null && recruitmentList.isNotEmpty()) {
                                                                               // IDs are sent in batches of 20, joined by commas:
                                                                               // 45 recruitments give three events with 20, 20 and
                                                                               // 5 IDs. A null or empty list sends a single event
                                                                               // with a null label.
                                                                               recruitmentList.map { it.recruitmentId }.chunked(20).forEach { list ->
                                                                                   AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                                                                                                      TrackingEvent.JOB_LIST.value,
                                                                                                                      NotificationEvent.DISPLAYED.value,
                                                                                                                      list.joinToString(separator = ","),
                                                                                                                      null)
                                                                               }
                                                                           } else {
                                                                               AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_001.label,
                                                                                                                  TrackingEvent.JOB_LIST.value,
                                                                                                                  NotificationEvent.DISPLAYED.value,
                                                                                                                  null,
                                                                                                                  null)
                                                                           }

                                                                           // True only when some entry's targetDt falls on the
                                                                           // same day as targetDate. A null or empty count list
                                                                           // gives false, which lets render show the header
                                                                           // notice above non-empty results.
                                                                           val hasOpen = data.recruitmentCountPerDayList?.let {
                                                                               it.isNotEmpty() && it.any { DateFormats.isSameDay(targetDate, it.targetDt) }
                                                                           } ?: false
                                                                           // A null recruitmentList becomes an empty list, so
                                                                           // the Success shows emptyView instead of the list.
                                                                           render(UiState.Success(toItems(data.recruitmentList
                                                                                                              ?: emptyList()),
                                                                                                  hasOpen))
                                                                           // The counts go to the host after render, so the
                                                                           // list is already drawn when the host reacts.
                                                                           listener.onCountsLoaded(data.recruitmentCountPerDayList
                                                                                                           ?: emptyList())
                                                                       } else {
                                                                           listener.onLoadError()
                                                                           render(UiState.Failure)
                                                                       }
                                                                   }

                                                                   // A failed request shows retry and an empty list but
                                                                   // does not notify the Listener, unlike a bad status
                                                                   // code.
                                                                   override fun onError(errorType: Int, errorData: RecruitmentListResponseDto?) {
                                                                       render(UiState.Error)
                                                                   }

                                                                   // A cancelled request renders nothing, so the screen
                                                                   // keeps its last state.
                                                                   override fun onCancelled() {
                                                                   }
                                                               },
                                                               false)
    }

    /**
     * Applies a state in a fixed order: swipe and spinner, then adapter, then visibility of the
     * empty notices, retry layout and footer.
     */
    private fun render(state: UiState) {

        // Swipe is off in Error and Failure, so in Error the retry button is the only way to
        // reload.
        swipeRefreshLayout.isEnabled = state is UiState.Success || state is UiState.Loading
        // The spinner stops for every state except Loading(true). A swipe refresh therefore keeps
        // spinning until Success, Error or Failure arrives.
        if (state !is UiState.Loading || !state.isRefresh) {
            swipeRefreshLayout.isRefreshing = false
        }

        when (state) {
            is UiState.Success -> {
                // Each Success builds a new adapter, which replaces the list contents outright.
                adapter = JqRecruitmentPageAdapter(baseActivity!!, state.items).also { listView.adapter = it }
            }

            UiState.Error -> {
                // Error swaps in an empty adapter, clearing the items shown before.
                adapter = JqRecruitmentPageAdapter(baseActivity!!, ArrayList(0)).also { listView.adapter = it }
            }

            else -> {
            }
        }
        // Loading leaves both notices as they were, so the earlier content stays visible while the
        // request runs.
        when (state) {
            is UiState.Loading -> {
            }
            else -> {
                // For example, a Success with 0 items shows emptyView; 3 items with hasOpen false
                // show the header notice; 3 items with hasOpen true show neither.
                emptyView.visibility = (state is UiState.Success && state.items.isEmpty()).boolToVisible()
                emptyForListHeaderView.visibility = (state is UiState.Success && state.items.isNotEmpty() &&
                                                                  !state.hasOpen).boolToVisible()
            }
        }
        // Loading hides the retry layout, so tapping retry removes it right away.
        retryLayout.visibility = (state == UiState.Error).boolToVisible()
        when (state) {
            is UiState.Loading -> {
            }
            else -> {
                // The footer appears only under a non-empty Success and keeps its visibility
                // during Loading.
                jobQuickerView.visibility = (state is UiState.Success && state.items.isNotEmpty()).boolToVisible()
            }
        }
    }

    /**
     * Maps each recruitment to an Item. Fields set here override the Item defaults, and the three
     * condition flags are only ever cleared to false.
     */
    private fun toItems(recruitments: List<RecruitmentListResponseDto.Recruitment>): List<JqRecruitmentPageAdapter.Item> =
        recruitments.map { r ->
            JqRecruitmentPageAdapter.Item(recruitmentId = r.recruitmentId).apply {
                // Takes the path of the first image with imageType "00", or null when none matches
                // or the list is null.
                shopImageUrl = r.imageFileList?.firstOrNull { it.imageType == "00" }?.imagePath
                closeDate = r.closingDt
                // newGone is true unless newArrivalF is exactly "1".
                newGone = !("1" == r.newArrivalF)
                shopName = r.name
                jobType = "${r.jobTypeMName}/${r.jobTypeSName}"

                // workHour is set only when both times parse; otherwise it keeps the Item default.
                val start = DateFormats.parseDate(r.startDt, "yyyy-MM-dd HH:mm")
                val end = DateFormats.parseDate(r.endDt, "yyyy-MM-dd HH:mm")
                if (start != null && end != null) {
                    // When the end falls on a later day, 翌 is put before the end time: a shift
                    // from 22:00 to 5:00 across midnight becomes "22:00 - 翌5:00".
                    val isSameDay = DateFormats.isSameDay(r.startDt, r.endDt)
                    workHour = "${DateFormats.format2(start,
                                                      "H:mm")} - ${if (isSameDay) "" else "翌"}${DateFormats.format2(end,
                                                                                                                 "H:mm")}"
                }

                salary = SpannableStringBuilder().apply {

                    // The checks run in order, so salaryUnit "02" wins over displaySalaryStatus.
                    // Otherwise status "20" takes the midnight rate labelled 深夜時給, and any other
                    // case takes salaryPerUnit labelled 時給.
                    val (price, label) = when {
                        r.salaryUnit == "02" ->
                            SpanUtils.formatNumber(r.salaryPerUnit) to "日給 "
                        r.displaySalaryStatus == "20" ->
                            SpanUtils.formatNumber(r.salaryPerUnitOfMidnight) to "深夜時給 "
                        else ->
                            SpanUtils.formatNumber(r.salaryPerUnit) to "時給 "
                    }

                    // Builds the label, price and 円 as three spans, with the price in the medium
                    // style between two small ones.
                    SpanUtils.appendStyledText(baseActivity!!,
                                               this,
                                               label,
                                               R.style.common_jq_small_span)
                    SpanUtils.appendStyledText(baseActivity!!,
                                               this,
                                               price,
                                               R.style.common_jq_medium_span)
                    SpanUtils.appendStyledText(baseActivity!!,
                                               this,
                                               "円",
                                               R.style.common_jq_small_span)

                    // Adds the midnight rate in brackets only when displaySalaryStatus is "10" and
                    // salaryUnit is not "02", for example 時給 price円（深夜 midnight円）.
                    if (r.displaySalaryStatus == "10" &&
                                r.salaryUnit != "02") {
                        SpanUtils.appendStyledText(baseActivity!!,
                                                   this,
                                                   "（深夜 ",
                                                   R.style.common_jq_small2_span)
                        SpanUtils.appendStyledText(baseActivity!!,
                                                   this,
                                                   SpanUtils.formatNumber(r.salaryPerUnitOfMidnight),
                                                   R.style.common_jq_small_span)
                        SpanUtils.appendStyledText(baseActivity!!,
                                                   this,
                                                   "円）",
                                                   R.style.common_jq_small2_span)
                    }
                }
                // Only the first station is shown; null entries are skipped. With none, only the
                // address is shown.
                val station = r.stationList.filterNotNull().firstOrNull()
                // With a station the format is prefecture city：station exit moveType minutes分. An
                // empty exitInfo is dropped along with its space, and a null moveTypeName becomes
                // empty.
                workLocation = if (station == null) "${r.recAddressPrfName} ${r.recAddressCityName}" else "${r.recAddressPrfName} ${r.recAddressCityName}：${station.stnUnitNm} ${station.exitInfo.let {
                    if (it.isNullOrEmpty()) {
                        ""
                    } else {
                        "$it "
                    }
                }}${station.moveTypeName ?: ""}${station.requiredTime}分"
                // Only codes "01", "12" and "15" change a flag, each clearing its Gone field;
                // other codes and a null list leave the defaults as they are.
                r.preferenceConditionList?.forEach {
                    when (it.preferenceConditionCd) {
                        "01" -> {
                            inexperienceGone = false
                        }
                        "12" -> {
                            trafficExpenseGone = false
                        }
                        "15" -> {
                            sameDayPaymentGone = false
                        }
                    }
                }
                // isAdopted is true only when adoptedFlag is exactly "1".
                isAdopted = r.adoptedFlag == "1"
            }
        }

    /**
     * Opens the store entry through a market: URI built from the package name in resources.
     */
    private fun openJobQuickerMarket() {
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${getString(R.string.useful_app_name_job_quicker_package)}")))
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, and refreshRunnable
     * runs there.
     */
    private val handler = Handler()
    /**
     * Each run calls notifyDataSetChanged on the current adapter so rows bind again, then re-posts
     * itself 60,000 ms later. The loop ends only when setUserVisibleHint(false) or onDestroy
     * removes the callback.
     */
    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            (adapter as? JqRecruitmentPageAdapter)?.also {

                it.notifyDataSetChanged()
            }
            handler.postDelayed(this, 1000 * 60)
        }
    }
    //endregion
}
