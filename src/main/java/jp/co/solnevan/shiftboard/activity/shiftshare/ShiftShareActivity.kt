/*
 * A screen for sharing a schedule over a chosen date range. Clicks and the shop display switch go
 * to ShiftShareViewModel, and the view model's LiveData drives the date labels, the switch, the
 * linked note, the dialogs and the share text. One-off actions arrive as ConsumableEvent values
 * and are acted on only when contentIfNotHandled gives a non-null value. Picking a date is a round
 * trip: onDateClicked leads to a pickerEvent, the picker is shown under that event's tag, and the
 * picked date returns to setDate with the same tag.
 */
package jp.co.solnevan.shiftboard.activity.shiftshare

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity
import jp.co.solnevan.shiftboard.boolToVisible
import jp.co.solnevan.shiftboard.share.InstagramShare
import jp.co.solnevan.shiftboard.fragment.DatePickerDialogFragment
import jp.co.solnevan.shiftboard.result.ConsumableEvent
import jp.co.solnevan.shiftboard.tutorial.TutorialDialogFragment
import jp.co.solnevan.shiftboard.util.DialogHelper2
import jp.co.solnevan.shiftboard.utilx.FragmentHelper
import jp.co.solnevan.shiftboard.viewbinding.ActivityShiftShareBinding

class ShiftShareActivity : BaseFragmentActivity(),
    DatePickerDialogFragment.EventListener {
    private lateinit var binding: ActivityShiftShareBinding
    /**
     * Looked up through a ViewModelProvider on first access, so the view model is kept
     * across activity recreation.
     */
    private val viewModel: ShiftShareViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(ShiftShareViewModel::class.java)
    }
    private val helper = InstagramShare(this)

    override fun onCreate(saveIntanceBundle: Bundle?) {
        super.onCreate(saveIntanceBundle)
        binding = ActivityShiftShareBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        refreshOnResume = true

        binding.headerView.findViewById<View>(R.id.activity_common_header_back_button)!!
            .setOnClickListener { onBackClick() }
        binding.startDateLayout.setOnClickListener { onStartClick() }
        binding.endDateLayout.setOnClickListener { onEndClick() }
        // Every user toggle goes to setShopDisplay. bindCheckedState writes back only pairs marked
        // as an applied change.
        binding.slideButton.setOnCheckedChangeListener { _, isChecked ->
            onShareCheckedChange(isChecked)
        }
        binding.shareButton.setOnClickListener { onSubmitClick() }

        // Observers are registered after the view listeners, with this activity as lifecycle
        // owner, so values are delivered only while it is at least started.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        viewModel.trackShareScreenClosed()
    }

    /**
     * fragment.tag is the tag that showShareDialog used for this picker, so setDate gets back the
     * tag the view model put in the picker event.
     */
    override fun onDateSelected(fragment: DatePickerDialogFragment, date: Long) {
        viewModel.setDate(fragment.tag, date)
    }

    private fun observeViewModel() {
        viewModel.tutorialEvent.observe(this) { showNotification(it) }
        viewModel.startLabel.observe(this) { bindTitle(it) }
        viewModel.endLabel.observe(this) { bindSubtitle(it) }
        viewModel.shopDisplayState.observe(this) { bindCheckedState(it) }
        viewModel.linkedShopState.observe(this) { bindShareVisibility(it) }
        viewModel.errorEvent.observe(this) { showValidationDialog(it) }
        viewModel.noShiftEvent.observe(this) { showEmptyDialog(it) }
        viewModel.pickerEvent.observe(this) { showShareDialog(it) }
        viewModel.shareTextEvent.observe(this) { copyText(it) }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onStartClick() {
        viewModel.onDateClicked("start")
    }

    private fun onEndClick() {
        viewModel.onDateClicked("end")
    }

    private fun onShareCheckedChange(isChecked: Boolean) {
        viewModel.setShopDisplay(isChecked)
    }

    private fun onSubmitClick() {
        viewModel.shareSchedule()
    }

    private fun bindShareVisibility(visible: Boolean) {
        binding.linkedNoteTextView.visibility = visible.boolToVisible()
    }

    /**
     * This dialog, like the empty dialog, shows only when the event still has content; the Boolean
     * content itself is not read.
     */
    private fun showValidationDialog(value: ConsumableEvent<Boolean>?) {
        value?.contentIfNotHandled?.let {
            DialogHelper2.showSimpleMessageDialog(this, null,
                application.getString(R.string.dialog_activity_shift_share_validation))
        }
    }

    private fun showEmptyDialog(value: ConsumableEvent<Boolean>?) {
        value?.contentIfNotHandled?.let {
            DialogHelper2.showSimpleMessageDialog(this, null,
                application.getString(R.string.dialog_activity_shift_share_empty))
        }
    }

    private fun showShareDialog(value: ConsumableEvent<ShiftShareViewModel.PickerData>?) {
        value?.contentIfNotHandled?.let {
            // The picker is built from the event's title, initial date and min and max bounds. It
            // is then shown with the event's tag, which onDateSelected later reads back.
            val fragment = DatePickerDialogFragment.newInstance(it.title, it.date, it.minDate, it.maxDate)
            FragmentHelper.showWithTag(supportFragmentManager, fragment, it.tag)
        }
    }

    private fun copyText(value: ConsumableEvent<String>?) {
        value?.contentIfNotHandled?.let {
            // The share text is handed to the helper that was created with this activity.
            helper.share(it)
        }
    }

    private fun showNotification(value: ConsumableEvent<Boolean>?) {
        value?.contentIfNotHandled?.let { FragmentHelper.show(supportFragmentManager, TutorialDialogFragment.newInstance(it)) }
    }

    private fun bindTitle(value: String?) {
        // A null label leaves the text that was shown before.
        value?.let {
            binding.startDateTextView.text = it
        }
    }

    private fun bindSubtitle(value: String?) {
        value?.let {
            binding.endDateTextView.text = it
        }
    }

    private fun bindCheckedState(value: Pair<Boolean,Boolean>?) {
        // The pair is (checked, appliedChange), and the switch is moved only when appliedChange is
        // true. For example, (true, false) changes nothing, while (true, true) sets the switch to
        // checked.
        value?.takeIf { (_, appliedChange) -> appliedChange }?.also {
            (checked, _) -> binding.slideButton.setCheckedWithNoChangeEvent(checked)
        }
    }
}
