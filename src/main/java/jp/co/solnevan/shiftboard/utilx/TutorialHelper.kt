/*
 * Shows, hides and positions a tutorial overlay view with 500 ms alpha fades. setupTutorial wires
 * the balloon click, fixes the message text size and starts the tab-flashing Lottie animation.
 * displayTutorial then sets the overlay's margins before fading it in. A click routes through
 * onTutorialClick to dismissTutorial, which writes false under a preference key and fades the
 * overlay out to GONE. Both fades check the current visibility first, so repeating a call that has
 * already taken effect does nothing.
 */
package jp.co.solnevan.shiftboard.utilx

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import app.util.DisplayUtil
import com.airbnb.lottie.LottieAnimationView
import jp.co.solnevan.shiftboard.AnimationAsset
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.util.PreferenceHelper

object TutorialHelper {

    /**
     * チュートリアルを表示する
     * @param tutorialView チュートリアル表示用のビュー
     */
    @JvmStatic
    fun displayTutorial(activity: Activity, tutorialView: View) {
        // The margins are set before the fade starts, so the overlay appears in its final
        // position.
        adjustTutorialMargin(activity, tutorialView)
        // チュートリアルを表示
        showTutorial(tutorialView)
    }

    /**
     * チュートリアルの表示処理をセットアップする
     * @param tutorialView チュートリアル表示用のビュー
     */
    @JvmStatic
    fun setupTutorial(tutorialView: View) {
        val context = tutorialView.context
        // The layout must contain these ids; `!!` throws if one is missing.
        val tutorialLayout2 = tutorialView.findViewById<View>(R.id.tutorial_message_balloon2)!!
        tutorialLayout2.setOnClickListener { v -> onTutorialClick(context, tutorialView, v) }
        // テキストサイズの調整
        val tutorialText2 = tutorialView.findViewById<TextView>(R.id.tutorial_message2_text)!!
        // The size is set in raw pixels divided by the font scale, so a larger system font shrinks
        // the value by the same factor; for example, 30 px at fontScale 1.5 gives 20 px.
        val displayMetrics = context.resources.configuration.fontScale
        tutorialText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.small) / displayMetrics)
        // タブ点滅アニメーションの準備
        val animationView = tutorialView.findViewById<LottieAnimationView>(R.id.salary_tab_frashing_animation)!!
        animationView.setAnimation(AnimationAsset.SALARY_TAB_FLASHING_ANIMATION.getFileName())
        animationView.playAnimation()
    }

    /**
     * チュートリアルをクリックした時の処理
     * @param tutorialView チュートリアル表示用のビュー
     * @param view クリックされたビュー
     */
    private fun onTutorialClick(context: Context, tutorialView: View, view: View) {
        // A click on the second balloon dismisses the whole overlay under this fixed key,
        // whichever view was clicked.
        dismissTutorial(context, tutorialView, "KEY_TUTORIAL2_2")
    }

    /**
     * チュートリアルを消す
     * @param tutorialView チュートリアル表示用のビュー
     * @param preferenceKey どのチュートリアルを消すか判別するためのキー情報
     */
    @JvmStatic
    fun dismissTutorial(context: Context, tutorialView: View, preferenceKey: String) {
        // Only a visible overlay is dismissed, so the preference is not rewritten and no fade
        // restarts when the view is already hidden.
        if (tutorialView.visibility != View.VISIBLE) {
            return
        }

        // 消去済みフラグを保存
        PreferenceHelper.putBooleanPreference(context, preferenceKey, false)

        // The view stays VISIBLE while it fades out and becomes GONE only when the animation ends.
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                tutorialView.visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        tutorialView.startAnimation(animation)
    }

    /**
     * チュートリアルをフェードインで表示する
     * @param tutorialView チュートリアル表示用のビュー
     */
    @JvmStatic
    fun showTutorial(tutorialView: View) {
        // An overlay that is already visible is left alone rather than faded in again.
        if (tutorialView.visibility == View.VISIBLE) {
            return
        }

        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Visibility switches to VISIBLE only after the 0-to-1 fade finishes.
                tutorialView.visibility = View.VISIBLE

            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        tutorialView.startAnimation(animation)
    }

    /**
     * チュートリアル表示位置の調整
     * @param tutorialView チュートリアル表示用のビュー
     */
    @JvmStatic
    fun adjustTutorialMargin(activity: Activity, tutorialView: View) {
        // The view must sit in a parent whose layout params are MarginLayoutParams, or this cast
        // throws.
        val margins = tutorialView.layoutParams as ViewGroup.MarginLayoutParams
        val btnTabMessage = activity.findViewById<View>(R.id.btn_tab_message)!!
        var isTabMessV = false
        if (btnTabMessage.visibility == View.VISIBLE) {
            isTabMessV = true
        }

        val screenW = DisplayUtil.getScreenWidth(activity)
        if (isTabMessV) {
            margins.leftMargin = 0
        } else {
            // With the message tab button not visible, the overlay shifts left by an eighth of the
            // screen width; for example, 1080 px gives a left margin of -135.
            margins.leftMargin = -screenW / 8
        }
        margins.bottomMargin = 0
        // The params are assigned back so the new margins take effect in the next layout.
        tutorialView.layoutParams = margins
    }

}
