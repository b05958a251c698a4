/*
 * Number field for an actual salary that reformats every edit as a yen amount with thousands
 * separators and rejects bad input. setSalaryText records a digit-only baseline, and the inner
 * watcher reformats each change while keeping the cursor position measured from the right.
 * commitSalary runs when the user presses Done. It clears focus, hides the keyboard, calls
 * onCommit every time, and calls onSalaryChanged only when the current digits differ from the
 * baseline. setListener and setGroupDto should be called before editing starts.
 */
package jp.co.solnevan.shiftboard.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.DragEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.Locale
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto
import jp.co.solnevan.shiftboard.util.DisplayFormats

/**
 * 給料（実績）用入力テキストフィールド
 */
@SuppressLint("AppCompatCustomView")
class SalaryActualEditText : EditText {
    /**
     * Digits of the last value passed to setSalaryText; only setSalaryText updates it, so every
     * commit compares against that value.
     */
    private var salaryDigits = ""
    private var listener: ActionListener? = null
    /**
     * Passed back unchanged to onSalaryChanged so the listener knows which group the edit belongs
     * to.
     */
    private var groupDto: GroupDto? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // inputType="number"だと、カンマが入れられない。
        setRawInputType(InputType.TYPE_CLASS_NUMBER)
        addTextChangedListener(SalaryActualTextWatcher())

        // Every editor action is reported as handled, but only IME_ACTION_DONE commits.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 確定ボタン押下時
                commitSalary()
            }
            // trueでアクションを処理済みと返す
            true
        }
    }

    /**
     * 給料（実績）入力を確定する<br>
     * ActionListenerにコールバック（onSalaryChanged、onCommit）する
     */
    fun commitSalary() {
        // フォーカスを削除
        clearFocus()
        // キーボードを非表示
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }

        // onCommit fires before the comparison, so it runs even when the amount is unchanged.
        listener?.onCommit()

        val beforeSalary = salaryDigits
        // Formatting is stripped before comparing; for example, "¥12,300" becomes "12300".
        val afterSalary = Regex("[^0-9]").replace(text.toString(), "")
        if (beforeSalary == afterSalary) return
        // リスナに初期金額と修正後金額を通知
        listener?.onSalaryChanged(groupDto, beforeSalary, afterSalary)
    }

    /**
     * Callbacks that commitSalary delivers to the registered listener.
     */
    interface ActionListener {
        // 給料変更時のコールバック
        fun onSalaryChanged(groupDto: GroupDto?, beforeValue: String, afterValue: String)
        // 確定処理のコールバック
        fun onCommit()
    }

    /**
     * フォーカスが変更された時の処理
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        //セットされている入力値の後ろにカーソルがくるようにする
        if (focused && !hasSelection()) {
            // The cursor moves to the end only when focus arrives without an existing selection.
            setSelection(getText().length)
        }
    }

    /**
     * Returning true claims every drag event without inserting anything.
     */
    override fun onDragEvent(event: DragEvent?): Boolean {
        // ドラッグ＆ドロップによる入力を受け付けないようにする
        return true
    }

    fun setGroupDto(groupDto: GroupDto) {
        this.groupDto = groupDto
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    fun setSalaryText(salary: String?) {
        // A null salary gives an empty baseline; the setText below runs through the watcher, which
        // formats the value.
        salaryDigits = salary?.replace(Regex("[^0-9]"), "") ?: ""
        setText(salary)
    }

    private inner class SalaryActualTextWatcher : TextWatcher {
        /**
         * Guards against re-entry, because the setText calls below fire this watcher again.
         */
        private var updating = false
        /**
         * Text as it was just before the current change; a rejected edit falls back to it.
         */
        private var previousText = ""

        /**
         * テキストフィールドの変更前処理<br>
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            previousText = s.toString()
        }

        /**
         * テキストフィールドの変更中処理<br>
         * 3桁ごとにカンマ区切りにする
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (updating) return
            updating = true

            var text = s.toString()

            // 数字、カンマ、円記号以外が含まれていたら、前のテキストを表示
            var invalid = text.replace(Regex("[0-9,¥]"), "").isNotEmpty()
            // 7桁以上入力したら、前のテキストを表示
            invalid = invalid or (text.replace(Regex("[^0-9]"), "").length > 6)
            if (invalid) {
                text = previousText
            }

            // 数字以外を削除
            val numStr = text.replace(Regex("[^0-9]"), "")

            when (numStr.length) {
                0 -> {
                    // 全て削除された時の処理
                    setText("")
                }
                else -> {
                    // カーソル位置を右端からの移動数で求める
                    val selectionRightOffset = getText().length - selectionEnd

                    // 数値があったら¥マークをつけてテキストフィールドに反映
                    val builder = SpannableStringBuilder()
                    // The yen sign and the number get separate text styles.
                    var style = R.style.salary_small2_span
                    DisplayFormats.appendStyledText(context, builder, "¥", style)
                    style = R.style.salary_small_span
                    DisplayFormats.appendStyledText(context, builder, String.format(Locale.JAPAN, "%,d", numStr.toInt()), style)
                    // This setText re-enters onTextChanged, but the updating flag makes the nested
                    // call return at once.
                    setText(builder)

                    // カーソル移動（右端からオフセットで移動）
                    val newRawText = String.format(Locale.JAPAN, "¥%,d", numStr.toInt())
                    // For example, typing a fourth 9 into "¥999" at the end gives offset 0; the
                    // new text "¥9,999" has length 6, so the cursor goes to 6.
                    val selection = newRawText.length - selectionRightOffset
                    // The range check keeps setSelection from throwing when the offset exceeds the
                    // new text length.
                    if (selection in 0..newRawText.length) {
                        setSelection(selection)
                    }
                }
            }
            updating = false
        }

        override fun afterTextChanged(s: Editable) {
            /* noop */
        }
    }

    companion object
}
