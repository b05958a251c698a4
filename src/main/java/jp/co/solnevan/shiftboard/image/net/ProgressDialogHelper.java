/*
 * Shares a single progress dialog fragment among any number of running API tasks: attach stores
 * the task and shows the dialog, detach hides it. A static count and a static list track the
 * helpers currently sharing the dialog. Only an attach at count zero creates the fragment, and
 * only a detach that brings the count back to zero dismisses it. Cancelling the dialog cancels
 * this helper's task and those of the other shared helpers that are cancelable.
 */
package jp.co.solnevan.shiftboard.image.net;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.dialog.ProgressDialogFragment;

/**
 * プログレスダイアログ表示補助クラス
 * <p>
 * プログレスダイアログはキャンセル可能で、ユーザーによってキャンセルされた場合には、タスクもキャンセルされます。
 * </p>
 * 
 */
public class ProgressDialogHelper implements BaseApiTask.Attachable, ProgressDialogFragment.CancelListener {

    /** カウンタ */
    private static int visibleCount;

    /** ダイアログを共有中のヘルパー */
    private static final List<ProgressDialogHelper> shownHelpers = new ArrayList<>();

    /** アクティビティ */
    private FragmentActivity activity;

    /** コールバック */
    private BaseApiTask callback;

    /** ダイアログ表示有効/無効 */
    private boolean enabled;

    /** キャンセル可能フラグ */
    private boolean cancelable;

    /**
     * コンストラクタ
     * 
     * @param activity
     */
    public ProgressDialogHelper(FragmentActivity activity) {
        // Defaults to showing the dialog and allowing cancellation.
        this(activity, true, true);
    }

    /**
     * コンストラクタ
     * 
     * @param activity
     * @param enabled 表示可能フラグ
     * @param cancelable 非同期処理キャンセル可能フラグ
     */
    public ProgressDialogHelper(FragmentActivity activity, boolean enabled, boolean cancelable) {
        this.activity = activity;
        this.enabled = enabled;
        this.cancelable = cancelable;
    }

    /**
     * プログレスダイアログを非表示にします
     */
    private void dismissDialog() {
        // A disabled helper was never counted by showDialog, so it must not decrement the count
        // either.
        if (activity == null || !enabled) {
            return;
        }

        ProgressDialogFragment fragment = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                ProgressDialogFragment.TAG);
        shownHelpers.remove(this);
        visibleCount--;
        // Clamping keeps an extra detach from pushing the count below zero, where the next
        // showDialog would no longer create a fragment.
        if (visibleCount < 0) {
            visibleCount = 0;
        }
        if (fragment != null && visibleCount == 0) {
            // The listener is pointed at this helper before the fragment is dismissed.
            fragment.setCancelListener(ProgressDialogHelper.this);
            try {
                fragment.onDismiss(fragment.getDialog());
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * ダイアログの表示数カウントを取得<br>
     * 
     * @return ダイアログの表示数
     */
    public static int getVisibleCount() {
        return visibleCount;
    }

    /**
     * プログレスダイアログを表示します
     */
    private void showDialog() {
        // 無効時は表示なし
        if (!enabled) {
            return;
        }
        ProgressDialogFragment fragment = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                ProgressDialogFragment.TAG);
        // Only the first visible helper creates and shows a fragment; later ones just join the
        // count and the list.
        if (visibleCount == 0) {
            fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("Cancelable", cancelable);
            fragment.setArguments(args);
            fragment.show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
            // The fragment's cancel listener is the helper that created it, which cancels the
            // others through onCancel.
            fragment.setCancelListener(ProgressDialogHelper.this);
        }
        shownHelpers.add(this);
        visibleCount++;
    }

    @Override
    public void detach() {
        dismissDialog();
        return;
    }

    @Override
    public void attach(BaseApiTask param) {
        this.callback = param;
        showDialog();
        return;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.cancel();
        }
        // Iterating over a copy keeps the loop valid if a cancel leads to detach removing a helper
        // from shownHelpers.
        for (ProgressDialogHelper helper : new ArrayList<>(shownHelpers)) {
            if (helper != this && helper.cancelable && helper.callback != null) {
                helper.callback.cancel();
            }
        }
        return;
    }

}
