/*
 * Shows an operator message about a shop ending its link with the user and, for a release, lets
 * the user copy that shop's shifts. The notice id from the launching intent is fetched. bindNotice
 * then picks the variant from noticeKind and fills either the unlink layout or the link-cancelled
 * layout. The copy path is a fixed chain: confirm dialog, shift sync, group copy request, group
 * list reload with color caching, completion dialog, then SynchronizeShiftActivity. Returning from
 * that activity sets a flag that onResume turns into a jump to the shift tab.
 */
package jp.co.solnevan.shiftboard.activity.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.Pairs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupCopyCompleteDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.notification.NoticeDenialDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.ShiftSyncManager;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;

/**
 * 運営メッセージの画面.
 */
public final class NoticeDenialActivity extends BaseTabFragmentActivity implements View.OnClickListener {
    /**
     * Header text chosen in setNoticeTexts. It stays null when noticeKind is neither 5000 nor 5001
     * or the shop name is empty.
     */
    private String title;
    /**
     * Set at the end of bindNotice. The copy chain reads retireStaff and shopNm from it, and the
     * copy button is wired only after a notice has been bound.
     */
    private NoticeDenialDto denialDto;
    /**
     * Reset to an empty string on each setNoticeTexts call and filled only for kind 5000.
     */
    private String unlinkMessage;
    /** 0: 提携解除  1: 退場 */
    private int denialType = 0;
    /**
     * Both caution strings are set only for kind 5001 and stay null otherwise.
     */
    private String linkCancelledCaution;
    private String pushButtonCaution;
    /**
     * Set when SynchronizeShiftActivity returns. It is never cleared, so each later onResume
     * repeats the jump to the shift tab.
     */
    private boolean returnedFromSync = false;
    /**
     * Held so that confirmCopy can skip opening a second confirm dialog while one is showing.
     */
    private AlertDialog confirmDialog;
    private Intent intent;
    /**
     * Result of the group copy request. It is stored before the group list reload so that
     * showCopyAllDialog can read copiedShiftNum.
     */
    private GroupCopyCompleteDto groupCopyComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_denial);
        intent = getIntent();

        String noticeId = intent.getStringExtra("shiftboard.KEY_CASSETTE_ID");
        fetchNotice(noticeId);
    }

    private void fetchNotice(String noticeId) {
        List params = Pairs.newBuilder()
                .add("noticeId", noticeId)
                .build();

        // Sends the notice id as noticeId. Success binds the notice. On error, a returned dto gets
        // the default error dialog and a null dto gets the system error dialog keyed by the code.
        // Cancelling does nothing.
        ApiRequests.requestNoticeCooperation(this, new FragmentApiTask.ResultListener<NoticeDenialDto>() {
            @Override
            public void onSuccess(NoticeDenialDto dto) {
                bindNotice(dto);
            }

            @Override
            public void onError(int cassetteId, NoticeDenialDto dto) {
                if (dto != null) {
                    DialogHelper.showDefaultErrorDialog(NoticeDenialActivity.this, dto);
                } else {
                    DialogHelper.showSystemErrorDialog(NoticeDenialActivity.this, cassetteId);
                }
            }

            @Override
            public void onCancelled() {
                // do nothing.
            }
        }, params);
    }

    private void bindNotice(NoticeDenialDto dto) {
        // setNoticeTexts must run before setHeaderTitle and the layout choice, because it sets
        // title, the message strings and denialType, which they read.
        setNoticeTexts(dto);
        setHeaderTitle();

        TextView noticeDateView = (TextView) findViewById(R.id.activity_notice_denial_notice_date);

        noticeDateView.setText(DateUtils.formatMonthDayTime(dto.noticeDate));

        // Every case other than kind 5001 with a shop name falls into the unlink layout, including
        // unmatched kinds; for those the message shown there is empty.
        if (denialType == 0) {
            showUnlink(dto);
        } else {
            showLinkCancelled(dto);
        }

        denialDto = dto;
        // RESULT_OK with the launching intent is set only once a notice has been bound.
        setResult(RESULT_OK, intent);
    }

    private void showUnlink(NoticeDenialDto dto) {
        findViewById(R.id.notice_denial_unlink_layout).setVisibility(View.VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.activity_notice_denial_unlink_message);
        titleView.setText(unlinkMessage);

        TextView nameView = (TextView) findViewById(R.id.activity_notice_denial_unlink_name);
        nameView.setText(dto.accountApp.fullName);

        TextView telView = (TextView) findViewById(R.id.activity_notice_denial_unlink_tel);
        telView.setText(dto.accountApp.telNo);

        TextView applyDateView = (TextView) findViewById(R.id.activity_notice_denial_unlink_apply_date);
        applyDateView.setText(DateUtils.formatDateSlashTime(dto.accountApp.applyDate));
    }

    private void setNoticeTexts(NoticeDenialDto dto) {
        String shopName = dto.shopNm;
        unlinkMessage = "";
        // Because of the short-circuit, parseInt runs only when shopNm is non-empty; a non-numeric
        // noticeKind then throws NumberFormatException. Example: shopNm "A" with noticeKind "5001"
        // fails the first test and sets denialType to 1 in the second branch.
        if (!TextUtils.isEmpty(shopName) && 5000 == Integer
                .parseInt(dto.noticeKind)) {

            AnalyticsTracker.trackScreen("sb_set_050 運営メッセージ 参加申請が却下されました");
            denialType = 0;
            title = getString(R.string.header_title_notice_unlink);
            unlinkMessage = getString(R.string.notice_denial_unlink_message1, shopName);
        } else if (!TextUtils.isEmpty(shopName) && 5001 == Integer.parseInt
                (dto.noticeKind)) {
            AnalyticsTracker.trackScreen("sb_set_050 運営メッセージ 参加が解除されました");
            denialType = 1;
            title = getString(R.string.header_title_notice_release);
            linkCancelledCaution = getString(R.string.link_cancelled_by_store, shopName);
            pushButtonCaution = getString(R.string.caution_about_message_and_shift_detail,
                    shopName);
        }
    }

    private void showLinkCancelled(final NoticeDenialDto dto) {
        findViewById(R.id.notice_cancel_linked_layout).setVisibility(View.VISIBLE);
        TextView cautionText;

        cautionText = (TextView) findViewById(R.id.include_link_cancelled_caution_by_store);
        cautionText.setVisibility(View.VISIBLE);
        cautionText.setText(linkCancelledCaution);

        Button copyButton = (Button) findViewById(R.id.shift_copy_button);
        copyButton.setOnClickListener(this);

        // cautionText is reused here. From this point it refers to the push-button caution, which
        // is the one hidden below for sbDelFlg.
        cautionText = (TextView) findViewById(R.id.include_link_cancelled_caution_push_button);
        cautionText.setText(pushButtonCaution);

        // copiedFlg is checked first, so a notice with both flags set to "1" keeps a disabled
        // button labeled as copied rather than hiding it.
        if ("1".equals(dto.retireStaff.copiedFlg)) {
            copyButton.setEnabled(false);
            copyButton.setText(R.string.button_copied);
        } else if ("1".equals(dto.retireStaff.sbDelFlg)) {
            copyButton.setVisibility(View.GONE);
            cautionText.setVisibility(View.GONE);
            findViewById(R.id.include_link_cancelled_caution_sub_text).setVisibility(View.GONE);
        }
    }

    private void setHeaderTitle() {
        TextView headerTitle = (TextView) findViewById(R.id.activity_common_header_title_text);
        headerTitle.setText(title);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the value from being
        // scaled a second time.
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
    }

    @Override
    public void onClick(View v) {
        // Only the copy button is registered with this listener; other ids are ignored.
        switch (v.getId()) {
        case R.id.shift_copy_button:
            confirmCopy();
            break;
        default:
            break;
        }
    }

    private void confirmCopy() {
        // Repeated taps while the confirm dialog is open return here instead of stacking a second
        // dialog.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = ShiftEditHelper.showConfirmDialog(
                this,
                getString(R.string.dialog_title_copy),
                getString(R.string.caution_about_copy_time),
                getString(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {
                    // Shifts are synced before the copy. Only a finished sync starts
                    // copyGroupShifts. A sync error shows a text dialog and calls dismissDialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // シフトの同期 (コピー前)
                        ShiftSyncManager syncManager = new ShiftSyncManager
                                (NoticeDenialActivity.this, getFragmentHelper(), new ShiftSyncManager
                                        .SyncListener() {

                                    @Override
                                    public void onSyncDone() {
                                        copyGroupShifts(denialDto.retireStaff.retiredStaffId);
                                    }

                                    @Override
                                    public void onSyncError() {
                                        ShiftEditHelper.showTextDialog(
                                                NoticeDenialActivity.this,
                                                null, getString(R.string.dialog_error_before_copy));
                                        dismissDialog();
                                    }

                                }, false, false, true, false, false, true);
                        // showDialog is called right after startSync, and every end of the chain
                        // calls dismissDialog: a sync error, a copy error or cancel, and
                        // showCopyAllDialog.
                        syncManager.startSync();
                        showDialog();
                    }
                },
                getString(R.string.dialog_button_cancel), null, false);
    }

    /**
     * Copies the retired staff's shifts by sending retiredStaffId as staffId. On success the dto
     * is kept and the group list is reloaded. On error, a returned dto gets the default error
     * dialog and a null dto gets the network error dialog.
     */
    private void copyGroupShifts(String retiredStaffId) {
        List params = Pairs.newBuilder()
                .add("staffId", retiredStaffId)
                .build();

        ApiRequests.requestGroupCopyLinkedStore(this, new FragmentApiTask.ResultListener<GroupCopyCompleteDto>() {
            @Override
            public void onSuccess(GroupCopyCompleteDto dto) {
                groupCopyComplete = dto;
                loadGroupsAndCopy();
            }

            @Override
            public void onError(int cassetteId, GroupCopyCompleteDto dto) {
                if (dto != null) {
                    DialogHelper.showDefaultErrorDialog(NoticeDenialActivity.this, dto);
                } else {
                    DialogHelper.showNetworkErrorDialog(NoticeDenialActivity.this);
                }
                dismissDialog();
            }

            @Override
            public void onCancelled() {
                dismissDialog();
            }
        }, params, false);
    }

    /**
     * Reloads the groups after the copy, with no parameters. Success, error and cancel all reach
     * showCopyAllDialog, so the completion dialog appears even when the list cannot be loaded.
     */
    private void loadGroupsAndCopy() {
        List params = Pairs.newBuilder().build();
        getFragmentHelper().requestGroupList(new FragmentApiTask.ResultListener<GroupListDto>() {
            @Override
            public void onSuccess(GroupListDto dto) {
                dismissDialog();
                // The GROUP_COLOR preference list is reset to empty before any colors are stored.
                PreferenceHelper.putPreferenceList(NoticeDenialActivity.this,
                        "GROUP_COLOR", new ArrayList<>());
                if (dto.groupList != null && !dto.groupList.isEmpty()) {
                    // reverse changes dto.groupList in place, so the loop stores colors from the
                    // last group to the first. Groups whose sftGroupColorKbn equals the not-set
                    // code are skipped.
                    Collections.reverse(dto.groupList);
                    for (GroupDto groupDto : dto.groupList) {
                        if (!ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(groupDto.sftGroupColorKbn)) {
                            ShiftRepositoryImpl.getInstance().putValue(groupDto.groupId, groupDto.sftGroupColorKbn);
                        }
                    }
                }
                showCopyAllDialog();
            }

            @Override
            public void onError(int cassetteId, GroupListDto dto) {
                showCopyAllDialog();
            }

            @Override
            public void onCancelled() {
                showCopyAllDialog();
            }
        }, params, false, true, null, this);
    }

    private void showCopyAllDialog() {
        dismissDialog();
        // denialDto and groupCopyComplete are both set earlier in the chain, so the message takes
        // shopNm from the notice and copiedShiftNum from the copy response.
        AnalyticsTracker.trackActivityEventFormat(this, AnalyticsTracker.TrackingEvents.shiftCopyTouchFormat, denialDto.retireStaff);

        DialogHelper2.showTitleIdDialog(this, R.string.notice_copy_title,
                getString(R.string.notice_copy_complete_all, denialDto.shopNm,
                        groupCopyComplete.copiedShiftNum),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NoticeDenialActivity.this, SynchronizeShiftActivity.class);
                        // Request code 10 is the one that onActivityResult matches.
                        startActivityForResult(intent, 10);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 10 sets the flag, including a cancelled return. Android
        // calls onActivityResult before onResume when returning, so the flag is already set when
        // onResume checks it.
        switch (requestCode) {
        case 10:
            returnedFromSync = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the shift tab whenever the flag is set.
        if (returnedFromSync) {
            ActivityUtil.startShiftTabWithInfo(this);
        }
    }
}
