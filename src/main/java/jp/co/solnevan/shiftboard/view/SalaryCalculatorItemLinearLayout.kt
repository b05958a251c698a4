/*
 * Row layout for the salary calculator that sets the top padding of the salary edit field and
 * salary text to the shop name's height plus the lower layout's top margin. It registers itself as
 * a pre-draw listener while attached, so the padding is recomputed before every draw.
 */
package jp.co.solnevan.shiftboard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import jp.co.solnevan.shiftboard.R

class SalaryCalculatorItemLinearLayout: LinearLayout, ViewTreeObserver.OnPreDrawListener {

    private var shopNameText: View? = null
    private var underLayout: View? = null
    private var salaryActualEdit: View? = null
    private var salaryActualText: View? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is removed on detach, so a detached row never receives callbacks.
        viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(this)
        super.onDetachedFromWindow()
    }

    override fun onPreDraw(): Boolean {
        // Child views are looked up once and then cached; a lookup that returned null is retried
        // on the next pass.
        if (shopNameText == null) {
            shopNameText = findViewById(R.id.adapter_group_item_salary_calc_shop_nm_text)
        }
        if (underLayout == null) {
            underLayout = findViewById(R.id.adapter_group_item_salary_calc_under_layout)
        }
        if (salaryActualEdit == null) {
            salaryActualEdit = findViewById(R.id.adapter_group_item_salary_calc_salary_actual_edittext)
        }
        if (salaryActualText == null) {
            salaryActualText = findViewById(R.id.adapter_group_item_salary_calc_salary_actual_textview)
        }

        // For example, a 48 px shop name and a 16 px top margin give 64 px of top padding on both
        // views.
        val paddingTop = (shopNameText?.height?:0) + ((underLayout?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        salaryActualEdit?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        salaryActualText?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        // Returning true lets the current draw go ahead.
        return true
    }
}
