/*
 * Shows a date picker in a dialog and reports the chosen day to a listener as milliseconds at
 * local midnight. newInstance stores the title, initial date and optional bounds in the arguments.
 * onAttach resolves the listener, and onCreateDialog builds the view from those arguments and
 * keeps a Calendar in step with the picker. The OK button hands that Calendar's time to the
 * listener; cancel only dismisses.
 */
package jp.co.solnevan.shiftboard.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import jp.co.solnevan.shiftboard.viewbinding.FragmentDatePickerDialogBinding
import java.util.Calendar

class DatePickerDialogFragment : DialogFragment() {
    interface EventListener {
        fun onDateSelected(fragment: DatePickerDialogFragment, time: Long)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, date: Long, minDate: Long?,
                        maxDate: Long?): DatePickerDialogFragment {
            val fragment = DatePickerDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("title", title)
                putLong("date", date)

                // Bounds are stored only when non-null, so onCreateDialog can use containsKey to
                // tell whether a bound was given.
                minDate?.let { putLong("minDate", it) }
                maxDate?.let { putLong("maxDate", it) }
            }
            return fragment
        }
    }

    private lateinit var listener: EventListener
    private lateinit var binding: FragmentDatePickerDialogBinding
    private lateinit var date: Calendar

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment wins over the host context; if neither implements the interface,
        // attaching fails at once with ClassCastException.
        listener = if (parentFragment is EventListener) {
            parentFragment as EventListener
        }
        else if (context is EventListener) {
            context
        }
        else {
            throw ClassCastException(context.toString() + " must implement " +
                    EventListener::class.java.simpleName)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside does not close the dialog, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = true

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        binding = FragmentDatePickerDialogBinding.inflate(LayoutInflater.from(dialog.context))
        dialog.setContentView(binding.root)

        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, // ビューの横幅
            ViewGroup.LayoutParams.WRAP_CONTENT) // ビューの縦幅

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // ダイアログのサイズに合わせた背景に設定

        // 最小日付
        arguments?.takeIf { it.containsKey("minDate") }?.let {
            val minDate = it.getLong("minDate")
            binding.datePicker.minDate = minDate
        }

        // 最大日付
        arguments?.takeIf { it.containsKey("maxDate") }?.let {
            val maxDate = it.getLong("maxDate")
            binding.datePicker.maxDate = maxDate
        }

        // タイトル部分の文字列
        arguments?.getString("title")?.let { title ->
            binding.titleTextView.visibility = View.VISIBLE
            binding.titleTextView.text = title
        }

        // 日付
        date = Calendar.getInstance()
        date.run {
            // The current time is used only when arguments is null, because newInstance always
            // stores "date".
            timeInMillis = arguments?.getLong("date") ?: System.currentTimeMillis()

            // Clearing the time fields makes the reported value the start of the chosen day in the
            // default time zone.
            this[Calendar.HOUR_OF_DAY] = 0
            this[Calendar.MINUTE] = 0
            this[Calendar.SECOND] = 0
            this[Calendar.MILLISECOND] = 0
        }

        // チェンジリスナーの登録
        binding.datePicker.init(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH]) { _, year, month, day
                -> this.onDateSet(year, month, day)
        }

        // Reading the date back from the picker keeps the Calendar equal to what is displayed,
        // even if OK is pressed without any change.
        date[Calendar.YEAR] = binding.datePicker.year
        date[Calendar.MONTH] = binding.datePicker.month
        date[Calendar.DAY_OF_MONTH] = binding.datePicker.dayOfMonth

        // ボタンの登録
        binding.cancelButton.setOnClickListener { view -> this.onCancelClick(dialog, view) }
        binding.okButton.setOnClickListener { view -> this.onConfirmClick(dialog, view) }

        return dialog
    }

    private fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // Only year, month (0-based, as Calendar uses) and day change; the time fields stay zero
        // from the earlier clearing.
        date.set(year, month, dayOfMonth)
    }

    private fun onCancelClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onConfirmClick(dialog: Dialog, view: View) {
        // The listener was resolved in onAttach, so it is set before any button can be clicked.
        listener.onDateSelected(this, date.timeInMillis)
        dialog.dismiss()
    }
}
