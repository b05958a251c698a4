/*
 * Inflates the empty-banner layout and reports taps on its image to an optional listener; taps
 * before setListener do nothing.
 */
package jp.co.solnevan.shiftboard.view.jq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import jp.co.solnevan.shiftboard.viewbinding.ViewJqBannerEmptyBinding

class JqBannerEmptyView : FrameLayout {
    interface EventListener {
        fun onBannerClick()
    }

    private var listener: EventListener? = null

    init {
        val binding: ViewJqBannerEmptyBinding =
            ViewJqBannerEmptyBinding.inflate(LayoutInflater.from(context), this, true)
        binding.imageView.setOnClickListener(::handleClick)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * The safe call makes a missing listener a no-op rather than an error.
     */
    private fun handleClick(view: View) {
        listener?.onBannerClick()
    }

    fun setListener(listener: EventListener) {
        this.listener = listener
    }
}
