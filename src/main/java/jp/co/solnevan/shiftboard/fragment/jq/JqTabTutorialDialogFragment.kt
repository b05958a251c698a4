/*
 * Shows a full-screen tutorial dialog whose image depends on the "type" argument given to
 * newInstance. Each of its three controls first notifies the host's TutorialListener, when there
 * is one, and then dismisses the dialog. A back press reports onDismissed instead. Each time it
 * resumes, it records in preferences that the tutorial was shown.
 */
package jp.co.solnevan.shiftboard.fragment.jq

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.util.PreferenceHelper

/**
 * JqTabFragment用のチュートリアルダイアログ
 */
class JqTabTutorialDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(type: Int): JqTabTutorialDialogFragment {
            val fragment = JqTabTutorialDialogFragment()
            val args = Bundle()
            // Create the fragment through newInstance, because onCreateDialog casts this value to
            // Int and missing arguments make that cast throw.
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    interface TutorialListener {
        /**
         * キャンセル時の処理をする。
         */
        fun onDismissed(tutorialDialog: JqTabTutorialDialogFragment)

        /**
         * 右上の×ボタンクリック時の処理をする。
         */
        fun onCloseIconClick(tutorialDialog: JqTabTutorialDialogFragment)

        /**
         * OKボタンクリック時の処理をする。
         */
        fun onOkClick(tutorialDialog: JqTabTutorialDialogFragment)

        /**
         * 表面に書かれたテキスト（閉じる）クリック時の処理をする。
         */
        fun onCloseTextClick(tutorialDialog: JqTabTutorialDialogFragment)
    }

    private var listener: TutorialListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This is null when the host does not implement TutorialListener. Buttons then only call
        // dismiss().
        listener = context as? TutorialListener
    }

    override fun onResume() {
        super.onResume()

        // ダイアログ表示後にチュートリアルの表示状態を保存する
        PreferenceHelper.putIntPreference(context, "JQ_TAB_TUTORIAL", 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_jq_tab_tutorial_dialog)
        // The transparent window background lets only the layout's own drawing show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside do not close the dialog, but the back key still cancels it and reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false)

        // typeが1の場合は説明画像、それ以外はお知らせ画像を表示する
        val type = arguments?.get("type") as Int
        val img = dialog.findViewById<ImageView>(R.id.fragment_jq_tab_tutorial_dialog_imageView)!!

        // Only type 1 shows the explanation image; any other value, for example 0 or 2, shows the
        // notice image.
        img.background = if (type == 1) {
            img.context.getDrawable(R.drawable.fragment_jq_tab_tutorial_explantion)
        } else {
            img.context.getDrawable(R.drawable.fragment_jq_tab_tutorial_notice)
        }

        // Xボタン
        dialog.findViewById<ImageView>(R.id.fragment_jq_tab_tutorial_dialog_close_imageView)!!.setOnClickListener {
            listener?.onCloseIconClick(this)
            // The listener is notified before dismiss(), while the fragment is still attached.
            dismiss()
        }

        // okボタン
        dialog.findViewById<Button>(R.id.fragment_jq_tab_tutorial_dialog_ok_button)!!.setOnClickListener {
            listener?.onOkClick(this)
            dismiss()
        }

        // 閉じるテキスト
        dialog.findViewById<TextView>(R.id.fragment_jq_tab_tutorial_dialog_close)!!.setOnClickListener {
            listener?.onCloseTextClick(this)
            dismiss()
        }

        return dialog
    }

    /**
     * dismiss() from the buttons does not go through onCancel, so onDismissed fires only for a
     * cancel such as the back key.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDismissed(this)
    }
}
