/*
 * List for the salary calculator that stops intercepting touches while a SalaryActualEditText has
 * focus in its hosting activity.
 */
package jp.co.solnevan.shiftboard.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView
import jp.co.solnevan.shiftboard.activity.salary.SalaryCalculatorActivity

class SalaryCalculatorListView: ListView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the gesture to the child views while the salary field is being
        // edited.
        if (context is SalaryCalculatorActivity) {
            (context as SalaryCalculatorActivity).currentFocus?.also {
                if (it is SalaryActualEditText) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
