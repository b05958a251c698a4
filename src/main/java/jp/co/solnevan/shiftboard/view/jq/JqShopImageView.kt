/*
 * Shows shop images in a swipeable pager sized to the full screen width at 16:9, with up to three
 * page indicators found by tag. init inflates the layout, ties the indicators to page changes and
 * sizes the pager. setup then gives the URL list to an Adapter that builds one AspectImageView per
 * page and loads its image through ImageUtils.
 */
package jp.co.solnevan.shiftboard.view.jq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util.DisplayUtil
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.boolToVisible
import jp.co.solnevan.shiftboard.common.ImageUtils
import jp.co.solnevan.shiftboard.view.AspectImageView

class JqShopImageView : FrameLayout {
    companion object {
        /**
         * There is one tag per indicator, so at most three pages get a dot; a fourth image has
         * none.
         */
        private val INDICATOR_TAGS = listOf("pos_0", "pos_1", "pos_2")
    }

    private val pager: ViewPager

    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_image, this)
        pager = findViewById<ViewPager>(R.id.view_shop_image_pager)!!

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Only the indicator of the selected page is enabled
                INDICATOR_TAGS.forEachIndexed { idx, tagName ->
                    findViewWithTag<View>(tagName).isEnabled = (idx == position)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // Full display width with a 16:9 aspect ratio
        pager.layoutParams.apply {
            width = DisplayUtil.getScreenWidth(context)
            // toInt truncates, e.g. width 1080 gives 607.5 and so height 607.
            height = (width.toFloat() * 9 / 16).toInt()
        }.let { pager.layoutParams = it }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    fun setup(imageUrls: List<String>) {
        pager.adapter = Adapter(imageUrls)
        INDICATOR_TAGS.forEachIndexed { idx, tag ->
            findViewWithTag<View>(tag).visibility = (idx < imageUrls.size).boolToVisible()
        }
        // With zero or one image, the whole indicator row is hidden.
        findViewById<View>(R.id.view_shop_image_indicator_layout)!!.visibility =
            (imageUrls.size >= 2).boolToVisible()
    }

    class Adapter(private val items: List<String>) : PagerAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key is the very view returned by instantiateItem, so identity comparison
            // is enough.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: AspectImageView = AspectImageView(container.context).apply {
                heightRatio = 9
                widthRatio = 16
            }
            ImageUtils.loadImage(view, items[position])
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // obj is the view that instantiateItem returned for this position.
            container.removeView(obj as View)
        }
    }
}
