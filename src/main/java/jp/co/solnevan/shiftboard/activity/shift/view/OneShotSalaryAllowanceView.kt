/*
 * Shows transportation, night salary and overtime rows and forwards a tap on any row to the
 * listener given to setEventListener. Taps made while no listener is set, or after it is set to
 * null, do nothing. bindSalaries fills the texts and shows or hides the night salary and overtime
 * rows. setNightSalaryAndOvertime updates only those two texts.
 */
package jp.co.solnevan.shiftboard.activity.shift.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import jp.co.solnevan.shiftboard.viewbinding.ViewOneShotSalaryAllowanceBinding

class OneShotSalaryAllowanceView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface EventListener {
        fun onNightSalaryClick()
        fun onOvertimeClick()
        fun onTransportationClick()
    }

    private var listener: EventListener? = null
    private val binding = ViewOneShotSalaryAllowanceBinding.inflate(LayoutInflater.from(getContext()), this, true)

    init {
        binding.transportationLayout.setOnClickListener { notifyTransportationClick() }
        binding.nightSalaryLayout.setOnClickListener { notifyNightSalaryClick() }
        binding.overtimeLayout.setOnClickListener { notifyOvertimeClick() }
    }

    fun bindSalaries(salaryCategory: String, transportation: String?, nightSalary: String?, overtime: String?) {
        binding.transportationTextView.text = transportation

        // With a salaryCategory of "02", both rows are hidden and their texts are left as they
        // were. Any other value shows both rows and sets their texts, which may be null.
        if (salaryCategory == "02") {
            binding.nightSalaryLayout.visibility = View.GONE
            binding.overtimeLayout.visibility = View.GONE
        }else{
            binding.nightSalaryLayout.visibility = View.VISIBLE
            binding.overtimeLayout.visibility = View.VISIBLE
            binding.nightSalaryTextView.text = nightSalary
            binding.overtimeTextView.text = overtime
        }
    }

    /**
     * Row visibility is not changed here, so texts set here stay hidden while the last
     * bindSalaries call used "02".
     */
    fun setNightSalaryAndOvertime(nightSalary:String?, overtime:String?){
        binding.nightSalaryTextView.setText(nightSalary)
        binding.overtimeTextView.setText(overtime)
    }

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    private fun notifyNightSalaryClick() {
        listener?.onNightSalaryClick()
    }

    private fun notifyOvertimeClick() {
        listener?.onOvertimeClick()
    }

    private fun notifyTransportationClick() {
        listener?.onTransportationClick()
    }
}
