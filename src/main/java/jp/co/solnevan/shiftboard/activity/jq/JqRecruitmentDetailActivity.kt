/*
 * Shows the detail of one recruitment, identified by the parameter object in the launching intent,
 * and lets the user apply through a separate app. onCreate sets up the header and retry button,
 * then calls loadDetail, which requests the detail from the API. On success with status "0000",
 * mapToContent turns the response into a Content holder of texts, styled spans and visibility
 * flags, and bindContent pushes them into the views and wires the click handlers. An error shows
 * the retry layout, whose button calls loadDetail again, while any other status shows a dialog
 * whose button closes the screen. Applying opens a Firebase dynamic link, either directly or after
 * the download dialog.
 */
package jp.co.solnevan.shiftboard.activity.jq

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
import jp.co.solnevan.shiftboard.boolToGone
import jp.co.solnevan.shiftboard.common.DateFormats
import jp.co.solnevan.shiftboard.common.SpanUtils
import jp.co.solnevan.shiftboard.dialog.ConfirmDialog
import jp.co.solnevan.shiftboard.dialog.OnDialogButtonListener
import jp.co.solnevan.shiftboard.dto.param.jq.JqRecruitmentDetailParamDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentDetailRequestDto
import jp.co.solnevan.shiftboard.dto.ws.jq.RecruitmentDetailResponseDto
import jp.co.solnevan.shiftboard.fragment.jq.DownloadDialogFragment
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask
import jp.co.solnevan.shiftboard.recordAndThrow
import jp.co.solnevan.shiftboard.request.ApiRequests
import jp.co.solnevan.shiftboard.util.ActivityUtil
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.DialogHelper
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent
import jp.co.solnevan.shiftboard.util.TrackingEvent2
import jp.co.solnevan.shiftboard.view.jq.JqAboutView
import jp.co.solnevan.shiftboard.view.jq.JqShopImageView

/**
 * Implements DownloadDialogFragment.Listener so that the download dialog can call back into
 * onDownloadAppRequested. Implements OnDialogButtonListener so that the "ApiError" confirm dialog
 * shown in loadDetail can close this screen.
 */
class JqRecruitmentDetailActivity : BaseFragmentActivity(), DownloadDialogFragment.Listener, OnDialogButtonListener {
    /**
     * Reads the parameter object from the intent extra keyed by its class's canonical name. The
     * first access happens in onCreate. requireNotNull throws IllegalArgumentException if the
     * extra is absent, so the screen cannot run without it.
     */
    private val paramDtoLazy = lazy {
        requireNotNull(intent.getParcelableExtra<JqRecruitmentDetailParamDto>(JqRecruitmentDetailParamDto::class.java.canonicalName))
    }

    /**
     * Assigned in onCreate before loadDetail runs, because loadDetail and its error callback both
     * change this layout's visibility.
     */
    private lateinit var retryLayout: View

    /**
     * Holds the most recent detail request so that onDestroy can cancel it. A retry overwrites it
     * with the new task.
     */
    private var pendingRequest: FragmentApiTask<RecruitmentDetailResponseDto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jq_recruitment_detail)

        refreshOnResume = true
        // The header shows the shop name passed by the caller, so it is filled before the API
        // response arrives.
        findViewById<TextView>(R.id.activity_common_header_title_text)!!.text = paramDto.shopName
        retryLayout = findViewById<View>(R.id.activity_jq_recruitment_detail_retry_layout)!!
        findViewById<View>(R.id.activity_jq_recruitment_detail_retry_button)!!.setOnClickListener(::onRetryClicked)

        // Runs only after retryLayout is assigned, because loadDetail hides that layout first.
        loadDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an in-flight request so that its callbacks do not touch the views of a destroyed
        // activity.
        pendingRequest?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen sends the screen view and both events
        // again.
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_002.label, null)
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.JOB_QUICKER_RECRUITMENT_ID.value, NotificationEvent.DISPLAYED.value, paramDto.recruitmentId, null)
        // cellIndex is zero-based and is sent one-based as a string. For example, the first cell,
        // with index 0, is reported as "1".
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.RECRUITMENT_DISP_ORDER_NUM.value, NotificationEvent.DISPLAYED.value, "${paramDto.cellIndex + 1}", null)
    }

    override fun onDialogButton(tag: String, dialog: DialogInterface, which: Int) {
        // Only the "ApiError" tag is handled: any button of that dialog closes the screen, and
        // other tags are ignored.
        when (tag) {
            "ApiError" -> {
                finish()
            }
        }
    }

    private fun loadDetail() {
        // Hides the retry layout at the start of each attempt, so that a retry begins from a clean
        // state. onError shows it again if the attempt also fails.
        retryLayout.visibility = View.GONE

        pendingRequest = ApiRequests.RecruitmentApi.requestRecruitmentDetail(this, RecruitmentDetailRequestDto(paramDto.recruitmentId), object : FragmentApiTask.ResultListener<RecruitmentDetailResponseDto> {
            // A cancelled request closes the screen instead of offering a retry.
            override fun onCancelled() {
                finish()
            }

            override fun onError(errorCode: Int, dto: RecruitmentDetailResponseDto?) {
                // Only the retry layout becomes visible here. The content layout is made visible
                // only by bindContent, so a failed first load shows no detail.
                retryLayout.visibility = View.VISIBLE
            }

            override fun onSuccess(dto: RecruitmentDetailResponseDto) {
                // A successful transport with a status other than "0000" is treated as an API
                // error. The dialog is shown with the "ApiError" tag, which onDialogButton handles
                // by finishing.
                if (dto.statusCd != "0000") {
                    ConfirmDialog.newInstance(R.string.dialog_common_jq_api_error_title, R.string.dialog_common_jq_api_error_content, R.string.dialog_button_ok, -1, false).show(supportFragmentManager, "ApiError")
                    return
                }

                bindContent(mapToContent(dto))
            }
        })
    }

    /**
     * Converts the response into display-ready values without touching any view. The result is
     * passed straight to bindContent. Only responses with status "0000" reach this method.
     */
    private fun mapToContent(responseDto: RecruitmentDetailResponseDto): Content {
        val content = Content()

        // Recruitment status "05" drives three flags: it hides the closed layout here, shows the
        // result info layout, and enables the apply button further down.
        content.closedGone = responseDto.recruitmentStatus == "05"

        // Collects at most three image URLs: the first entry of type "00", then "10", then "11",
        // each skipping entries whose imageId is "default". The order follows these types, not the
        // list order. A null list leaves no URLs.
        responseDto.imageFileList?.let { imageFileList ->
            imageFileList.firstOrNull { it.imageType == "00" && it.imageId != "default" }?.let {
                content.shopImageUrls.add(it.imagePath)
            }

            imageFileList.firstOrNull { it.imageType == "10" && it.imageId != "default" }?.let {
                content.shopImageUrls.add(it.imagePath)
            }

            imageFileList.firstOrNull { it.imageType == "11" && it.imageId != "default" }?.let {
                content.shopImageUrls.add(it.imagePath)
            }
        }

        content.shopName = responseDto.name
        content.jobType = responseDto.jobTypeMName + "/" + responseDto.jobTypeSName

        // Both times must parse with the "yyyy-MM-dd HH:mm" pattern. If either fails,
        // recordAndThrow is called with an IllegalArgumentException.
        val startTime = DateFormats.parseDate(responseDto.startDt, "yyyy-MM-dd HH:mm")
        val endTime = DateFormats.parseDate(responseDto.endDt, "yyyy-MM-dd HH:mm")
        if (startTime == null || endTime == null) {
            recordAndThrow(IllegalArgumentException())
        }

        content.workHourDate = DateFormats.format2(startTime, "M月d日（E）")
        // When the end falls on a later day, "翌" marks the end time. For example, 22:00 to 05:00
        // the next day gives "22:00 - 翌5:00  ", with two trailing spaces before the recess text.
        val isSameDay = DateFormats.isSameDay(responseDto.startDt, responseDto.endDt)
        val workTime = buildString {
            append(DateFormats.format2(startTime, "H:mm"))
            append(" - ")
            append(if (isSameDay) "" else "翌")
            append(DateFormats.format2(endTime, "H:mm"))
            append("  ")
        }

        // recess is in minutes and is split into hours and minutes. For example, 90 gives
        // "休憩：1時間30分含む", 60 gives "休憩：1時間含む", and 0 gives "休憩：なし".
        val hour = responseDto.recess / 60
        val minute = responseDto.recess % 60
        val recessText = buildString {
            append("休憩：")

            if (hour == 0 && minute == 0) {
                append("なし")
            } else {
                if (hour > 0) append("${hour}時間")
                if (minute > 0) append("${minute}分")
                append("含む")
            }
        }
        // The time range uses the large span style and the recess text uses a smaller one,
        // combined into one SpannableStringBuilder for a single TextView.
        content.workHourTime = SpannableStringBuilder().apply {
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, workTime, R.style.common_jq_large_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, recessText, R.style.common_jq_small3_span)
        }

        // Builds "合計 " + the formatted total + "円 （予定）", with the number in the large style.
        content.salaryTotal = SpannableStringBuilder().apply {
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "合計 ", R.style.common_jq_small_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, SpanUtils.formatNumber(responseDto.totalAmountPaid), R.style.common_jq_large_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "円 ", R.style.common_jq_small_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "（予定）", R.style.common_jq_small3_span)
        }

        // Chooses the label, the main rate and the midnight rate. Unit "02" gives "日給 " with no
        // midnight rate. Otherwise displaySalaryStatus "00" gives an hourly rate only, "10" gives
        // an hourly rate plus the midnight rate, and "20" gives "深夜時給 " with the midnight rate as
        // the main number. Any other status is passed to recordAndThrow.
        val (unitName, unitSaraly, unitMidnightSalary) = if (responseDto.salaryUnit == "02") {
            Triple("日給 ", responseDto.salaryPerUnit, 0)
        } else {
            when (responseDto.displaySalaryStatus) {
                "00", "10" -> {
                    Triple("時給 ", responseDto.salaryPerUnit, if (responseDto.displaySalaryStatus == "10") responseDto.salaryPerUnitOfMidnight else 0)
                }
                "20" -> {
                    Triple("深夜時給 ", responseDto.salaryPerUnitOfMidnight, 0)
                }
                else -> {
                    recordAndThrow(IllegalArgumentException())
                }
            }
        }

        content.salaryUnit = SpannableStringBuilder().apply {
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, unitName, R.style.common_jq_small_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, SpanUtils.formatNumber(unitSaraly), R.style.common_jq_large_span)
            SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "円 ", R.style.common_jq_small_span)

            // The "（深夜 …円）" suffix is appended only when the midnight rate is positive. It is
            // therefore never shown for daily pay, status "00" or status "20", whose third value
            // is 0.
            if (unitMidnightSalary > 0) {
                SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "（深夜 ", R.style.common_jq_small2_span)
                SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, SpanUtils.formatNumber(unitMidnightSalary), R.style.common_jq_small_span)
                SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "円", R.style.common_jq_small4_span)
                SpanUtils.appendStyledText(this@JqRecruitmentDetailActivity, this, "）", R.style.common_jq_small2_span)
            }
        }

        // The overtime line is shown only for display statuses "00" and "10" with a positive
        // allowance. Every other case hides it.
        if ((responseDto.displaySalaryStatus == "00" || responseDto.displaySalaryStatus == "10") && responseDto.overTimeAllowance > 0) {
            content.salaryOvertime = "法定時間外勤務手当 : ${SpanUtils.formatNumber(responseDto.overTimeAllowance)}円"
        } else {
            content.salaryOvertimeGone = true
        }

        // A positive amount is formatted with thousands grouping by %,d, so 1500 becomes
        // "別途1,500円まで実費支給" for status "00". Status "10" gives the flat-rate sentence, and any
        // other status leaves the text null. A zero or negative amount shows "支給なし".
        content.trafficExpense = if (responseDto.transportationExpenses > 0) {
            when (responseDto.transportationExpensesStatus) {
                "00" -> String.format("別途%,d円まで実費支給", responseDto.transportationExpenses)
                "10" -> String.format("別途一律%,d円を支給", responseDto.transportationExpenses)
                else -> null
            }
        } else {
            "支給なし"
        }

        content.paymentMethod = responseDto.paymentMethodName
        // The help icon for the payment method is visible only when paymentMethod is "03".
        content.jqKantanPaymentHelpGone = responseDto.paymentMethod != "03"

        // The scheduled transfer date is shown only when it is non-empty and paymentMethod is "01"
        // or "02".
        if (!responseDto.transferExpectedDate.isNullOrEmpty() && (responseDto.paymentMethod == "01" || responseDto.paymentMethod == "02")) {
            content.paymentScheduledDate = responseDto.transferExpectedDate
        } else {
            content.paymentScheduledDateGone = true
        }

        content.employmentType = responseDto.employmentFormName

        // For employment form "10", the dispatch number is appended directly after the form name,
        // with no separator.
        if (responseDto.employmentForm == "10") {
            content.employmentType += responseDto.dispatchNumberForDisplay
        }

        content.numberOfNewHires = responseDto.employmentNum + "名"

        content.belongings = responseDto.baggageAndClothes

        // Stores the preference condition codes. bindContent turns each code into the view tag
        // "condition_<code>" and enables the matching view.
        responseDto.preferenceConditionList?.let {
            for (condition in it) {
                content.conditions.add(condition.preferenceConditionCd)
            }
        }

        content.aboutWork = responseDto.description

        content.requirements = responseDto.applicantQualification

        // The whole workplace section is hidden when the shop description is null or empty, even
        // if its title is set.
        content.workplaceGone = responseDto.shopDescription.isNullOrEmpty()

        content.aboutWorkplaceHead = responseDto.shopDescriptionTitle
        content.aboutWorkplace = responseDto.shopDescription

        content.workLocation = responseDto.recWorkingPlace

        // The meeting place row is shown only for address type "10". The same check picks the
        // access heading below.
        if (responseDto.addressType == "10") {
            content.meetingPlace = responseDto.recMeetingPlace
        } else {
            content.meetingPlaceGone = true
        }

        // Stations 2 and 3 start hidden and are shown only when the list reaches them. Station 1's
        // row has no visibility flag.
        content.station2Gone = true
        content.station3Gone = true

        // Only the first three stations are shown
        responseDto.stationList?.let {
            // Each station becomes name + exit + " " + move type + minutes + "分", with missing
            // parts as empty strings. For example, a station "A" with no exit, move type "徒歩" and
            // time "5" gives "A 徒歩5分". The loop stops at the fourth entry.
            for ((index, stationDto) in it.withIndex()) {
                val exitInfo = stationDto.exitInfo ?: ""
                val moveTypeName = stationDto.moveTypeName ?: ""
                val requiredTime = stationDto.requiredTime ?: ""
                val text = "${stationDto.stnUnitNm}${exitInfo} ${moveTypeName}${requiredTime}分"

                when (index) {
                    0 -> {
                        content.station1 = text
                    }
                    1 -> {
                        content.station2 = text
                        content.station2Gone = false
                    }
                    2 -> {
                        content.station3 = text
                        content.station3Gone = false
                    }
                    else -> break
                }
            }
        }

        // An empty or null access description hides the access section. Otherwise the heading is
        // "集合場所の\nアクセス方法" for address type "10" and "勤務地の\nアクセス方法" for anything else.
        if (responseDto.recAccessWay.isNullOrEmpty()) {
            content.accessGone = true
        } else {
            content.accessHead = buildString {
                if (responseDto.addressType == "10") {
                    append("集合場所")
                } else {
                    append("勤務地")
                }

                append("の\nアクセス方法")
            }
            content.access = responseDto.recAccessWay
        }

        content.resultInfoGone = responseDto.recruitmentStatus != "05"
        content.recruitmentId = "原稿番号：" + responseDto.recruitmentId

        content.applyEnabled = responseDto.recruitmentStatus == "05"

        // recLatLng is split on a comma into latitude and longitude strings, which are kept as
        // text for the map intent. A null value leaves both null.
        responseDto.recLatLng?.split(",")?.let {
            content.lat = it[0]
            content.lng = it[1]
        }


        return content
    }

    /**
     * Writes every Content value into its view, in one pass. Each *Gone flag is passed to
     * boolToGone to get that view's visibility. The content layout is made visible only at the
     * end, after everything is filled.
     */
    private fun bindContent(content: Content) {
        findViewById<View>(R.id.activity_jq_recruitment_detail_closed_layout)!!.visibility = content.closedGone.boolToGone()

        findViewById<JqShopImageView>(R.id.activity_jq_recruitment_detail_shopimageview)!!.setup(content.shopImageUrls)
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_shop_name_textview)!!.text = content.shopName
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_job_type_textview)!!.text = content.jobType
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_work_hour_date_textview)!!.text = content.workHourDate
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_work_hour_time_textview)!!.text = content.workHourTime
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_salary_total_textview)!!.text = content.salaryTotal
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_salary_unit_textview)!!.text = content.salaryUnit
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_salary_overtime_textview)!!.text = content.salaryOvertime
        // The overtime TextView serves both as the text target and as the view whose visibility is
        // toggled.
        findViewById<View>(R.id.activity_jq_recruitment_detail_salary_overtime_textview)!!.visibility = content.salaryOvertimeGone.boolToGone()
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_traffic_expense_textview)!!.text = content.trafficExpense
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_payment_method_textview)!!.text = content.paymentMethod

        findViewById<ImageView>(R.id.activity_jq_recruitment_detail_kantan_payment_help_imageview)!!.run {
            visibility = content.jqKantanPaymentHelpGone.boolToGone()
            setOnClickListener(::onPaymentHelpClicked)
        }

        findViewById<TextView>(R.id.activity_jq_recruitment_detail_payment_scheduled_date_textview)!!.text = content.paymentScheduledDate
        findViewById<View>(R.id.activity_jq_recruitment_detail_payment_scheduled_date_layout)!!.visibility = content.paymentScheduledDateGone.boolToGone()
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_employment_type_textview)!!.text = content.employmentType
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_number_of_new_hires_textview)!!.text = content.numberOfNewHires
        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_belongings_textview)!!.text = content.belongings

        // Looks up each condition view by the tag "condition_<code>" inside the content layout.
        // Codes with no matching tag are skipped by the safe call.
        for (condition in content.conditions) {
            findViewById<View>(R.id.activity_jq_recruitment_detail_content_layout)!!.findViewWithTag<View>("condition_$condition")?.isEnabled = true
        }

        findViewById<TextView>(R.id.activity_jq_recruitment_detail_about_work_textview)!!.text = content.aboutWork
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_requirements_textview)!!.text = content.requirements
        findViewById<View>(R.id.activity_jq_recruitment_detail_workplace_layout)!!.visibility = content.workplaceGone.boolToGone()
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_about_workplace_head_textview)!!.text = content.aboutWorkplaceHead
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_about_workplace_textview)!!.text = content.aboutWorkplace
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_work_location_textview)!!.text = content.workLocation
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_meeting_place_textview)!!.text = content.meetingPlace
        findViewById<View>(R.id.activity_jq_recruitment_detail_meeting_place_layout)!!.visibility = content.meetingPlaceGone.boolToGone()
        // The map click handler captures this Content, so it uses the coordinates from the latest
        // successful load.
        findViewById<View>(R.id.activity_jq_recruitment_detail_map_app_textview)!!.setOnClickListener { onMapAppClicked(content, it) }

        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_station_1_textview)!!.text = content.station1
        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_station_2_textview)!!.text = content.station2
        findViewById<View>(R.id.label_activity_jq_recruitment_detail_station_2_layout)!!.visibility = content.station2Gone.boolToGone()
        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_station_3_textview)!!.text = content.station3
        findViewById<View>(R.id.label_activity_jq_recruitment_detail_station_3_layout)!!.visibility = content.station3Gone.boolToGone()
        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_access_head_textview)!!.text = content.accessHead
        findViewById<TextView>(R.id.label_activity_jq_recruitment_detail_access_textview)!!.text = content.access
        findViewById<View>(R.id.label_activity_jq_recruitment_detail_access_layout)!!.visibility = content.accessGone.boolToGone()

        findViewById<View>(R.id.activity_jq_recruitment_detail_result_info_layout)!!.visibility = content.resultInfoGone.boolToGone()
        findViewById<TextView>(R.id.activity_jq_recruitment_detail_recruitment_id_textview)!!.text = content.recruitmentId

        // The image click opens the store page and the text click opens the terms URL, and each
        // click sends its own analytics event.
        findViewById<JqAboutView>(R.id.activity_jq_recruitment_detail_jobquickerview)!!.setListener(object : JqAboutView.EventListener {
            override fun onImageClick() {
                openStore()
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.GOTO_APP_DL.value, NotificationEvent.TOUCH.value, TrackingEvent2.ANDROID.value, null)
            }

            override fun onTextClick() {
                ActivityUtil.openUrl(this@JqRecruitmentDetailActivity, getString(R.string.jq_terms_url))
                AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.GOTO_JOB_QUICKER_TERMS_OF_SERVICE.value, NotificationEvent.TOUCH.value, null, null)
            }
        })

        // The apply button is enabled only when the recruitment status was "05". Its click handler
        // is attached regardless.
        findViewById<View>(R.id.activity_jq_recruitment_detail_apply_button)!!.isEnabled = content.applyEnabled
        findViewById<View>(R.id.activity_jq_recruitment_detail_apply_button)!!.setOnClickListener(::onApplyClicked)

        findViewById<View>(R.id.activity_jq_recruitment_detail_content_layout)!!.visibility = View.VISIBLE
    }

    private fun onPaymentHelpClicked(view: View) {
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.PAYMENT_METHOD_HELP_BTN.value, NotificationEvent.TOUCH.value, null, null)
        // Opens the help page through DialogHelper. The value 9 is passed as given.
        DialogHelper.startWebViewActivity(this, 9, null)
    }

    private fun onMapAppClicked(content: Content, view: View) {
        // Passes the latitude and longitude strings parsed in mapToContent. They may be null when
        // the response had no coordinates.
        openGoogleMap(content.lat, content.lng)
    }

    /**
     * When the app is installed, the dynamic link opens it directly. Otherwise the download dialog
     * is shown, and its onDownloadAppRequested opens the same link.
     */
    private fun onApplyClicked(view: View) {
        // Sends the apply touch event with the recruitment ID before deciding how to open the
        // link.
        AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_JQ_002.label, TrackingEvent.APPLY_JOB.value, NotificationEvent.TOUCH.value, paramDto.recruitmentId, null)

        if (isJobQuickerInstalled()) {
            openDynamicLink()
        } else {
            DownloadDialogFragment.newInstance().show(supportFragmentManager, DownloadDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Starts a fresh request. loadDetail replaces pendingRequest and hides the retry layout again.
     */
    private fun onRetryClicked(view: View) {
        loadDetail()
    }

    /**
     * Reading this property triggers the lazy intent lookup on first use.
     */
    private val paramDto: JqRecruitmentDetailParamDto
        get() = paramDtoLazy.value

    private fun isJobQuickerInstalled(): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package named in the string
            // resource is not found. That exception is the only signal for "not installed" here.
            packageManager.getPackageInfo(getString(R.string.useful_app_name_job_quicker_package), PackageManager.GET_ACTIVITIES)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Builds the link from the domain prefix resource and a link format filled with this
     * recruitment's ID. The Android parameters name the same package used by the install check.
     * Opens the result with ACTION_VIEW.
     */
    private fun openDynamicLink() {
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(getString(R.string.dynamic_link_jq_domain_uri_prefix))
                .setLink(Uri.parse(getString(R.string.dynamic_link_jq_link, paramDto.recruitmentId)))
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder(getString(R.string.useful_app_name_job_quicker_package)).setMinimumVersion(87).build())
                .buildDynamicLink()
        val intent = Intent(Intent.ACTION_VIEW, dynamicLink.uri)
        startActivity(intent)
    }

    private fun openGoogleMap(latitude: String?, longitude: String?) {
        val intent = Intent()
        // Targets an explicit package and class taken from string resources, instead of letting
        // the system choose a handler.
        intent.setClassName(getString(R.string.activity_jq_recruitment_detail_google_map_package), getString(R.string.activity_jq_recruitment_detail_google_map_class))
        intent.action = Intent.ACTION_VIEW
        // The URI format resource receives four arguments: the literal "現在地", the latitude, the
        // longitude and "w".
        intent.data = Uri.parse(getString(R.string.url_activity_jq_recruitment_detail_google_map, "現在地", latitude, longitude, "w"))
        startActivity(intent)
    }

    private fun openStore() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=" + getString(R.string.useful_app_name_job_quicker_package))
        startActivity(intent)
    }

    /**
     * Called by DownloadDialogFragment when the user asks to download. It opens the same dynamic
     * link as the direct path in onApplyClicked.
     */
    override fun onDownloadAppRequested() {
        openDynamicLink()
    }

    /**
     * Mutable holder filled field by field in mapToContent and read once by bindContent. Fields
     * ending in Gone mean "hide this view". Text fields left null appear empty in their TextViews.
     */
    private data class Content(
            var closedGone: Boolean = false,
            var shopImageUrls: MutableList<String> = mutableListOf(),
            var shopName: String? = null,
            var jobType: String? = null,
            var workHourDate: String? = null,
            var workHourTime: SpannableStringBuilder? = null,
            var salaryTotal: SpannableStringBuilder? = null,
            var salaryUnit: SpannableStringBuilder? = null,
            var salaryOvertime: String? = null,
            var salaryOvertimeGone: Boolean = false,
            var trafficExpense: String? = null,
            var paymentMethod: String? = null,
            var jqKantanPaymentHelpGone: Boolean = false,
            var paymentScheduledDate: String? = null,
            var paymentScheduledDateGone: Boolean = false,
            var employmentType: String? = null,
            var numberOfNewHires: String? = null,
            var belongings: String? = null,
            var conditions: MutableList<String> = mutableListOf(),
            var aboutWork: String? = null,
            var requirements: String? = null,
            var workplaceGone: Boolean = false,
            var aboutWorkplaceHead: String? = null,
            var aboutWorkplace: String? = null,
            var workLocation: String? = null,
            var meetingPlace: String? = null,
            var meetingPlaceGone: Boolean = false,
            var station1: String? = null,
            var station2: String? = null,
            var station2Gone: Boolean = false,
            var station3: String? = null,
            var station3Gone: Boolean = false,
            var accessHead: String? = null,
            var access: String? = null,
            var accessGone: Boolean = false,
            var resultInfoGone: Boolean = false,
            var recruitmentId: String? = null,
            var applyEnabled: Boolean = false,
            var lat: String? = null,
            var lng: String? = null
    )

    companion object {
    }

}
