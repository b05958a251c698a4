/*
 * Runs a store-copy flow started by one button: after the user confirms, it synchronizes shifts,
 * asks the server to copy linked-store shifts, refreshes the group list with a quit flag, then
 * reports how many shifts were copied. Each stage starts the next only from the previous stage's
 * success callback, so the calls run in the order sync, copy, group list, completion dialog. The
 * StoreCopyDto from the launching intent and copyResult from the copy response are the shared
 * state the completion dialog reads. Pressing OK on that dialog opens shift synchronization, and
 * returning from it sends the user to the shift tab on the next resume.
 */
package jp.co.solnevan.shiftboard.activity.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.Pairs;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.shift.SynchronizeShiftActivity;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.shop.StoreCopyDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupCopyCompleteDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask.ResultListener;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.request.ShiftSyncManager;
import jp.co.solnevan.shiftboard.util.ActivityUtil;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker.TrackingEvents;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ShiftEditHelper;

public class ShopCopyActivity extends BaseTabFragmentActivity implements View.OnClickListener {

    /**
     * Read from the launching intent under the class's canonical name and kept across recreation
     * through the saved-instance bundle; its name, phone and address fields feed the copy request,
     * the analytics event and the completion text.
     */
    private StoreCopyDto storeCopy;
    /**
     * Kept so that a second tap while the confirmation is still showing does not open another one.
     */
    private AlertDialog confirmDialog;
    /**
     * Set only in the copy request's success callback, before leaveGroup runs, so showCopyComplete
     * can read copiedShiftNum from it without a null check.
     */
    private GroupCopyCompleteDto copyResult;

    /** シフト同期からの遷移フラグ */
    private boolean syncReturned = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_copy);
        Intent intent = getIntent();

        storeCopy = intent.getParcelableExtra(StoreCopyDto.class.getCanonicalName());
        findViewById(R.id.shop_copy_change_button).setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so a saved value replaces the one just read from the intent; it
        // uses the same canonical-name key as onSaveInstanceState.
        storeCopy = savedInstanceState.getParcelable(StoreCopyDto.class.getCanonicalName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(StoreCopyDto.class.getCanonicalName(), storeCopy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult for request 10 runs before onResume, so the flag it sets is seen here
        // when the sync screen closes, and the user is moved to the shift tab.
        if (syncReturned) {
            ActivityUtil.startShiftTabWithInfo(this);
        }
    }

    private void showCopyConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = ShiftEditHelper.showConfirmDialog(this, getString(R.string.dialog_title_copy),
                getString(R.string.caution_about_copy_time),
                getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copying starts only after a successful sync; if the sync fails, the
                        // progress state is dismissed and a message says the copy could not start.
                        new ShiftSyncManager(ShopCopyActivity.this, getFragmentHelper(), new ShiftSyncManager.SyncListener() {
                            @Override
                            public void onSyncDone() {
                                copyStaffShifts(storeCopy.name);
                            }

                            @Override
                            public void onSyncError() {
                                dismissDialog();
                                ShiftEditHelper.showTextDialog(ShopCopyActivity.this, null,
                                        getString(R.string.dialog_error_before_copy));
                            }
                        }, false, false, true, false, false, true).startSync();
                        // Each outcome of the chain started here ends in dismissDialog: the sync
                        // error, copy error and copy cancel callbacks call it directly, and the
                        // success path reaches it through showCopyComplete.
                        showDialog();
                    }
                }, getString(R.string.dialog_button_cancel), null, false);
    }

    /**
     * The staffId sent is whatever the caller passes, here storeCopy.name. Success stores the
     * response and continues to leaveGroup; an error with a body shows the server's error, an
     * error without one shows a network error, and both end the flow.
     */
    private void copyStaffShifts(String staffId) {
        final List params = Pairs.newBuilder()
                .add("staffId", staffId)
                .build();

        ApiRequests.requestGroupCopyLinkedStore(this, new ResultListener<GroupCopyCompleteDto>() {

            @Override
            public void onSuccess(GroupCopyCompleteDto result) {
                copyResult = result;
                leaveGroup();
            }

            @Override
            public void onError(int errorCode, GroupCopyCompleteDto errorResponse) {
                if (errorResponse != null) {
                    DialogHelper.showDefaultErrorDialog(ShopCopyActivity.this, errorResponse);
                } else {
                    DialogHelper.showNetworkErrorDialog(ShopCopyActivity.this);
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
     * Requests the group list with quitGroupFlg set to 1 and, on success, filters the shift
     * repository by the returned groups. Error and cancel still continue to showCopyComplete,
     * because the copy has already succeeded and the user must see its result.
     */
    private void leaveGroup() {
        final List params = Pairs.newBuilder()
                .add("quitGroupFlg", "1")// $NON-NLS-1$
                .build();

        getFragmentHelper().requestGroupList(new ResultListener<GroupListDto>() {

            @Override
            public void onSuccess(GroupListDto result) {
                ShiftRepositoryImpl.getInstance().filterGroups(result.groupList);
                showCopyComplete();
            }

            @Override
            public void onError(int errorCode, GroupListDto errorResponse) {
                // エラーがあっても、次に進む
                showCopyComplete();
            }

            @Override
            public void onCancelled() {
                showCopyComplete();
            }

        }, params, false, true, null, this);
    }

    /**
     * Dismisses the progress state, logs an analytics event formatted with storeCopy.phone, and
     * shows a dialog whose text combines storeCopy.address with copyResult's copied shift count.
     */
    private void showCopyComplete() {
        dismissDialog();
        AnalyticsTracker.trackActivityEventFormat(this, TrackingEvents.shiftCopyTouchFormat, storeCopy.phone);
        DialogHelper2.showTitleIdDialog(ShopCopyActivity.this, R.string.notice_copy_title,
                getString(R.string.notice_copy_complete_all, storeCopy.address, copyResult.copiedShiftNum), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show Shift Sync
                        Intent intent = new Intent(ShopCopyActivity.this, SynchronizeShiftActivity.class);
                        // onActivityResult matches request code 10 to detect the return from
                        // synchronization.
                        startActivityForResult(intent, 10);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, including a cancel, so leaving the sync screen by any means
        // still leads to the shift tab.
        switch (requestCode) {
        // シフト同期画面から戻ってきた場合
            case 10:
                syncReturned = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_copy_change_button) {
            showCopyConfirmDialog();
        }
    }

}
