/*
 * Shows job postings as list rows, reusing recycled rows through a holder kept in each row's tag.
 * For every bind, getView copies the item's fields into the holder's views, loads the shop image
 * and asks the item for its recruitment state. That state turns the adopted flag and the close
 * date into a label and a colour, and the colour fills the status badge. Remaining time is
 * measured against the current clock at bind time, so the label only changes when the row is bound
 * again.
 */
package jp.co.solnevan.shiftboard.fragment.jq.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.boolToGone
import jp.co.solnevan.shiftboard.common.DateFormats
import jp.co.solnevan.shiftboard.common.ImageUtils

/**
 *  求人ページ用リストアダプター
 */
class JqRecruitmentPageAdapter(
    context: Context,
    items: List<Item>
) : ArrayAdapter<JqRecruitmentPageAdapter.Item>(context, 0, items) {
    /**
     * Mutable row model; the *Gone flags default to true, so badges stay hidden unless a caller
     * sets them false, and recruitmentId is the only required value.
     */
    data class Item(
        var shopImageUrl: String? = null, // 店舗画像URL
        var newGone: Boolean = true, // Newマーク非表示
        var shopName: String? = null, // 店舗名
        var jobType: String? = null, // 業務内容
        var workHour: String? = null, // 勤務時間
        var salary: SpannableStringBuilder? = null, // 給与
        var workLocation: String? = null, // 勤務地
        var sameDayPaymentGone: Boolean = true, // 即日払い非表示
        var inexperienceGone: Boolean = true, // 未経験可非表示
        var trafficExpenseGone: Boolean = true, // 交通費非表示
        var isAdopted: Boolean = false, // 採用済みフラグ
        var closeDate: String? = null, // 募集終了日時
        val recruitmentId: String // 求人ID
    ) {
        /**
         * Badge text plus the colour int used to fill its background.
         */
        data class State(
            val label: String,
            @ColorInt val color: Int
        )

        /**
         * Adopted wins over any date, then the close date picks one of four outcomes: many days
         * left, three hours to under two days, under three hours, or already ended.
         */
        fun getRecruitmentState(context: Context): State {
            if (isAdopted) {
                return State("採用されました", ContextCompat.getColor(context, R.color.dark_gray))
            }
            /**
             * If parseDate returns null, for example for a missing or unparseable date, the badge
             * gets an empty label and colour 0, which is a transparent fill.
             */
            val closeDate = DateFormats.parseDate(closeDate, "yyyy-MM-dd HH:mm")
                ?: return State(
                    "",
                    0
                )
            // 終了までの残り時間を日・時間・分に分解
            val remain = closeDate.time - System.currentTimeMillis()
            /**
             * One minute is added before truncating division, so 2 h 30 min 20 s (9,020,000 ms)
             * gives 9,080,000 / 60,000 = 151 minutes, split as 0 days, 2 hours and 31 minutes; a
             * remainder of −30 s truncates to 0 and counts as ended.
             */
            val remainMinutes = (remain + 1 * 60 * 1000) / (60 * 1000)
            val remainDays = remainMinutes / (24 * 60)
            val remainHours = (remainMinutes - remainDays * 24 * 60) / 60
            val remainMins = remainMinutes - remainDays * 24 * 60 - remainHours * 60
            /**
             * From two days on, only whole days are shown: 2 days 5 hours reads "あと2日で募集終了".
             */
            if (remainDays >= 2) {
                val message = "あと" + remainDays + "日で" + "募集終了"
                return State(message, ContextCompat.getColor(context, R.color.primary_primary))
            } else if (remainMinutes >= 3 * 60) {
                var message = "あと"
                if (remainDays > 0) {
                    message += "$remainDays" + "日"
                }
                if (remainDays > 0 && (remainHours > 0 || remainMins > 0)) {
                    message += "と"
                }
                if (remainHours > 0) {
                    message += "$remainHours" + "時間"
                }
                if (remainMins > 0) {
                    message += "$remainMins" + "分"
                }
                message += "で" + "募集終了"
                return State(message, ContextCompat.getColor(context, R.color.primary_primary))
            } else if (remainMinutes > 0) {
                var message = "あと"
                if (remainHours > 0) {
                    message += "$remainHours" + "時間"
                }
                if (remainMins > 0) {
                    message += "$remainMins" + "分"
                }
                message += "で" + "募集終了"
                return State(message, ContextCompat.getColor(context, R.color.orange_peel))
            }
            /**
             * Reached when remainMinutes is 0 or negative.
             */
            return State(
                "募集は終了しました",
                ContextCompat.getColor(context, R.color.dark_gray)
            )
        }
    }

    /**
     * Row views are looked up once at inflation; the three badge fields only need visibility, so
     * they are typed as plain View.
     */
    private class ViewHolder(
        val layout: View,
        val shopImageView: ImageView,
        val statusTextView: TextView,
        val newImageView: View,
        val shopNameTextView: TextView,
        val jobTypeTextView: TextView,
        val workHourTextView: TextView,
        val salaryTextView: TextView,
        val workLocationTextView: TextView,
        val sameDayPaymentTextView: View,
        val inexperienceTextView: View,
        val trafficExpenseTextView: View
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.fragment_jq_recruitment_page_listitem, parent, false
            )
            holder = ViewHolder(
                layout = view.findViewById<View>(R.id.fragment_recruitment_page_listitem_layout)!!,
                shopImageView = view.findViewById<ImageView>(R.id.fragment_recruitment_page_listitem_shop_imageview)!!,
                statusTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_recruitment_state_textview)!!,
                newImageView = view.findViewById<View>(R.id.fragment_recruitment_page_listitem_new_imageview)!!,
                shopNameTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_shop_name_textview)!!,
                jobTypeTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_job_type_textview)!!,
                workHourTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_work_hour_textview)!!,
                salaryTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_salary_textview)!!,
                workLocationTextView = view.findViewById<TextView>(R.id.fragment_recruitment_page_listitem_work_location_textview)!!,
                sameDayPaymentTextView = view.findViewById<View>(R.id.fragment_recruitment_page_listitem_same_day_payment_textview)!!,
                inexperienceTextView = view.findViewById<View>(R.id.fragment_recruitment_page_listitem_inexperiense_textview)!!,
                trafficExpenseTextView = view.findViewById<View>(R.id.fragment_recruitment_page_listitem_traffic_expence_textview)!!
            )
            view.tag = holder
        } else {
            view = convertView
            holder = (view.tag as ViewHolder)
        }
        /**
         * Every field below is reassigned on each bind, so nothing from the previous item lingers
         * in a recycled row.
         */
        val item = getItem(position)!!
        // 店舗画像
        ImageUtils.loadImage(holder.shopImageView, item.shopImageUrl)
        // 募集状態
        val state = item.getRecruitmentState(context)
        holder.statusTextView.text = state.label
        /**
         * mutate gives this row its own drawable state, so recolouring one badge does not change
         * others sharing the same background resource; the cast needs the layout to give this view
         * a GradientDrawable background.
         */
        val drawable = holder.statusTextView.background.mutate() as GradientDrawable
        drawable.setColor(state.color)
        // 新着マーク
        holder.newImageView.visibility = item.newGone.boolToGone()
        // 店舗名
        holder.shopNameTextView.text = item.shopName
        // 業務内容
        holder.jobTypeTextView.text = item.jobType
        // 勤務時間
        holder.workHourTextView.text = item.workHour
        // 給与
        holder.salaryTextView.text = item.salary
        // 勤務地
        holder.workLocationTextView.text = item.workLocation
        // 即日払い
        holder.sameDayPaymentTextView.visibility = item.sameDayPaymentGone.boolToGone()
        // 未経験可
        holder.inexperienceTextView.visibility = item.inexperienceGone.boolToGone()
        // 交通費
        holder.trafficExpenseTextView.visibility = item.trafficExpenseGone.boolToGone()
        // 採用済み
        holder.layout.isEnabled = !item.isAdopted
        return view
    }
}
