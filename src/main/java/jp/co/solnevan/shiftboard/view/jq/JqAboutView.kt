/*
 * Inflates the about layout into itself and forwards taps on its image and on its text to an
 * optional listener as two separate callbacks. Taps that arrive before setListener is called are
 * silently dropped.
 */
package jp.co.solnevan.shiftboard.view.jq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import jp.co.solnevan.shiftboard.R

class JqAboutView : FrameLayout {
    interface EventListener {
        fun onImageClick()
        fun onTextClick()
    }

    private var listener: EventListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_jq_about, this)
        // The !! throws at construction if the layout lacks either id.
        findViewById<View>(R.id.view_jq_about_imageview)!!.setOnClickListener(::handleImageClick)
        findViewById<View>(R.id.view_jq_about_textview)!!.setOnClickListener(::handleTextClick)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    private fun handleImageClick(view: View) {
        listener?.onImageClick()
    }

    private fun handleTextClick(view: View) {
        listener?.onTextClick()
    }

    fun setListener(listener: EventListener) {
        this.listener = listener
    }
}
