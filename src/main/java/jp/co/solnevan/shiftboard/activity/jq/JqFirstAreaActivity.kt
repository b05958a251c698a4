/*
 * Shows a first-time area picker that also runs two tutorials. One is a dialog chosen in onCreate
 * by a stored tutorial type; the other is a salary-tab tutorial view that is shown on resume and
 * re-adjusted when certain preferences change. Tapping an area returns its prefectures as Result
 * and finishes, while the back button does nothing. Each tutorial dialog callback logs an
 * analytics event whose label depends on the dialog's tag: "Explanation" means new user and
 * anything else means update user. A preference listener is registered in onResume and removed in
 * onPause, and preferenceListener carries it between the two.
 */
package jp.co.solnevan.shiftboard.activity.jq

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View

import com.google.firebase.crashlytics.FirebaseCrashlytics

import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity
import jp.co.solnevan.shiftboard.fragment.jq.JqAreaFragment
import jp.co.solnevan.shiftboard.fragment.jq.JqTabTutorialDialogFragment
import jp.co.solnevan.shiftboard.putParcelableExtra
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2
import jp.co.solnevan.shiftboard.util.NotificationEvent
import jp.co.solnevan.shiftboard.util.PreferenceHelper
import jp.co.solnevan.shiftboard.util.ScreenCode
import jp.co.solnevan.shiftboard.util.TrackingEvent
import jp.co.solnevan.shiftboard.util.TrackingEvent2
import jp.co.solnevan.shiftboard.utilx.FragmentHelper
import jp.co.solnevan.shiftboard.utilx.TutorialHelper

import kotlinx.parcelize.Parcelize

class JqFirstAreaActivity : BaseTabFragmentActivity(),
    JqAreaFragment.AreaClickListener, JqTabTutorialDialogFragment.TutorialListener {

    /**
     * salaryTabTutorialView はタブメッセージレイアウトに対するチュートリアル用ビュー
     */
    private lateinit var salaryTabTutorialView: View
    /**
     * preferenceに変化があった場合に呼び出される
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * preferenceの変化に応じて処理をする
     *
     * @param preferences SharedPreferences
     * @param key         preferenceキー
     */
    private fun handlePreferenceChange(preferences: SharedPreferences, key: String?) {
        // Only the two linked-shop keys trigger anything; any other key, including null, is
        // ignored. The margin adjustment is posted through a Handler on the current thread's
        // looper, so it runs in a later message rather than inside the change callback.
        when (key) {
            "KEY_EXIST_LINKED_SHOP", "EXIST_LINK_CANCELLED_SHOP" ->
                Handler().post { showSalaryTabTutorial() }
        }
    }

    /**
     * 給与タブのチュートリアル表示のための調整をする
     */
    private fun showSalaryTabTutorial() {
        TutorialHelper.adjustTutorialMargin(this, salaryTabTutorialView)
    }

    /**
     * The four dialog callbacks follow one pattern. The event value names the button, and the
     * label is NEW_USER for the dialog shown with tag "Explanation" (type 1 in onCreate) and
     * UPDATE_USER otherwise, which is the "Notice" dialog.
     */
    override fun onCloseTextClick(dialog: JqTabTutorialDialogFragment) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_005.label,
            TrackingEvent.JOB_QUICKER_TUTORIAL_CLOSE_BTN.value,
            NotificationEvent.TOUCH.value,
            (if (dialog.tag == "Explanation")
                TrackingEvent2.NEW_USER.value
            else
                TrackingEvent2.UPDATE_USER.value),
            null)
    }

    override fun onCloseIconClick(dialog: JqTabTutorialDialogFragment) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_005.label,
            TrackingEvent.JOB_QUICKER_TUTORIAL_CROSS_BTN.value,
            NotificationEvent.TOUCH.value,
            (if (dialog.tag == "Explanation")
                TrackingEvent2.NEW_USER.value
            else
                TrackingEvent2.UPDATE_USER.value),
            null)
    }

    override fun onDismissed(dialog: JqTabTutorialDialogFragment) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_005.label,
            TrackingEvent.JOB_QUICKER_TUTORIAL_DEVICE_BACK_BTN.value,
            NotificationEvent.TOUCH.value,
            (if (dialog.tag == "Explanation")
                TrackingEvent2.NEW_USER.value
            else
                TrackingEvent2.UPDATE_USER.value),
            null)
    }

    override fun onOkClick(dialog: JqTabTutorialDialogFragment) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_005.label,
            TrackingEvent.JOB_QUICKER_TUTORIAL_OPEN_BTN.value,
            NotificationEvent.TOUCH.value,
            (if (dialog.tag == "Explanation")
                TrackingEvent2.NEW_USER.value
            else
                TrackingEvent2.UPDATE_USER.value),
            null)
    }

    /**
     * Unlike JqAreaActivity, no prefecture screen is opened here; the area's full prefecture list
     * is returned as is.
     */
    override fun onAreaClick2(areaCd: String, prefectures: List<Pair<String, String>>) {
        AnalyticsTracker2.sendEventWithMap(
            ScreenCode.SB_JQ_005.label,
            TrackingEvent.AREA_CELL.value,
            NotificationEvent.TOUCH.value,
            areaCd,
            null,
        )
        setResult(
            RESULT_OK,
            Intent().apply {
                putParcelableExtra(Result(prefectures))
            }
        )
        finish()
    }

    /**
     * Back presses are consumed without calling super, so back navigation neither closes this
     * screen nor returns a result.
     */
    override fun onBackPressed() {}

    @Parcelize
    data class Result(val prefectures: List<Pair<String, String>>) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jq_first_area)
        refreshOnResume = true

        /**
         * 給与タブのチュートリアル表示を初期化する
         */
        salaryTabTutorialView = findViewById<View>(R.id.tutorial_message2)!!
        TutorialHelper.setupTutorial(salaryTabTutorialView)

        // The stored type defaults to 2 when absent, so a missing value shows the update-user
        // "Notice" dialog. A value of 1 shows the new-user "Explanation" dialog, and any other
        // value shows no dialog and logs nothing.
        val tutorialType = PreferenceHelper.getIntWithDefault(this, "JQ_TAB_TUTORIAL", 2)
        when (tutorialType) {
            1 -> {
                AnalyticsTracker2.sendEventWithMap(
                    ScreenCode.SB_JQ_005.label,
                    TrackingEvent.JOB_QUICKER_TUTORIAL.value,
                    NotificationEvent.DISPLAYED.value,
                    TrackingEvent2.NEW_USER.value,
                    null
                )
                FragmentHelper.showWithTag(
                    supportFragmentManager,
                    JqTabTutorialDialogFragment.newInstance(1),
                    "Explanation"
                )
            }
            2 -> {
                AnalyticsTracker2.sendEventWithMap(
                    ScreenCode.SB_JQ_005.label,
                    TrackingEvent.JOB_QUICKER_TUTORIAL.value,
                    NotificationEvent.DISPLAYED.value,
                    TrackingEvent2.UPDATE_USER.value,
                    null
                )
                val fragment = JqTabTutorialDialogFragment.newInstance(2)
                FragmentHelper.showWithTag(supportFragmentManager, fragment, "Notice")
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Only a listener registered by onResume is removed. An IllegalArgumentException from
        // unregistering is recorded to Crashlytics instead of escaping from onPause.
        preferenceListener?.let {
            try {
                getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(it)
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.sendScreenWithMap(ScreenCode.SB_JQ_005.label, null)
        /**
         * 給与タブのチュートリアル表示が必要であれば表示する
         */
        if (PreferenceHelper.getBooleanPreference(applicationContext, "KEY_TUTORIAL2_2")) {
            TutorialHelper.displayTutorial(this, salaryTabTutorialView)
        }

        // A new listener is created on each resume and paired with the unregister in onPause, so
        // one listener is active while the screen is in the foreground. Storing it in
        // preferenceListener also keeps a strong reference to it, since SharedPreferences holds
        // registered listeners only weakly.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener(::handlePreferenceChange)
        getSharedPreferences("shiftboard_preference", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(listener)
        preferenceListener = listener
    }
}
