package jp.co.solnevan.shiftboard.activity.shift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ShiftType;

/**
 * Detail header that combines the store name, a status or confirm-status view, and the shift
 * dates.
 */
public final class ShiftDetailTopView extends LinearLayout {

    private final TextView storeNameText;
    private final ShiftStatusView statusView;
    private final ShiftConfirmStatusView confirmStatusView;
    private final ShiftDateView dateView;

    public ShiftDetailTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftDetailTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_shift_detail_top, this);

        statusView = findViewById(R.id.shift_detail_status_view);
        confirmStatusView = findViewById(R.id.shift_detail_confirm_status_view);
        storeNameText = findViewById(R.id.shift_detail_store_name);
        dateView = findViewById(R.id.shift_detail_date_view);
    }

    /**
     * 確定指定の表示を設定.
     *
     * @param shopName 店舗名
     * @param startDate 勤務時間開始日時
     * @param endDate 勤務時間終了日時
     * @param afterStartDate 変更後勤務時間開始日時
     * @param afterEndDate 変更後勤務時間終了日時
     * @param changeStaffName 変更後社員名
     * @param confirmStatus confirm status
     * @param staffColor staff color
     */
    public void showConfirmed(final String shopName,
                              final Date startDate,
                              final Date endDate,
                              final Date afterStartDate,
                              final Date afterEndDate,
                              final String changeStaffName,
                              final String confirmStatus,
                              final String staffColor) {
        // Shows the confirm-status view and hides the status view. The date view always gets the
        // CONFIRMED code, whatever the shift's own status.
        confirmStatusView.setStatus(confirmStatus, staffColor);

        confirmStatusView.setVisibility(VISIBLE);
        statusView.setVisibility(GONE);

        storeNameText.setText(shopName);

        dateView.setShiftDate(
                ShiftType.CONFIRMED.getCode(),
                startDate,
                endDate,
                afterStartDate,
                afterEndDate,
                changeStaffName);
    }

    /**
     * ステータスのみを表示.
     *
     * @param actionType アクションタイプ
     * @param shopName 店舗名
     */
    public void showStatusOnly(final String actionType, final String shopName){
        // Passes a null link flag and hides the dates. It neither restores the date view nor
        // changes the visibility of the two status views.
        statusView.bindStatus(actionType, null);

        storeNameText.setText(shopName);

        dateView.setVisibility(GONE);
    }

    /**
     * 共通のUIを表示.
     *
     * @param status ステータス
     * @param shopName 店舗名
     * @param startDate 勤務時間開始日時
     * @param endDate 勤務時間終了日時
     * @param afterStartDate 変更後勤務時間開始日時
     * @param afterEndDate 変更後勤務時間終了日時
     * @param changeStaffName 変更後社員名
     * @param linkCancelledFlag 勤務変更キャンセル連携フラグ
     */
    public void showStatus(final String status,
                           final String shopName,
                           final Date startDate,
                           final Date endDate,
                           final Date afterStartDate,
                           final Date afterEndDate,
                           final String changeStaffName,
                           final String linkCancelledFlag) {
        // Leaves the visibility of both status views and of the date view unchanged, so earlier
        // show calls still apply.
        statusView.bindStatus(status, linkCancelledFlag);

        storeNameText.setText(shopName);

        dateView.setShiftDate(
                status,
                startDate,
                endDate,
                afterStartDate,
                afterEndDate,
                changeStaffName);
    }
}
