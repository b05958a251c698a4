package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.solnevan.shiftboard.R;

/**
 * シフト編集画面メモUI
 */
public final class ShiftMemoView extends LinearLayout {

    private final EditText memoEdit;

    /**
     * This class has only this constructor, with defStyleAttr fixed at 0.
     */
    public ShiftMemoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, R.layout.view_shift_memo, this);

        memoEdit = findViewById(R.id.memo);
    }

    public void setMemo(String memo) {
        memoEdit.setText(memo);
    }

    public String getMemo() {
        return memoEdit.getText().toString();
    }

    /**
     * Returns the live EditText, so changes made through it show up in getMemo.
     */
    public EditText getMemoEditText() {
        return memoEdit;
    }
}
