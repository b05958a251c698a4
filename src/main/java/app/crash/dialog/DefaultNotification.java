/*
 * Turns the result of a version check into at most one dialog: selectNotification picks a kill,
 * update or notice entry by its versionUpCd and shows the matching dialog. Dialogs are built as an
 * ErrorDialogFragment when the context is a FragmentActivity and as a plain AlertDialog otherwise,
 * with the same buttons either way. Button listeners then open the store page, end the app, or
 * record in the sds preferences that a notice version was dismissed, so that showNotifiedDialog
 * skips it later. The second list from onResult goes to handleInfoList, which subclasses can
 * override.
 */
package app.crash.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.util.DebugFlags;
import app.key.VersionChecker;

import java.util.List;

public class DefaultNotification implements VersionChecker.ResultListener {
    /**
     * The dialog methods test this context's type: a FragmentActivity gets a DialogFragment, and
     * any other context gets an AlertDialog.
     */
    protected Context context;

    public DefaultNotification(Context context) {
        this.context = context;
    }

    /**
     * 指定された情報ダイアログを表示する
     * @param info         バージョンUP情報
     * @param positivListener   「OK」ボタン
     * @param negativeListener  「キャンセル」ボタン
     * @param onCancelListener  キャンセル
     */
    private void showAlertDialog(VersionChecker.VersionInfo info,
                                 DialogInterface.OnClickListener positivListener, DialogInterface.OnClickListener negativeListener,
                                 DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("お知らせ");
        builder.setMessage(info.message);
        if (positivListener != null) {
            builder.setPositiveButton("OK", positivListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton("キャンセル", negativeListener);
        }
        // Without a cancel listener the dialog is made non-cancelable, so the back key does not
        // close it and the user must press a button.
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        } else {
            builder.setCancelable(false);
        }
        AlertDialog dialog = builder.show();
        if (dialog != null) {
            // Touches outside the dialog never dismiss it.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResult(List<VersionChecker.VersionInfo> list, List<VersionChecker.NotificationInfo> notificationInfo) {
        // Either list may be empty. A non-empty version list shows at most one dialog, and the
        // notification list is handled independently of it.
        if (!list.isEmpty()) {
            selectNotification(list);
        }
        if (!notificationInfo.isEmpty()) {
            handleInfoList(notificationInfo);
        }
    }

    /**
     * DialogFragmentでダイアログを表示する
     * @param info         バージョンUP情報
     * @param positivListener   「OK」ボタン
     * @param negativeListener  「キャンセル」ボタン
     * @param onCancelListener  キャンセル
     */
    protected void showSupportDialog(VersionChecker.VersionInfo info,
                                     DialogInterface.OnClickListener positivListener, DialogInterface.OnClickListener negativeListener,
                                     DialogInterface.OnCancelListener onCancelListener) {
        // Title and message go into the fragment arguments, but buttons and listeners are only
        // fields, so they must be set here before the transaction adds the fragment.
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance("お知らせ", info.message);
        if (positivListener != null) {
            fragment.setPositiveButton("OK", positivListener);
        }
        if (negativeListener != null) {
            fragment.setNegativeButton("キャンセル", negativeListener);
        }
        if (onCancelListener != null) {
            fragment.setOnCancelListener(onCancelListener);
        } else {
            fragment.setCancelable(false);
        }
        // Callers reach this only after checking instanceof FragmentActivity, which makes the cast
        // hold.
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, null);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, instead of throwing; a fragment added that late can be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 指定のIntentを処理出来るアプリがインストールされているかを取得
     * @param intent
     * @return 処理できる場合true
     */
    protected boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones startActivity can resolve an implicit intent to.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 終了時刻を保存してアプリを終了する
     * Activityの場合はBackgroundに回す
     */
    protected void killApp() {
        if (DebugFlags.isDebugEnabled()) {
            Log.d("r2core", "DefaultNotification killApp called");
        }
        SharedPreferences prefs = context.getSharedPreferences("sds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("sds_termination_time", System.currentTimeMillis());
        // commit writes synchronously, so the time is stored before the process is killed; a
        // pending apply could be lost.
        editor.commit();

        if (context instanceof Activity) {
            // activityの場合はバックグランドにまわす
            Activity activity = (Activity) context;
            activity.moveTaskToBack(true);
        }
        // killProcess ends the process at once, so no code after it runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * アップデート促進ダイアログを表示する
     * OKが押すとGooglePlayへ遷移しOKが押されるとApp終了
     * @param list  バージョンUP情報一覧(未使用)
     * @param info  表示するバージョンUP情報
     */
    protected void showUpdateDialog(List<VersionChecker.VersionInfo> list, VersionChecker.VersionInfo info) {
        if (context instanceof FragmentActivity) {
            // Passing true makes OK end the app after opening the store. With no cancel listener,
            // the dialog cannot be dismissed any other way.
            showSupportDialog(info, new GooglePlayClickListener(true), null, null);
        } else {
            showAlertDialog(info, new GooglePlayClickListener(true), null, null);
        }
    }

    /**
     * アプリ終了ダイアログを表示する
     * OKが押されるとApp終了
     * @param list  バージョンUP情報一覧(未使用)
     * @param info  表示するバージョンUP情報
     */
    protected void showKillDialog(List<VersionChecker.VersionInfo> list, VersionChecker.VersionInfo info) {
        if (context instanceof FragmentActivity) {
            // The only button ends the app. The dialog is non-cancelable, so the user cannot
            // continue without pressing it.
            showSupportDialog(info, new KillAppClickListener(), null, null);
        } else {
            showAlertDialog(info, new KillAppClickListener(), null, null);
        }
    }

    /**
     * 告知のダイアログを表示する
     * OKが押されるとGooglePlayへ遷移
     *
     * @param list バージョンUP情報一覧(未使用)
     * @param info 表示するバージョンUP情報
     */
    protected void showNotifiedDialog(List<VersionChecker.VersionInfo> list, VersionChecker.VersionInfo info) {
        SharedPreferences shareprefs = context.getSharedPreferences("sds", Context.MODE_PRIVATE);
        // notified holds the last notice version the user dismissed and defaults to empty when
        // none was stored. OK opens the store without storing the version, so the notice returns
        // on the next check. Cancel or a back-key cancel stores the version and suppresses the
        // notice for that version.
        String notified = shareprefs.getString("notified", "");
        if (!notified.equals(info.version)) {
            if (context instanceof FragmentActivity) {
                showSupportDialog(info, new GooglePlayClickListener(),
                        new NotifiedClickListener(shareprefs, info.version), new NotifiedCancelListener(shareprefs, info.version));
            } else {
                showAlertDialog(info, new GooglePlayClickListener(),
                        new NotifiedClickListener(shareprefs, info.version), new NotifiedCancelListener(shareprefs, info.version));
            }
        }
    }


    /**
     * バージョンUP促進のダイアログを表示する
     * 優先度が高いものが優先するため該当バージョンの中で優先度の高いものを表示する
     * 複数該当がある場合でも1つのみ表示しキャンセルしたとしてもそれ以外を表示しない
     * @param list バージョンUP情報一覧
     */
    protected void selectNotification(List<VersionChecker.VersionInfo> list) {
        // Code 9 leads to the kill dialog, 2 to the update dialog and 1 to the notice dialog;
        // other codes are ignored. A 9 ends the scan at once, while for 2 and 1 the first match in
        // list order is kept. Example: codes 1, 2, 9 give the kill dialog; codes 2, 1, 2 give the
        // update dialog for the first 2; a list of only 1s gives the notice for the first entry.
        VersionChecker.VersionInfo infoKill = null;
        VersionChecker.VersionInfo infoUpdate = null;
        VersionChecker.VersionInfo infoNotified = null;
        for (VersionChecker.VersionInfo info : list) {
            if ("9".equals(info.versionUpCd)) {
                // 一番優先度の高いアプリの停止を最優先に表示する
                infoKill = info;
                break;
            } else if ("2".equals(info.versionUpCd)) {
                if (infoUpdate == null) {
                    // バージョンUP促進の一つ目のものは保持する
                    infoUpdate = info;
                }
            } else if ("1".equals(info.versionUpCd)) {
                if (infoNotified == null) {
                    // 告知の一つ目のものは保持する
                    infoNotified = info;
                }
            }
        }
        // 優先度の高いバージョンUP促進情報に合わせたダイアログを表示する
        if (infoKill != null || infoUpdate != null || infoNotified != null) {
            if (infoKill != null) {
                // The check time is reset only before the kill and update dialogs, never for a
                // notice.
                VersionChecker.resetCheckTime();
                showKillDialog(list, infoKill);
            } else if (infoUpdate != null) {
                VersionChecker.resetCheckTime();
                showUpdateDialog(list, infoUpdate);
            } else {
                showNotifiedDialog(list, infoNotified);
            }
        }
    }

    /**
     * GooglePlay へアプリの現アプリの情報を表示する
     */
    protected void openGooglePlay() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, which is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            boolean handled = false;
            // Tries the store app's market scheme first and falls back to the store's web page,
            // checking each with canHandleIntent. If neither resolves, a toast asks the user to
            // enable the store.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            if (canHandleIntent(intent)) {
                // GooglePlay画面を表示する
                context.getApplicationContext().startActivity(intent);
                handled = true;
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                if (canHandleIntent(intent)) {
                    context.getApplicationContext().startActivity(intent);
                    handled = true;
                }
            }
            if (!handled) {
                Toast.makeText(context, "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException ex) {
            // Covers an activity that is gone between the query and startActivity; the user sees
            // the same toast.
            if (DebugFlags.isDebugEnabled()) {
                Log.w("r2core", "DefaultNotification showGooglePlay called.\nNo Activity found to handle Intent");
            }
            Toast.makeText(context, "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * お知らせ一覧を処理する
     * デフォルトでは何もしない
     * @param list 一覧
     */
    protected void handleInfoList(List<VersionChecker.NotificationInfo> list) {
    }

    private class GooglePlayClickListener implements DialogInterface.OnClickListener {
        /**
         * True for the update dialog, where OK opens the store and then ends the app; false for
         * the notice dialog, where the app keeps running.
         */
        private final boolean killAfter;

        GooglePlayClickListener(boolean killAfter) {
            this.killAfter = killAfter;
        }

        GooglePlayClickListener() {
            this(false);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            openGooglePlay();

            if (killAfter) {
                killApp();
            }
        }
    }

    private class KillAppClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The only button of the kill dialog.
            killApp();
        }
    }

    /*
     * 告知ダイアログのキャンセルボタンが押されたときに
     * 通知済みのバージョンを保存し、以降の告知を不要とする
     */
    private class NotifiedClickListener implements DialogInterface.OnClickListener {
        private final SharedPreferences prefs;
        private final String key;

        NotifiedClickListener(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notified", key);
            editor.commit();
        }
    }

    private static class NotifiedCancelListener implements DialogInterface.OnCancelListener {
        private final SharedPreferences prefs;
        private final String key;

        NotifiedCancelListener(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Same effect as NotifiedClickListener, but for a cancel by the back key instead of a
            // button press, so either way of dismissing a notice stores its version.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notified", key);
            editor.commit();
        }
    }
}
