/*
 * Shows salary and payday texts in two tappable rows and forwards each tap to the listener given
 * to setEventListener. While no listener is set, taps do nothing.
 */
package jp.co.solnevan.shiftboard.activity.shift.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import jp.co.solnevan.shiftboard.viewbinding.ViewOneShotSalaryAndPaydayBinding

/**
 * ワンショット用の給与と支払日のレイアウト
 */

class OneShotSalaryAndPaydayView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface EventListener {
        fun onSalaryClick()
        fun onPaydayClick()
    }

    private var listener : EventListener? = null
    private val binding : ViewOneShotSalaryAndPaydayBinding =
        ViewOneShotSalaryAndPaydayBinding.inflate(LayoutInflater.from(getContext()), this, true)

    /**
     * The click handlers are attached once at construction and read the listener at tap time, so
     * setEventListener can be called at any point.
     */
    init{
        binding.salaryLayout.setOnClickListener{notifySalaryClick()}
        binding.paydayLayout.setOnClickListener{notifyPaydayClick()}
    }

    /**
     * Either value may be null; each is passed straight to its TextView.
     */
    fun setSalaryAndPayday(salary:String?, payday:String?){
        binding.salaryTextView.setText(salary)
        binding.paydayTextView.setText(payday)
    }

    fun setEventListener(listener : EventListener?){
        this.listener = listener
    }

    private fun notifySalaryClick(){
        listener?.onSalaryClick()
    }

    private fun notifyPaydayClick(){
        listener?.onPaydayClick()
    }
}
