/*
 * Shows a confirmation screen for asking a chosen staff member to take over one shift, then sends
 * that change request to the server. The shift and the target staff ID come from the launching
 * intent. onCreate fills in the shop name, the display name and the shift times from them, and the
 * button opens a confirm dialog whose OK runs sendChangeRequest. On success the response listener
 * replaces shiftData with the server's copy, marks it as a staff change, updates the device
 * calendar and returns the shift to the caller as RESULT_OK. On error the user either stays here
 * or, for status 801, moves to the shift detail screen.
 */
package jp.co.solnevan.shiftboard.activity.stafflist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.activity.shift.view.ShiftDateView;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.schedule.LinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.UpdateLinkedShiftDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker.TrackingEvents;
import jp.co.solnevan.shiftboard.util.CalendarSyncHelper;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.view.CustomEllipsizeTextView;

/***********************************************************************
 * スタッフ選択画面での申請確認画面の実装
 *
 ***********************************************************************/
public class ChangeRequestActivity extends BaseTabFragmentActivity implements
        View.OnClickListener {
    /**
     * Replaced by the server's version on success, keeping the original calendarId, and sent back
     * to the caller in the result intent.
     */
    private ShiftData shiftData;
    /**
     * ID of the staff member who would take over the shift; sent as staffIdAfter.
     */
    private String staffId;

    /**
     * Kept so that repeated taps while the confirmation is showing do not stack more dialogs.
     */
    private AlertDialog dialog;

    /**
     * {@inheritDoc}<br>
     * シフトデータとスタッフIDをExtraから抽出
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_staff_change_request);

        final Intent intent = getIntent();
        shiftData = intent
                .getParcelableExtra(ShiftData.class.getCanonicalName());
        staffId = intent.getStringExtra("shiftboard.SFTUSERID");
        // Both extras are required; if either is missing the screen closes at once, so later
        // methods can assume shiftData and staffId are set.
        if (shiftData == null || TextUtils.isEmpty(staffId)) {
            finish();
            return;
        }

        TextView shopName = (TextView) findViewById(R.id.activity_staff_change_request_shop_name);
        shopName.setText(shiftData.shopName);

        // AppStingを取得
        String defaultText = getString(R.string.change_request_name);

        // The ellipsize index passed to the view is the character count of the fixed suffix string
        // that setText appends after the display name.
        CustomEllipsizeTextView name = (CustomEllipsizeTextView) findViewById(R.id.activity_staff_change_request_name);
        // 省略記号を字数分付け設定する
        name.setEllipsizeIndex(defaultText.length());

        // スタッフ選択画面から取得したニックネームがある場合は優先的に表示する。
        String displayName = TextUtils.isEmpty(shiftData.changeNickName) ? shiftData.changeName
                : shiftData.changeNickName;
        // A non-empty nickname set by the staff list screen takes priority over the full name;
        // with an empty nickname and changeName "A B", the text is "A B" followed by the suffix.
        name.setText(displayName + defaultText);

        // 日付を設定
        ShiftCalendar calendarFrom = new ShiftCalendar(
                shiftData.startTime.getTime());
        ShiftCalendar calendarTo = new ShiftCalendar(
                shiftData.endTime.getTime());

        ShiftDateView shiftView = (ShiftDateView) findViewById(R.id.activity_staff_change_request_shiftdateview);
        // Only the start and end times are shown; the other label and extra arguments are blank or
        // null.
        shiftView.setShiftDate(
                "", calendarFrom.getTime(),// $NON-NLS-1$
                calendarTo.getTime(),
                null, null, "");// $NON-NLS-1$

        findViewById(R.id.activity_staff_change_request_button)
                .setOnClickListener(this);
    }

    /**
     * ボタンのリスナーとして使用 シフトデータとスタッフIDをAPI実行
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_staff_change_request_button) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            dialog = DialogHelper2.showConfirmDialogWithStyle(this, 0,
                    R.string.change_request_dialog_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendChangeRequest();
                        }
                    }, null, 0);
        }
    }

    /**
     * Copies the shift into the request DTO with identical before and after times, since only the
     * assignee changes, and sends the break time as a string. Of these fields, sendChangeRequest
     * puts only sftId, together with staffIdAfter, into the request.
     */
    private LinkedShiftDto buildLinkedShiftDto(ShiftData shiftData) {
        LinkedShiftDto shift = new LinkedShiftDto();
        shift.startDt = DateUtils.formatIsoDateTime(shiftData.startTime);
        shift.endDt = DateUtils.formatIsoDateTime(shiftData.endTime);
        shift.startDtAfter = DateUtils.formatIsoDateTime(shiftData.startTime);
        shift.endDtAfter = DateUtils.formatIsoDateTime(shiftData.endTime);
        shift.sftId = shiftData.shiftId;
        shift.sftBreakTime =
        String.valueOf(shiftData.breakTime);
        shift.sftCmnt = shiftData.memo;
        shift.groupId = shiftData.groupId;
        shift.sftSalary = shiftData.shiftSalary;// 給与情報
        shift.sftRecalcF = shiftData.recalcFlag; // 給与再計算フラグ
        return shift;
    }

    // Handler
    /**
     * ハンドラー スレッドと非同期での実行
     */
    public final Handler handler = new Handler();

    private void sendChangeRequest() {
        // The query parameters are empty. The change is carried by postParams, a list holding one
        // pair list per shift; here it is a batch of one with the shift ID, status 80 and the new
        // staff ID.
        final List params = Pairs.newBuilder().build();
        final List postParams = new ArrayList();
        final LinkedShiftDto linkedShiftDto = buildLinkedShiftDto(shiftData);
        linkedShiftDto.staffIdAfter = staffId;
        List list = Pairs.newBuilder()
                .add("sftId", linkedShiftDto.sftId)
                .add("status",
                        "80")
                .add("staffIdAfter",
                        linkedShiftDto.staffIdAfter).build();

        postParams.add(list);

        ApiRequests.requestLinkedShiftsModMulti(this, linkedShiftListener,
                postParams, params, true);
    }

    /**
     * Called only after the server has accepted the request. Sets the local shift's status to the
     * STAFF_CHANGE code, updates the device calendar entry, and returns the shift as RESULT_OK,
     * which StaffListActivity forwards to its own caller.
     */
    private void finishWithShiftResult() {
        AnalyticsTracker.trackActivityEvent(this,
                TrackingEvents.shiftRequestChangeAttendance);

        shiftData.status = ShiftType.STAFF_CHANGE.getCode();
        // The handler passed here is the field created with the no-argument Handler constructor,
        // so it is bound to the thread that constructed this activity.
        CalendarSyncHelper.updateShift(this, handler, shiftData, null, true);

        Intent intent = new Intent();
        intent.putExtra(ShiftData.class.getCanonicalName(), shiftData);
        setResult(RESULT_OK, intent);
        finish();
    }


    private final ResultListener<UpdateLinkedShiftDto> linkedShiftListener = new ResultListener<UpdateLinkedShiftDto>() {

        @Override
        public void onSuccess(UpdateLinkedShiftDto result) {
            // The first shift in the response replaces the local one, so shiftList must hold at
            // least one entry; calendarId is saved first and put back so the rebuilt object keeps
            // the local calendar link that finishWithShiftResult uses.
            long calendarId = shiftData.calendarId;
            shiftData = new ShiftData(result.shiftList.get(0));
            shiftData.calendarId = calendarId;
            finishWithShiftResult();
        }

        @Override
        public void onError(int errorCode, final UpdateLinkedShiftDto response) {
            // A response body means the server answered with an error status; without one, only
            // the error code is shown, in a system error dialog.
            if (response != null) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    /**
                     * ダイアログを閉じる際のリスナ
                     *
                     * statusCd が801の時にShiftDetailActivityに遷移する
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Status 801 opens the shift detail screen for the current shift, clearing
                        // the activities above it, and closes this screen; any other code just
                        // closes the dialog and leaves the user here.
                        if ("801".equals(response.statusCd)) {
                            Intent intent = new Intent(
                                    ChangeRequestActivity.this,
                                    ShiftDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(ShiftData.class.getCanonicalName(), shiftData);
                            startActivity(intent);
                            ChangeRequestActivity.this.finish();
                        }
                    }
                };
                DialogHelper
                        .createErrorDialog(ChangeRequestActivity.this, response,
                                listener,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the error dialog runs the same handling as
                                        // pressing its button, so status 801 leads to the detail
                                        // screen either way.
                                        listener.onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
            } else {
                // システムエラー
                DialogHelper
                        .showSystemErrorDialog(ChangeRequestActivity.this, errorCode);
            }
        }

        // Cancellation leaves the screen open with no message, so the button can be pressed again.
        @Override
        public void onCancelled() {
            // DO NOTHING
        }
    };


}
