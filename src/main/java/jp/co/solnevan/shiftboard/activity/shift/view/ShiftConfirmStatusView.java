package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;

/**
 * シフト確定ステータスUI
 */
public class ShiftConfirmStatusView extends LinearLayout {

    /**
     * Header for a confirmed shift: a colored icon, a fixed status name and an adjust action.
     */
    private final SBShiftIconView statusIcon;
    private final TextView nameText;
    private final TextView actionText;

    public ShiftConfirmStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftConfirmStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_shift_confirm_status, this);

        statusIcon = findViewById(R.id.shift_status_confirm_icon);
        statusIcon.setLayoutParams(statusIcon.applyLayoutSize());
        nameText = findViewById(R.id.shift_status_confirm_name);
        actionText = findViewById(R.id.shift_confirm_action);
    }

    /**
     * シフトのステータスの表示を設定.
     *
     * @param statusCode シフトステータスコード
     * @param colorCode  アイコン色のカラーコード
     */
    public void setStatus(String statusCode, String colorCode) {
        // Status code "1" hides the action text. Any other value, including null, shows it. The
        // icon color and both texts are set on every call whatever the status.
        if ("1".equals(statusCode)) {
            actionText.setVisibility(GONE);
        } else {
            actionText.setVisibility(VISIBLE);
        }

        statusIcon.setColor(colorCode);

        nameText.setText(getContext().getString(R.string.shift_status_confirm));
        actionText.setText(getContext().getString(R.string.button_adjust));
    }
}
