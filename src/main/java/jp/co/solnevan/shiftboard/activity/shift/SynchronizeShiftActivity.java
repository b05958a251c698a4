/*
 * Runs one shift synchronization with the server behind a dialog and closes when it ends. onCreate
 * builds a ShiftSyncManager with this activity as listener, onResume shows the dialog and starts
 * the sync, and the listener callbacks finish the activity. On success, preference flags are
 * updated and RESULT_OK is returned with the launching intent. onStop cancels the sync unless it
 * finished and the caller asked to skip that cancel.
 */
package jp.co.solnevan.shiftboard.activity.shift;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import jp.co.solnevan.shiftboard.activity.NoSdsNotificationBaseFragmentActivity;
import jp.co.solnevan.shiftboard.request.ShiftSyncManager;
import jp.co.solnevan.shiftboard.request.TaskManager;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 *
 * シフトデータのサーバー同期用のActivity
 *
 */
public class SynchronizeShiftActivity extends NoSdsNotificationBaseFragmentActivity
	implements ShiftSyncManager.SyncListener {
    private ShiftSyncManager syncWorker;

    /**
     * Intent extra: when true, onStop leaves a finished sync alone.
     */
    public static final String KEY_SKIP_CANCEL_IF_COMPLETED = SynchronizeShiftActivity.class.getSimpleName() + ".skipCancelIfCompleted";

    /**
     * Set by both the done and the error callback; read in onStop.
     */
    private boolean syncFinished;

    private TaskManager syncManager;

	@Override
	public void onSyncDone() {
        syncFinished = true;
        finishSync();
	}

	/**
	 * Clears the sync-needed and status-check flags and sets the success flag before closing.
	 */
	public void finishSync() {
		// 同期要求フラグ
		PreferenceHelper.putBooleanPreference(this, "KEY_NEED_SYNC_FLAG", false);
		// ステータス更新確認フラグ
		PreferenceHelper.putBooleanPreference(this, "KEY_NEED_CHECK_CHANGE_SHIFT_STATUS_FLAG", false);

	    // 成功判断の特別フラグ
	    PreferenceHelper.putBooleanPreference(this, "KEY_SYNC_DATA_SUCCESS", true);

	    dismissDialog();
	    setResult(RESULT_OK, getIntent());
	    finish();
	}

	@Override
	public void onSyncError() {
        // Finishes without setResult, so the caller receives the default canceled result.
        syncFinished = true;
        finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // SDK 26未満では縦画面に固定
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        syncManager = getFragmentHelper();
		syncWorker = new ShiftSyncManager(this, syncManager, this, false, false, true, true, false);
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this activity starts the sync again.
        showDialog();
        syncWorker.startSync();
    }

    @Override
    protected void onStop() {
        if(isFinishing()) {
            // 終了時は非同期処理を全てキャンセル
            if(syncManager != null) {
                syncManager.forceCancelAll();
            }
        }

        // The sync is cancelled unless it finished and the skip extra is true; a finished sync
        // without the extra is still cancelled.
        if(!syncFinished || !getIntent().getBooleanExtra(KEY_SKIP_CANCEL_IF_COMPLETED, false)) {
            syncWorker.cancelSync();
        }

        super.onStop();
    }
}
