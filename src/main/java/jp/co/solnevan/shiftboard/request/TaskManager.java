/*
 * Runs background tasks for an activity and manages a shared loading dialog and error dialogs
 * around them. start registers each task in a map under a fresh TaskEntry and opens or reuses a
 * counted loading dialog. It wraps the caller's WaitCallback, so success or failure removes the
 * entry, releases one dialog reference and may show an error dialog. A busy flag allows only one
 * error dialog until the map empties, and lifecycle events cancel every task. The request methods
 * run a ShiftSyncManager first and issue an API call once syncing finishes.
 */
package jp.co.solnevan.shiftboard.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ResponseDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupListDto;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTotalDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailLinkedShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.DetailPrefShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.schedule.ScheduleDetailDto;
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment;
import jp.co.solnevan.shiftboard.listener.ActivityListener;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.task.BaseTask;
import jp.co.solnevan.shiftboard.task.BaseTask.TaskCallback;
import jp.co.solnevan.shiftboard.task.BitmapLoadTask;
import jp.co.solnevan.shiftboard.task.BitmapSaveTask;
import jp.co.solnevan.shiftboard.task.FlagTask;
import jp.co.solnevan.shiftboard.task.WaitCallback;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DebugDump;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.ViewHelper;

/**
 * 非同期タスクの管理クラス．
 * ローディング・ダイアログおよびエラーダイアログの管理も行う．
 */
public class TaskManager implements ActivityListener {

	/**
	 * Used only as a map key; with no equals or hashCode override, each instance is its own key,
	 * so two tasks with the same flag never collide.
	 */
	private static class TaskEntry {

		public boolean cancelable;

		TaskEntry(boolean cancelable) {
			this.cancelable = cancelable;
		}
		
	}

	private final TaskManager self = this;
	private final BaseFragmentActivity activity;
	
	/**
	 * Guards the map, the dialog, dialogCount and busy, and the task callbacks lock it too; Java
	 * monitors are reentrant, so nested locking in isIdle and cancelAll does not block.
	 */
	private final Object lock = new Object();
	/**
	 * Created lazily by start, so it is null until the first task, and cancelAll does nothing
	 * while it is null, even when forced.
	 */
	private HashMap<TaskEntry,BaseTask<?>> taskMap;
	private AlertDialog loadingDialog;
	
	/**
	 * Number of showLoading calls not yet matched by hideLoading; the dialog is created when this
	 * is 0 and dismissed when it drops to 0.
	 */
	private int dialogCount;
	/**
	 * Set only in onBackPressed and never cleared in this class; it is passed to the show and
	 * dismiss helpers, and it makes showNetworkErrorDialog return without a dialog.
	 */
	private boolean suppressDialogs;
	/**
	 * True once an error dialog is shown or tasks are cancelled, which blocks later error dialogs;
	 * start clears it when no task is registered, and showLoading clears it when it creates a
	 * dialog.
	 */
	private boolean busy;
	
	private static class NetworkLock {
		/**
		 * True while a network error dialog tied to this lock is open; the dialog's button and
		 * cancel handlers clear it.
		 */
		private boolean locked;
	}

	private final NetworkLock networkLock = new NetworkLock();
	
	/** 初回のローディング表示か否かのフラグ */
	private boolean firstRun = true;
	
	public TaskManager(BaseFragmentActivity baseFragmentActivity) {
		this.activity = baseFragmentActivity;
		// Activity lifecycle callbacks reach this manager, which cancels its tasks on pause, stop,
		// destroy and back.
		baseFragmentActivity.addListener(self);
	}

	public TaskManager(BaseTabFragment sbTabFragment, BaseFragmentActivity baseFragmentActivity) {
		this.activity = baseFragmentActivity;
		baseFragmentActivity.addListener(self);
		// Also registered with the fragment, so lifecycle events from either one cancel the tasks.
		sbTabFragment.addListener(self);
	}

	/**
	 * すべてのタスクがキャンセル可能かどうか．
	 * @return タスクがすべてキャンセル可能ならtrue
	 */
	private boolean canCancel() {
		synchronized (lock) {
			// An absent or empty map counts as cancelable; entries flagged true and false give
			// false.
			if (taskMap != null && taskMap.size() > 0) {
				for (Map.Entry<TaskEntry,BaseTask<?>> entry : taskMap.entrySet()) {
					if (!entry.getKey().cancelable) {
						return false;
					}
				}
			}
			return true;
		}
	}

	private boolean isBusy() {
		return busy;
	}

	private boolean hasNoTasks() {
		synchronized (lock) {
			return (taskMap == null || taskMap.size() <= 0);
		}
	}

	private boolean isIdle() {
		synchronized (lock) {
			return hasNoTasks() && !isBusy();
		}
	}
	
	private void showNetworkError() {
		showNetworkErrorDialog(networkLock);
	}

	private void showNetworkErrorDialog(final NetworkLock netLock) {
		synchronized (lock) {
			final FragmentActivity act = getActivity();
			
			// An error dialog already shown in this busy period wins, and the NetworkLock is left
			// untouched.
			if (busy) {
				// ロックしたまま，何もせずリターンする
				return;
			}
			busy = true;

			// With dialogs suppressed, busy is still set and the lock is released, so no dialog
			// counts as open.
			if (suppressDialogs) {
				if (netLock != null) {
					synchronized (netLock) {
						netLock.locked = false;
					}
				}
				return;
			}

			if (netLock != null) {
				synchronized (netLock) {
					// A held lock means an earlier network error dialog is still open, so no
					// second one is stacked on it.
					if (netLock.locked) {
						return;
					}
					netLock.locked = true;
				}
			}
			
			AlertDialog alertDialog = DialogHelper.createNetworkErrorDialogBuilder(act, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DebugDump.logDebug(getClass(), "[SBTaskManager][showDialogNetworkError][onClick] lock=FALSE <- " + (netLock == null ? "NULL" : netLock.locked));
						// ダイアログを閉じた場合に，アプリケーションの終了や，その他のハンドリングはしない
						if (netLock != null) {
							synchronized (netLock) {
								netLock.locked = false;
							}
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugDump.logDebug(getClass(), "[SBTaskManager][showDialogNetworkError][onCancel] ");
					if (netLock != null) {
						synchronized (netLock) {
							netLock.locked = false;
						}
					}
				}
			}).create();
			
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			
			// After the dialog is shown, every remaining task is cancelled; force runs the dialog
			// close loop even when the map is already empty.
			cancelAll(true);
		}
	}

	/**
	 * ローディング・ダイアログの表示
	 */
	private void showLoading(boolean cancelable, final OnCancelListener cancelListener) {
		synchronized (lock) {
			final FragmentActivity activity = getActivity();

			// 初期化する
			if (dialogCount == 0) {
				// A new dialog starts a new period in which one error dialog may show again.
				busy = false;
				// キャンセル時は，すべてのタスクをキャンセルし，
				// リスナーが無ければActivityを終了する．
				loadingDialog = DialogHelper.createLoadingDialog(activity, new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						Activity tmpActivity = getActivity();
						// Cancelling the loading dialog cancels every task; with no caller
						// listener the activity is finished, otherwise the listener decides what
						// happens.
						cancelAll(false);
						if (cancelListener == null) {
							if (tmpActivity != null) {
								tmpActivity.finish();
							}
						} else {
							cancelListener.onCancel(dialog);
						}
					}
				}, true);
				// The first dialog takes the caller's flag, and later calls recompute it from
				// canCancel over tasks already registered, since start registers the new task only
				// after calling here.
				loadingDialog.setCancelable(cancelable);

				AppUtils.showDialogSafely(activity, loadingDialog, suppressDialogs);
			} else {
				loadingDialog.setCancelable(canCancel());
			}
			dialogCount++;
		}
	}

	/**
	 * すべてのタスクをキャンセルし，ローディング・ダイアログを閉じる．
	 * ダイアログを閉じる処理は最大10回まで試みる．
	 */
	private void cancelAll(boolean force) {
		synchronized (lock) {
			busy = true;
			// Without force an empty map is skipped, so lifecycle calls with nothing running leave
			// the dialog state alone.
			if (taskMap != null && (force || taskMap.size() > 0)) {
				for (Map.Entry<TaskEntry,BaseTask<?>> entry : taskMap.entrySet()) {
					entry.getValue().cancel(true);
				}
				taskMap.clear();

				// Each hideLoading call takes one count off dialogCount, so this closes the dialog
				// when at most 10 references are open; with dialogCount 3 it returns false, false,
				// then true.
				for (int i = 0; i < 10; i++) {
					if (hideLoading()) {
						break;
					}
				}
			}
		}
	}

	/**
	 * キャンセルリスナーなしでタスクを開始する．
	 */
	private <T> BaseTask<T> execute(WaitCallback<T> callback, TaskFactory<T> taskFactory, Object targetData, boolean showLoading, boolean showError, boolean cancelable) {
		// No cancel listener is passed, so cancelling a loading dialog created here finishes the
		// activity.
		return start(callback, taskFactory, targetData, showLoading, showError, cancelable, null);
	}

	/**
	 * タスクを生成・登録し，必要ならローディング・ダイアログを表示する．
	 */
	private <T> BaseTask<T> start(final WaitCallback<T> callback, TaskFactory<T> taskFactory, final Object targetData, boolean showLoading, boolean showError, boolean cancelable, OnCancelListener cancelListener) {
		synchronized (lock) {
			if (taskMap == null) {
				taskMap = new HashMap<TaskEntry, BaseTask<?>>();
			}

			// A fresh entry per call is the key that this callback later removes from the map.
			final TaskEntry entry = new TaskEntry(cancelable);
			// タスクのコールバック
			final TaskCallback<T> taskCallback = new TaskCallback<T>() {

				@Override
				public boolean onFailure(final int errorCode) {
					synchronized (lock) {
						// The caller sees the failure first; a true return means it handled the
						// error, and no network error dialog is shown.
						boolean consumed = callback.handleFailure(errorCode, targetData);
						taskMap.remove(entry);
						if ((showLoading || showError) && !consumed) {
							showNetworkError();
							// busy stays true even when showNetworkError returned early, so no
							// success in this period shows another error dialog.
							busy = true;
						}
						if (showLoading) {
							hideLoading();
						}
						return true;
					}
				}

				@Override
				public boolean validate(T data) {
					if (data instanceof BaseWebServiceResponse) {
						BaseWebServiceResponse response = (BaseWebServiceResponse) data;
					}

					// Delegates to the caller's shouldRetry with the same targetData.
					return callback.shouldRetry(data, targetData);
				}

				@Override
				public void onCancelled() {
					synchronized (lock) {
						// On cancel only onDone is called; the entry is not removed here.
						callback.onDone(targetData);
					}
				}

				@Override
				public boolean onSuccess(final T response) {
					synchronized (lock) {
						final FragmentActivity activity = getActivity();
						
						BaseWebServiceResponse sbResponse = null;
						if (response instanceof BaseWebServiceResponse) {
							sbResponse = (BaseWebServiceResponse) response;

						}
						
						// The caller handles the result before the entry is removed and before any
						// dialog decision is made.
						boolean consumed = callback.onResult(response, targetData);
						
						taskMap.remove(entry);
						
						// Only web service responses are checked, and only while no error dialog
						// is up in this period.
						if (sbResponse != null && !busy) {
							if ((!consumed) && (showLoading || showError)) {
								// Any status other than "000" gets the default error dialog when
								// the caller did not consume the result and loading or errors were
								// requested.
								if (!"000".equals(sbResponse.statusCd)) {
									// エラーダイアログを表示し，busyフラグをONにする
									DialogHelper.showDefaultErrorDialog(activity, sbResponse);
									busy = true;
								}
							} else {
								// 特定のステータスの場合のみエラーダイアログを表示する
								switch (sbResponse.statusCd) {
								case "202":
								case "021":
								case "022":
								case "023":
								case "024":
									// エラーダイアログを表示し，busyフラグをONにする
									DialogHelper.showDefaultErrorDialog(activity, sbResponse);
									busy = true;
									break;
								}
							}
						}

						if (showLoading) {
							// While other references remain, the dialog's cancelable flag is
							// recomputed from the tasks still registered.
							if (hideLoading()) {
								// ダイアログを閉じた
							} else {
								loadingDialog.setCancelable(canCancel());
							}
						}

						// コンテンツ画面を再表示させる
						if (isIdle() && self instanceof ActivityFragment) {
							ViewHelper.setVisibilityById(activity, R.id.activity_common_content_layout, View.VISIBLE);
						}
						
						return true;
					}
				}
			};
					
			// With nothing running, any earlier error period is over, so errors may be shown again
			// for this new task.
			if (hasNoTasks()) {
				// タスクが無い場合は，最初にBusyを初期化する
				busy = false;
			}
			
			if (showLoading) {
				// The loading dialog is opened or counted only when DialogHelper reports no dialog
				// showing; otherwise this task adds no dialog reference.
				if (!DialogHelper.isDialogShowing()) {
					showLoading(cancelable, cancelListener);
					if(firstRun){
						firstRun = false;
					}
				}
			}

			// タスクを生成して登録する
			BaseTask<T> task = taskFactory.create2(taskCallback);
			taskMap.put(entry, task);

			return task;
		}
	}
	
	private boolean hideLoading() {
		synchronized (lock) {
			final FragmentActivity activity = getActivity();

			// With no dialog open, nothing is counted down, and the call reports the dialog as
			// closed.
			if (loadingDialog == null) {
				return true;
			}

			dialogCount--;

			if (dialogCount <= 0) {
				AppUtils.dismissDialogSafely(activity, loadingDialog, suppressDialogs);

				loadingDialog = null;
				// Reset to 0 in case more hides than shows pushed the count below zero.
				dialogCount = 0;

				return true;
			} else {
				loadingDialog.setCancelable(canCancel());

				return false;
			}
		}
	}
	
	private FragmentActivity getActivity() {
		return activity != null ? activity : null;
	}

	private interface TaskFactory<T> {
		/**
		 * Each implementation here constructs the task, starts it, and returns it for
		 * registration.
		 */
		BaseTask<T> create2(TaskCallback<T> callback);
	}
	
	/**
	 * フラグを問い合わせる。
	 * @param callback コールバック
	 * @param targetData コールバック引数のtargetDataにそのまま渡るデータ
	 * @param suppressMainUi ローディングおよびエラーを表示するか
	 */
	public void requestFlag(final WaitCallback<Boolean> callback, final Object targetData, boolean suppressMainUi) {
		// suppressMainUi is passed as both showLoading and showError, and the task is cancelable
		// with no cancel listener, so cancelling its loading dialog finishes the activity.
		requestFlagWithCancel(callback, targetData, suppressMainUi, suppressMainUi, true, null);
	}

	/**
	 * フラグを問い合わせる。
	 * @param callback コールバック
	 * @param targetData コールバック引数のtargetDataにそのまま渡るデータ
	 * @param suppressMainUi ローディングを表示するか
	 */
	void requestFlagWithCancel(final WaitCallback<Boolean> callback, final Object targetData, boolean suppressMainUi, boolean showError, boolean cancelable, final OnCancelListener cancelListener) {
		// suppressMainUi reaches start as its showLoading argument.
		start(callback, new TaskFactory<Boolean>() {
			
			@Override
			public BaseTask<Boolean> create2(TaskCallback<Boolean> callback) {
				BaseTask<Boolean> task = new FlagTask<>(getActivity(), callback);
				task.executeParallel();
				return task;
			}
		}, targetData, suppressMainUi, showError, cancelable, cancelListener);
	}
	
	/**
	 * 同期後にグループ一覧を取得する。
	 * 
	 * @param resultListener
	 * @param params
	 * @param includePref
	 * @param showLoading
	 * @param cancelListener
	 * @param fragmentActivity
	 */
	public void requestGroupList(final FragmentApiTask.ResultListener<GroupListDto> resultListener, final List<Pair<String, String>> params, final boolean includePref, final boolean showLoading, final OnCancelListener cancelListener, final FragmentActivity fragmentActivity) {
		// When the network is not ready nothing runs and the listener is never called; a sync
		// error is reported as onCancelled.
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					ApiRequests.requestGroupListModify(fragmentActivity, resultListener, params, includePref);
				}

				@Override
				public void onSyncError() {
					resultListener.onCancelled();
				}
				
			}, includePref, showLoading, false, cancelListener)).startSync();
		}
	}

	public void requestLinkedShiftDetail(final FragmentApiTask.ResultListener<DetailLinkedShiftDto> resultListener, final List<Pair<String, String>> params, final boolean doNotClose, final boolean showLoading, final FragmentActivity fragmentActivity) {
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					ApiRequests.requestLinkedShiftDetail(fragmentActivity, resultListener, params, doNotClose);
				}

				// Sync errors are not reported to the listener here.
				@Override
				public void onSyncError() {
				}
				
			}, doNotClose, showLoading, true)).startSync();
		}
	}
	
	/**
	 * ログアウト
	 * 
	 * @param resultListener
	 * @param params
	 * @param fragmentActivity
	 */
	public void requestAccountInfo(final FragmentApiTask.ResultListener<ResponseDto> resultListener, final List<Pair<String, String>> params, final FragmentActivity fragmentActivity) {
		// Sends the logout request after the sync, with loading shown and no cancel listener.
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					ApiRequests.requestLogout(fragmentActivity, resultListener, params);
				}

				@Override
				public void onSyncError() {
				}
				
			}, false, true, false)).startSync();
		}
	}

	public void requestPrefShiftDetail(final FragmentApiTask.ResultListener<DetailPrefShiftDto> resultListener, final List<Pair<String, String>> params, final boolean doNotClose, final boolean showLoading, final FragmentActivity fragmentActivity, final String sftIdFrom, final long rowId) {
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					// シフトIDが無い場合はrowIdから取得する
					String sftId = sftIdFrom;
					// With no shift id given, the id is read from the stored shift with rowId; a
					// missing row sends an empty id.
					if (TextUtils.isEmpty(sftId)) {
						ShiftData shift = (new ShiftDataDao(fragmentActivity)).findById(rowId);
						sftId = shift != null ? shift.shiftId : "";
					}
					// The pair is added to the caller's own list, so each call grows that list.
					params.add(new Pair<String, String>("sftId", sftId));

					ApiRequests.requestPrefShiftDetail(fragmentActivity, resultListener, params, doNotClose);
				}

				@Override
				public void onSyncError() {
				}
				
			}, doNotClose, showLoading, true)).startSync();
		}
	}

	/**
	 * 同期後にグループの給与集計を取得する。
	 * 
	 * @param resultListener
	 * @param params
	 * @param fragmentActivity
	 * @param showLoading
	 * @param showCancelDialog
	 */
	public void requestGroupSalaryTotal(final FragmentApiTask.ResultListener<GroupSalaryTotalDto> resultListener, final List<Pair<String, String>> params, final FragmentActivity fragmentActivity, final boolean showLoading, final boolean showCancelDialog) {
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					ApiRequests.requestGroupSalarySum(fragmentActivity, resultListener, params, showCancelDialog);
				}

				@Override
				public void onSyncError() {
					// A sync error reaches the listener as an error with code -102 and no data.
					resultListener.onError(-102, null);
				}
				
			}, false, showLoading, false)).startSync();
		}
	}

	/**
	 * シフトの詳細情報を取得
	 * 
	 * @param resultListener
	 * @param params
	 * @param includePref
	 * @param showLoading
	 * @param fragmentActivity
	 * @param sftIdFrom
	 * @param rowId
	 */
	public void requestScheduleDetail(final FragmentApiTask.ResultListener<ScheduleDetailDto> resultListener, final List<Pair<String, String>> params, final boolean includePref, final boolean showLoading, final FragmentActivity fragmentActivity, final String sftIdFrom, final long rowId) {
		if (AppUtils.isNetworkReady(fragmentActivity)) {
			(new ShiftSyncManager(getActivity(), self, new ShiftSyncManager.SyncListener() {

				@Override
				public void onSyncDone() {
					// rowIdからシフトIDを取得
					String sftId = sftIdFrom;
					if (TextUtils.isEmpty(sftId)) {
						ShiftData shift = new ShiftDataDao(fragmentActivity).findById(rowId);
						sftId = shift != null ? shift.shiftId : "";
					}
					// Added to the caller's list itself, as in requestPrefShiftDetail.
					params.add(new Pair<String, String>("sftId", sftId));
					ApiRequests.requestScheduleDetail(fragmentActivity, resultListener, params, includePref);
				}

				@Override
				public void onSyncError() {
				}
				
			}, includePref, showLoading, true)).startSync();
		}
	}
	
	///////////////////////////////
	// Activityの各ライフサイクル //
	///////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onBackPressed() {
		// ダイアログ表示を抑制し，すべての処理をキャンセルする
		suppressDialogs = true;
		// suppressDialogs is set first, so this cancellation and everything after it run without
		// dialogs.
		cancelAll(false);
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
		// Tasks do not outlive a pause; with an empty map this does nothing.
		cancelAll(false);
	}

	@Override
	public void onStop() {
		cancelAll(false);
	}

	@Override
	public void onDestroy() {
		cancelAll(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * ビットマップのロードを行う．
	 * @param callback
	 * @param targetData
	 * @param width
	 * @param height
	 * @param path
	 */
	public void loadBitmap(final WaitCallback<Bitmap> callback, final Object targetData, final int width, final int height, final String path) {
		// Shows loading and the network error dialog, and the task is not cancelable.
		this.execute(callback, new TaskFactory<Bitmap>() {
			
			@Override
			public BaseTask<Bitmap> create2(TaskCallback<Bitmap> callback) {
				BitmapLoadTask task = new BitmapLoadTask(getActivity(), width, height, callback);
				task.execute(path);
				return task;
			}
		}, targetData, true, true, false);
	}

	/**
	 * ビットマップの保存を行う．
	 * @param callback
	 * @param targetData
	 * @param compressFormat
	 * @param outFile
	 * @param bitmap
	 */
	public void saveBitmap(final WaitCallback<File> callback, final Object targetData, final CompressFormat compressFormat, final File outFile, final Bitmap bitmap) {
		// Shows loading but no network error dialog on failure; status codes in results may still
		// show an error dialog.
		this.execute(callback, new TaskFactory<File>() {
			
			@Override
			public BaseTask<File> create2(TaskCallback<File> callback) {
				BitmapSaveTask task = new BitmapSaveTask(getActivity(), compressFormat, outFile, bitmap, callback);
				task.execute();
				return task;
			}
		}, targetData, true, false, false);
	}

	/**
	 * タスクを強制的にキャンセルする
	 */
	public void forceCancelAll() {
		// Unlike the lifecycle calls, force closes the loading dialog even with no tasks left,
		// once the map exists.
		cancelAll(true);
	}

}
