/*
 * The linked-shop flag travels through the fragment arguments rather than a field. That way it
 * survives when the framework recreates the fragment, and onCreateDialog reads it back and builds
 * a plain Dialog around the inflated layout.
 */
package jp.co.solnevan.shiftboard.tutorial

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.fragment.app.DialogFragment
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.viewbinding.FragmentShiftShareDescriptionDialogBinding

/**
 * シフト共有画面の説明ダイアログ
 *
 * 連携店舗があるかどうかで説明画像を切り替える。×ボタンとOKボタンはどちらも閉じるだけ。
 */
class TutorialDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_HAS_LINKED_SHOP = "hasLinkedShop"

        @JvmStatic
        fun newInstance(hasLinkedShop: Boolean): TutorialDialogFragment {
            val fragment = TutorialDialogFragment()
            val args = Bundle()
            args.putBoolean(ARG_HAS_LINKED_SHOP, hasLinkedShop)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = FragmentShiftShareDescriptionDialogBinding.inflate(LayoutInflater.from(requireContext()))
        // requireArguments throws if the fragment has no arguments; with arguments but no such
        // key, getBoolean yields false and the unlinked image is shown.
        val hasLinkedShop = requireArguments().getBoolean(ARG_HAS_LINKED_SHOP)
        binding.imageView.setImageResource(
            if (hasLinkedShop) {
                R.drawable.fragment_shift_share_description_linked
            } else {
                R.drawable.fragment_shift_share_description
            }
        )
        binding.closeButton.setOnClickListener { dismiss() }
        binding.button.setOnClickListener { dismiss() }

        val dialog = Dialog(requireContext())
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        return dialog
    }
}
