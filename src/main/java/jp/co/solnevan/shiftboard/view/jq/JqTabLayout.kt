/*
 * A TabLayout that stays invisible until its first layout, then sets every tab to a seventh of its
 * own width, reselects the current tab and shows itself. While it scrolls, it reports the tab at
 * the left edge to a listener, and only when that tab changes.
 */
package jp.co.solnevan.shiftboard.view.jq

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.material.tabs.TabLayout

@SuppressLint("ViewConstructor")
class JqTabLayout(context: Context) : TabLayout(context),
        ViewTreeObserver.OnGlobalLayoutListener {

    interface EventListener {
        fun onTabSelected(position: Int)
    }

    /**
     * The value stays -1 until the first layout, so no tab can match in onScrollChanged before
     * then.
     */
    private var tabWidth = -1
    private var lastNotifiedPosition = -1

    init {
        viewTreeObserver.addOnGlobalLayoutListener(this)
        visibility = View.INVISIBLE
    }

    private var listener: EventListener? = null

    private fun revealSelectedTab() {
        getTabAt(selectedTabPosition)?.select()
        visibility = View.VISIBLE
    }

    override fun onGlobalLayout() {
        // Unregistering at once means the tab sizing runs only on the first layout pass.
        viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Each tab takes a seventh of the layout width
        val totalWidth = width
        tabWidth = totalWidth / 7

        val count = tabCount
        if (count > 0) {
            for (i in 0 until count) {
                val tab = getTabAt(i)
                val tabView = tab?.customView
                val parent = tabView?.parent as? ViewGroup
                val params = parent?.layoutParams
                // The width is set on the custom view's parent, the tab's own view; tabs without a
                // custom view are skipped.
                params?.width = tabWidth
                parent?.layoutParams = params
            }
        }

        // Posting defers the reselect and reveal until after the layout pass that applies the new
        // widths.
        Handler().post {
            revealSelectedTab()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val count = tabCount
        if (count <= 0) {
            return
        }

        // Notify the first tab whose right edge lies past the scroll position
        for (i in 0 until count) {
            // The +2 gives a small tolerance; e.g. width 700 gives tabWidth 100, and scroll l=250
            // selects i=2 because 300 > 252.
            if (tabWidth * (i + 1) > (l + 2)) {
                if (i != lastNotifiedPosition) {
                    listener?.onTabSelected(i)
                    lastNotifiedPosition = i
                }
                return
            }
        }
    }

    fun setListener(listener: EventListener) {
        this.listener = listener
    }
}
