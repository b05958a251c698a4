/*
 * Provides static helpers for Android dialogs, logout, permissions, shift colors, stored-value
 * encryption and small string and number conversions, all sharing class-level state instead of
 * instances. The error and maintenance dialogs are stored in currentDialog so that a second one is
 * not stacked, and their button and cancel paths call dismissDialogFromListener, which posts the
 * dismissal and clears that field. Status codes that end the session go from createErrorDialog to
 * showCalendarPermissionDialog. From there the flow goes either to showLogoutConfirmDialog or
 * straight to logoutWithoutDelete, and both logout paths wipe local data through clearAllData on a
 * background AsyncTask. While the logout confirmation is up, logoutDialog is non-null, and
 * showSystemMaintenanceDialog builds its dialog but does not show it.
 */
package jp.co.solnevan.shiftboard.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.BadTokenException;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ValidationPattern;
import jp.co.solnevan.shiftboard.activity.BaseFragmentActivity;
import jp.co.solnevan.shiftboard.activity.CommonActivity;
import jp.co.solnevan.shiftboard.activity.login.AccountRegistrationInstructActivity;
import jp.co.solnevan.shiftboard.activity.utils.SBWebViewActivity;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.analytics.AdobeAnalyticsGetParameterDto;
import jp.co.solnevan.shiftboard.dto.setting.AccountRegistrationInstructDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftEntry;
import jp.co.solnevan.shiftboard.dto.ws.BaseWebServiceResponse;
import jp.co.solnevan.shiftboard.dto.ws.ErrorMessageDto;
import jp.co.solnevan.shiftboard.dto.ws.NoticeSystemMaintenanceDto;
import jp.co.solnevan.shiftboard.dto.ws.common.ABTestItemDto;
import jp.co.solnevan.shiftboard.dto.ws.common.ABTestListDto;
import jp.co.solnevan.shiftboard.image.net.FragmentApiTask;
import jp.co.solnevan.shiftboard.repository.OneShotColorRepository;
import jp.co.solnevan.shiftboard.request.ApiRequests;
import jp.co.solnevan.shiftboard.settings.AppPreferences;
import jp.co.solnevan.shiftboard.store.SessionStore;

import app.abtest.AbtestManager;
import app.exception.AppException;
import app.util.CipherUtil;
import app.util.DialogUtil;
import app.util.Pair;
import app.util.Pairs;
import app.util.StringUtils;

/** ダイアログの表示ヘルパー */
public class DialogHelper {
    /**
     * The one error or maintenance dialog this class tracks; non-null means one was shown and not
     * yet dismissed, which isDialogShowing reports and showSystemMaintenanceDialog uses to return
     * early. Apart from failed shows, it is cleared only inside the runnables posted by
     * dismissDialogOnMainThread or dismissLoadingDialog.
     */
    private static AlertDialog currentDialog;

    /**
     * Non-null only while the delete-or-keep logout confirmation is showing; each of its buttons
     * and a failed show reset it to null.
     */
    private static AlertDialog logoutDialog;

    /**
     * Created lazily by ensureHandler and bound to the looper of the first thread that calls it.
     */
    private static Handler mainHandler;

    /**
     * Guards syncIfNeeded so that only one version-sync request is pending at a time; each
     * callback outcome resets it.
     */
    private static boolean requestInProgress;
    /**
     * Joins the head part and then the tail part; buildKey puts the prefix part in front, so the
     * full key order is prefix, head, tail.
     */
    private static String getKeyMiddle() {
        return getKeyHeadPart() + getKeyTailPart();
    }

    /**
     * カレンダーに登録したシフトデータを全て削除してログアウトを行う。
     * @param activity アクティビティ
     */
    public static void deleteDataAndLogout(final BaseFragmentActivity activity) {

        // Shows the activity's progress dialog on the UI thread before the background wipe starts;
        // this path has no matching dismissDialog call and ends by starting the top screen through
        // clearLocalData.
        refreshUiOnMainThread(activity);

        // カレンダーデータを削除する処理
        new AsyncTask<Object, Object, Object>(){
            // Runs off the UI thread: calendar events are removed first, and only then does
            // clearLocalData delete the local data and start the top screen.
            @Override
            protected Object doInBackground(Object... arg0) {
                // データ削除
                ShiftDataDao dao = new ShiftDataDao(activity);
                dao.removeCalendarEvents();
                clearLocalData(activity);
                return null;
            }
        }.execute();

    }

    /**
     * Package-level entry point for dialog listeners; the dismissal is posted rather than done
     * inline, so it runs after the current click or cancel callback returns.
     */
    static void dismissDialogFromListener() {
        dismissDialogOnMainThread();
    }

    /**
     * カレンダーに登録したシフトデータを全て残してログアウトを行う。
     * @param activity アクティビティ
     */
    public static void logoutWithoutDelete(final BaseFragmentActivity activity) {
        // 画面にあるカレンダーデータ以外を削除する処理
        new AsyncTask<Object, Object, Object>(){
            // Unlike deleteDataAndLogout, this leaves calendar events in place; it clears local
            // data and then posts activity.dismissDialog to the UI thread.
            @Override
            protected Object doInBackground(Object... arg0) {
                // データ削除
                clearLocalData(activity);
                runOnUiThreadRefresh(activity);

                return null;
            }
        }.execute();

    }

    /**
     * Wipes all local state and then starts the top screen on the account-error route; both logout
     * paths call this from an AsyncTask background thread.
     */
    private static void clearLocalData(FragmentActivity activity) {
        clearAllData(activity);
        ActivityUtil.startTopWithAccountError(activity);
    }

    /**
     * 使用数が最も少ないシフト色を返す。
     */
    public static String pickLeastUsedColor() {
        // Each entry is a color code string; parseInt throws NumberFormatException on a
        // non-numeric entry, and a code outside 1 to 8 indexes past the table.
        List<String> usedColors = ShiftRepositoryImpl.getInstance().getNames();
        // {色コード, 使用数}
        int[][] colorCounts = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}};
        Iterator<String> iterator = usedColors.iterator();
        while (iterator.hasNext()) {
            // Tallies uses per code: code n increments row n-1, so two entries of "3" leave row 2
            // as {3, 2}.
            colorCounts[Integer.parseInt(iterator.next()) - 1][1]++;
        }
        // The search starts from the green code and keeps a running minimum; ties keep the color
        // already chosen, so green wins when every count is equal.
        int color = Integer.parseInt(ShiftColor.SHIFT_COLOR_GREEN.getCode());
        int i = 0;
        // Compares rows 1 to 7 in turn against the count of the current pick. For example, if
        // green's row holds 2 and row 3 holds 0, the pick becomes code 4, and a later row replaces
        // it only with a count below 0, which cannot occur.
        while (i < 7) {
            int count = colorCounts[color - 1][1];
            i++;
            if (count > colorCounts[i][1]) {
                color = colorCounts[i][0];
            }
        }
        return String.valueOf(color);
    }

    /**
     * Throws ActivityNotFoundException when no installed app handles the VIEW intent for the
     * parsed URI.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The view is re-enabled after the given delay, which postDelayed reads as milliseconds; the
     * Handler is created on the calling thread, so that thread needs a Looper.
     */
    public static void disableViewTemporarily(final View v, final int us) {
        v.setEnabled(false);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, us);
    }

    /**
     * Resolves the display color int. One-shot shifts use the stored one-shot color and fall back
     * to green when it is empty or the not-set code; other shifts look up their group's color,
     * with green as the default.
     */
    public static int getShiftColor(Context context, ShiftData shiftData) {
        String shiftColor;
        if(ShiftType.ONESHOT.getCode().equals(shiftData.status)) {
            shiftColor = new OneShotColorRepository(context).getColor();
            if (TextUtils.isEmpty(shiftColor) || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(shiftColor)) {
                shiftColor = ShiftColor.SHIFT_COLOR_GREEN.getCode();
            }
        } else {
            shiftColor = ShiftRepositoryImpl.getInstance().getValue(shiftData.groupId, ShiftColor.SHIFT_COLOR_GREEN.getCode());
        }
        // Maps the color code to its resource; any code not listed falls through to green.
        if (ShiftColor.SHIFT_COLOR_GREEN.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_green);
        } else if (ShiftColor.SHIFT_COLOR_BLUE.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_blue);
        } else if (ShiftColor.SHIFT_COLOR_ORANGE.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_orange);
        } else if (ShiftColor.SHIFT_COLOR_PINK.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_pink);
        } else if (ShiftColor.SHIFT_COLOR_VIOLET.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_violet);
        } else if (ShiftColor.SHIFT_COLOR_BROWN.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_brown);
        } else if (ShiftColor.SHIFT_COLOR_LIGHT_GREEN.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_light_green);
        } else if (ShiftColor.SHIFT_COLOR_BLACK.getCode().equals(shiftColor)) {
            return ContextCompat.getColor(context, R.color.shift_color_black);
        } else {
            return ContextCompat.getColor(context, R.color.shift_color_green);
        }
    }

    /**
     * Returns the first row whose SFT_ID column equals sftId, or currentObj unchanged when the id
     * is blank or no row matches.
     */
    public static ShiftData findShiftById(final Context context, final String sftId,
                                          ShiftData currentObj) {
        ShiftData lstTmpSft = currentObj;

        if (StringUtils.isNotBlank(sftId)) {
            ShiftDataDao dao = new ShiftDataDao(context);
            List<ShiftData> shiftDatas = dao.findByColumn("SFT_ID", sftId);

            if (shiftDatas != null && shiftDatas.size() > 0) {
                lstTmpSft = shiftDatas.get(0);
            }
        }
        return lstTmpSft;
    }

    /**
     * Sync counts as enabled only when calendar write permission is granted and the
     * KEY_ENABLE_SYNIC preference is true; the permission check runs first.
     */
    public static boolean isCalendarSyncEnabled(Activity activity) {
        return hasPermission(activity, Manifest.permission.WRITE_CALENDAR) &&
                PreferenceHelper.getBooleanPreference(activity, "KEY_ENABLE_SYNIC");
    }

    /**
     * Connected means an active network whose state is CONNECTED; any exception, such as calling
     * through a null system service, is recorded to Crashlytics and reported as false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * The first call fixes which thread's looper runs every posted dismissal, so for those
     * dismissals to run on the UI thread, this must first be reached from the UI thread.
     */
    private static void ensureHandler() {
        if(null != mainHandler) {
            return;
        }
        mainHandler = new Handler();
    }

    /**
     * Dismissal and clearing both happen inside the posted runnable, so whatever dialog is in
     * currentDialog when the runnable runs is the one dismissed.
     */
    private static void dismissDialogOnMainThread() {
        ensureHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        });
    }

    /**
     * The activity's showDialog call is posted to the UI thread, whatever thread
     * deleteDataAndLogout is called on.
     */
    private static void refreshUiOnMainThread(final BaseFragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog();
            }
        });
    }

    /**
     * Same as the listener variant with no positive listener; the result may be an earlier dialog
     * when one is already tracked.
     */
    public static AlertDialog showSystemErrorDialog(FragmentActivity activity, int clearKeyCode) {
        return showSystemErrorDialogWithListener(activity, clearKeyCode, null);
    }

    /**
     * This dialog is not stored in currentDialog, so isDialogShowing and the shared dismiss
     * helpers do not see it.
     */
    public static void showResponseDialog(FragmentActivity activity, BaseWebServiceResponse response,
            DialogInterface.OnClickListener positiveListener, OnCancelListener cancelListener) {
        Builder builder = new Builder(activity);
        builder.setTitle(response.title);
        builder.setMessage(response.msg);
        builder.setPositiveButton(R.string.label_dialog_ok, positiveListener);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            // If the activity's window is gone, show throws BadTokenException and the dialog is
            // not shown.
            dialog.show();
        } catch (BadTokenException e) {
        }
    }

    public static AlertDialog showDefaultErrorDialog(FragmentActivity activity, BaseWebServiceResponse response){
        return showErrorDialogWithListener(activity, response, null);
    }

    public static AlertDialog showErrorDialogWithListener(FragmentActivity activity,
            BaseWebServiceResponse response,
            DialogInterface.OnClickListener l) {
        return createErrorDialog(activity, response, l, null);
    }

    /**
     * Builds, tracks and shows an error dialog chosen by response.statusCd; a null statusCd makes
     * the string switch throw NullPointerException. The wrapped listeners call the caller's
     * listener first and then post the dismissal that clears currentDialog.
     */
    public static AlertDialog createErrorDialog(final FragmentActivity activity,
            final BaseWebServiceResponse response,
            final DialogInterface.OnClickListener positiveListener,
            final OnCancelListener cancelListener) {
        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                dismissDialogFromListener();
            }
        };

        OnCancelListener cancelHandler = new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                dismissDialogFromListener();
            }
        };

        String statusCd = response.statusCd;

        // Codes 021 to 024 and 202 end the session: all local data is wiped before the permission
        // dialog appears, and that dialog's OK button continues to the logout flow. For these
        // codes the activity must be a BaseFragmentActivity, or the cast throws.
        switch(statusCd) {
            case "023":
            case "024":
            case "021":
            case "022":
            case "202":
                clearAllData(activity);
                currentDialog = showCalendarPermissionDialog((BaseFragmentActivity) activity, response.title, response.msg);
                break;
            // Code 101 shows the per-field messages with a blank line between them, in a dialog
            // that cannot be cancelled; errors "A" and "B" give A, an empty line, then B. With no
            // errors it falls back to response.msg.
            case "101":
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(response.title);

                List<ErrorMessageDto> errors = response.errors;
                if (errors != null && !errors.isEmpty()) {
                    StringBuilder msgBuilder = new StringBuilder();
                    for(ErrorMessageDto errDto : response.errors){
                        if(msgBuilder.length() > 0){
                            msgBuilder.append("\n").append("\n");
                        }
                        msgBuilder.append(errDto.msg);
                    }
                    dialogBuilder.setMessage(msgBuilder.toString());
                } else {
                    dialogBuilder.setMessage(response.msg);
                }

                dialogBuilder.setPositiveButton(R.string.label_dialog_ok, handler);
                dialogBuilder.setOnCancelListener(cancelHandler);
                currentDialog = dialogBuilder.create();
                currentDialog.setCanceledOnTouchOutside(false);
                currentDialog.setCancelable(false);
                // A failed show clears currentDialog so that a later error can still be shown.
                try {
                    currentDialog.show();
                } catch (BadTokenException e) {
                    currentDialog = null;
                }
                break;
            // Any other code shows title and msg with the wrapped listeners; unlike case 101,
            // cancelling with the back key stays possible here.
            default:

                Builder builder = new Builder(activity);
                builder.setTitle(response.title);
                builder.setMessage(response.msg);
                builder.setPositiveButton(R.string.label_dialog_ok, handler);
                builder.setOnCancelListener(cancelHandler);
                currentDialog = builder.create();
                currentDialog.setCanceledOnTouchOutside(false);
                try {
                    currentDialog.show();
                } catch (BadTokenException e) {
                    currentDialog = null;
                }
                break;
        }
        // Null when the show failed, otherwise the tracked dialog.
        return  currentDialog;
    }

    /**
     * Not cancellable; the only way out is OK, which finishes the activity.
     */
    public static AlertDialog showInvalidDateDialog(final Activity activity) {
        Builder builder = new Builder(activity);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setMessage(R.string.msg_invalid_date);
        builder.setTitle(R.string.msg_invalid_date_title);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
        }
        return dialog;
    }

    /**
     * True when the current time lies between the two boundary days, inclusive. Calendar.set
     * changes only the year, month and day and keeps the current time of day, and months are
     * zero-based, so 0 and 11 are the first and last month.
     */
    public static boolean isDateInValidRange(){
        Calendar calendarInstance = Calendar.getInstance(Locale.JAPAN);
        Date nowDateInstance = calendarInstance.getTime();
        // 有効期間: 2012/1/1〜2033/12/31
        calendarInstance.set(2011 + 1, 0, 1);
        Date dateFrom = calendarInstance.getTime();
        calendarInstance.set(2032 + 1, 11, 31);
        Date dateTo = calendarInstance.getTime();

        return !(nowDateInstance.before(dateFrom) || nowDateInstance.after(dateTo));
    }

    /**
     * The OK button re-checks the date; if it is still out of range, the activity's error dialog
     * is shown, otherwise the dialog just closes.
     */
    public static AlertDialog showInvalidDateOnResumeDialog(final CommonActivity activity) {
        Builder builder = new Builder(activity);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isDateInValidRange()) {
                    activity.showErrorDialog(true);
                    return;
                }
            }
        });
        builder.setMessage(R.string.msg_invalid_date_onresume);
        builder.setTitle(R.string.msg_invalid_date_title);


        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
        }
        return dialog;
    }

    /**
     * Passes no key or cancel listener, so the network-error branch forwards back-key events to no
     * one but still dismisses.
     */
    public static AlertDialog showSystemErrorDialogWithListener(FragmentActivity activity,
            int clearKeyCode,
            DialogInterface.OnClickListener l) {
        return showSystemMaintenanceDialog(activity, clearKeyCode, l, null, null);
    }

    /**
     * Returns the dialog already tracked, if there is one, so repeated errors never stack. A
     * maintenance notice from DialogHelper2, when present, replaces the generic network-error
     * text.
     */
    public static AlertDialog showSystemMaintenanceDialog(FragmentActivity activity,
            int clearKeyCode,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnKeyListener keyListener,
            final OnCancelListener cancelListener) {
        if (currentDialog != null) {
            return currentDialog;
        }

        NoticeSystemMaintenanceDto currentMaintenanceNotice = DialogHelper2.getCurrentMaintenanceNotice(activity);
        Builder builder = new Builder(activity);

        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                dismissDialogFromListener();
            }
        };

        if(currentMaintenanceNotice != null) {
            builder.setTitle(currentMaintenanceNotice.title);
            builder.setMessage(currentMaintenanceNotice.content);
            builder.setPositiveButton(R.string.label_dialog_ok, handler);
        } else {
            builder.setTitle(R.string.msg_error_network_title);
            builder.setMessage(R.string.msg_error);
            builder.setPositiveButton(R.string.label_dialog_ok, handler);

            // The back key posts the dismissal after the caller's key listener runs; returning
            // false lets the dialog's normal key handling, including cancel, continue.
            builder.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int which, KeyEvent event) {
                    if (keyListener != null) {
                        keyListener.onKey(dialog, which, event);
                    }
                    if (which == KeyEvent.KEYCODE_BACK) {
                        dismissDialogFromListener();
                    }
                    return false;
                }
            });
        }
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                dismissDialogFromListener();
            }
        });

        // While the logout confirmation is up, the new dialog is built but not shown and
        // currentDialog is reset, yet the unshown dialog is still returned.
        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(false);
        AlertDialog dialog = currentDialog;
        try {
            if(logoutDialog == null) {
                currentDialog.show();
            } else {
                currentDialog = null;
            }
        } catch (BadTokenException e) {
            currentDialog = null;
        }
		return dialog;
    }

    /**
     * The callback receives the button's resource id passed in here, not DialogInterface's which
     * value, together with data.
     */
    public static void showTwoButtonDialog(FragmentActivity activity,
            String title,
            String message,
            final DialogHelper2.DialogButtonListener callback,
            final int positiveButton,
            final int negativeButton,
            final Object data) {
        Builder dialogBuilder = new Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveButton, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onButtonClick(dialog, positiveButton, data);
                }
            }
        });

        final OnClickListener negativeListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onButtonClick(dialog, negativeButton, data);
                }
            }
        };
        // A non-positive negativeButton leaves out the button, but cancelling with the back key
        // still reports negativeButton to the callback.
        if (negativeButton > 0) {
            dialogBuilder.setNegativeButton(negativeButton, negativeListener);
        }
        dialogBuilder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
        }
    }

    /**
     * The fixed OK button reports the caller's button id and data; show failures are recorded to
     * Crashlytics.
     */
    public static void showOneButtonDialog(FragmentActivity activity,
            String title,
            String message,
            final DialogHelper2.DialogButtonListener callback,
            final int button,
            final Object data) {
        Builder dialogBuilder = new Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.dialog_button_ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onButtonClick(dialog, button, data);
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Not cancellable. OK posts the dismissal and then asks whether to delete calendar data when
     * read permission is granted; otherwise it logs out and keeps calendar events. If the show
     * fails, the logout without deletion starts at once, so the session still ends.
     */
    private static AlertDialog showCalendarPermissionDialog(final BaseFragmentActivity activity,
            String title,
            String message) {
        Builder builder = new Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_dialog_ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    dismissDialogFromListener();
                    if(hasPermission(activity, Manifest.permission.READ_CALENDAR)) {
                        showLogoutConfirmDialog(activity);
                    } else {
                        logoutWithoutDelete(activity);
                    }
            }
        });

        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(false);
        try {
            currentDialog.show();
        } catch (BadTokenException e) {
            currentDialog = null;
            FirebaseCrashlytics.getInstance().recordException(e);
            logoutWithoutDelete(activity);
        }
		return currentDialog;
    }

    /**
     * Held in logoutDialog while visible. OK deletes calendar data and logs out, and Cancel logs
     * out keeping calendar events; both clear logoutDialog after starting their AsyncTask.
     */
    private static void showLogoutConfirmDialog(final BaseFragmentActivity activity) {
        Builder builder = new Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_logout_delete_data_title));
        builder.setMessage(activity.getString(R.string.dialog_logout_delete_data_message));
        builder.setPositiveButton(R.string.label_dialog_ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDataAndLogout(activity);
                logoutDialog = null;
            }
        });
        builder.setNegativeButton(R.string.label_dialog_cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutWithoutDelete(activity);
                logoutDialog = null;
            }
        });

        logoutDialog = builder.create();
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);
        try {
            logoutDialog.show();
        } catch (BadTokenException e) {
            logoutDialog = null;
            logoutWithoutDelete(activity);
        }
    }

    /**
     * Posts the activity's dismissDialog to the UI thread, since logoutWithoutDelete calls this
     * from a background thread.
     */
    private static void runOnUiThreadRefresh(final BaseFragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissDialog();
            }
        });
    }

    /**
     * Supplies only the message resource id and listener to DialogUtil.createAlertDialog, with
     * zero in the other two id slots.
     */
    static Builder createSimpleDialogBuilder(Context activity,
            int messageId,
            OnClickListener l) {
        return DialogUtil.createAlertDialog(activity, 0, 0, messageId, l);
    }

    /**
     * The message and title strings are set after DialogUtil builds the base with zero ids, so
     * they come only from the caller.
     */
    static Builder createMessageDialogBuilder(Context activity, String title, String msg,
            OnClickListener l) {
        Builder builder = DialogUtil.createAlertDialog(activity, 0, 0, 0, l);
        builder.setMessage(msg);
        builder.setTitle(title);
        return builder;
    }

    /**
     * Shown without being tracked in currentDialog; a BadTokenException leaves it unshown.
     */
    public static void showNetworkErrorDialog(Activity activity) {
        AlertDialog dialog = createNetworkErrorDialogBuilder(activity, null).create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
        }
    }

    /**
     * Starts from the generic network-error title and message, then passes the builder to
     * DialogHelper2.applyMaintenanceNotice and returns what that call gives back.
     */
    public static Builder createNetworkErrorDialogBuilder(Context activity,
            OnClickListener l) {

        Builder builder = DialogUtil.createAlertDialog(activity, 0, R.string.msg_error_network_title,
                R.string.msg_error, l);

        return DialogHelper2.applyMaintenanceNotice(activity, builder);
    }

    /**
     * The key goes in the sb_webview_intent_key extra; a null requestCode starts the activity
     * without expecting a result.
     */
    public static void startWebViewActivity(Activity activity, int key, Integer requestCode) {
        Intent intent = new Intent(activity, SBWebViewActivity.class);
        intent.putExtra("sb_webview_intent_key", key);
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * An empty instruct DTO is always put first, so the extra exists; a non-null DTO then
     * overwrites it under the same key. The no-login flag stores its own key as its value, and the
     * result comes back under request code 1010.
     */
    public static void startAccountRegistrationInstruct(FragmentActivity activity,
                                                        AdobeAnalyticsGetParameterDto adobeAnalyticsGetParameterDto,
                                                        AccountRegistrationInstructDto accountRegistrationInstructDto, boolean isNoLogin) {

        Intent intent = new Intent(activity, AccountRegistrationInstructActivity.class);

        AccountRegistrationInstructDto emptyInstructDto = new AccountRegistrationInstructDto();
        intent.putExtra(AccountRegistrationInstructDto.class.getCanonicalName(), emptyInstructDto);

        if (adobeAnalyticsGetParameterDto != null) {
            intent.putExtra(AdobeAnalyticsGetParameterDto.class.getCanonicalName(), adobeAnalyticsGetParameterDto);
        }
        if (accountRegistrationInstructDto != null) {
            intent.putExtra(AccountRegistrationInstructDto.class.getCanonicalName(), accountRegistrationInstructDto);
        }
        if (isNoLogin) {
            intent.putExtra("shiftboard.KEY_EDIT_NO_LOGIN", "shiftboard.KEY_EDIT_NO_LOGIN");
        }

        activity.startActivityForResult(intent, 1010);
    }

    /**
     * Returns null for a null activity or when the A/B test case for this test is not the expected
     * one; otherwise it builds, shows and returns the prompt.
     */
    public static AlertDialog showReviewDialog(final FragmentActivity activity) {
        if (activity == null) {
            return null;
        }

        if (!"20160125_show".equals(AbtestManager.getTestcaseName(activity, "20160125_show_review"))) {
            return null;
        }

        final AlertDialog dialog = new Builder(activity).create();

        dialog.setTitle(activity.getApplicationContext().getString(R.string.lbl_dialog_review_title));

        dialog.setMessage(activity.getString(R.string.lbl_dialog_review_message));

        // The later button only logs the tap and dismisses; the cancel and review buttons both set
        // KEY_IS_NEED_REVIEW_APP.
        dialog.setButton(Dialog.BUTTON_NEUTRAL, activity.getString(R.string.lbl_later), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.reviewLaterTouch);
                dialog.dismiss();
            }
        });
        final android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.putBooleanPreference(activity.getApplicationContext(), "KEY_IS_NEED_REVIEW_APP", true);
                AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.reviewCancelTouch);
                dialog.dismiss();
            }
        };
        // The positive slot carries the cancel label and listener, and a back-key cancel is routed
        // to the same listener, so it also sets the preference.
        dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.lbl_cancel), cancelListener);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        // The negative slot carries the review label, parsed as HTML, and opens this package's
        // store page through a market URI.
        dialog.setButton(Dialog.BUTTON_NEGATIVE, Html.fromHtml(activity.getString(R.string.lbl_review)), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.putBooleanPreference(activity.getApplicationContext(), "KEY_IS_NEED_REVIEW_APP", true);
                AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.reviewDoTouch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName()));
                activity.startActivity(intent);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (BadTokenException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // レビューダイアログ表示
        AnalyticsTracker.trackScreen("sb_sft_027 \u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u753b\u9762");
        // Screen and event tracking run after the show attempt, even when show threw.
        AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.firstOldReviewTouch);
        return dialog;
    }

    /**
     * Removes one leading PREF, LINK or DAY_OFF tag, reversing getShiftTypePrefix; "LINK123"
     * becomes "123", and "PREFLINK1" becomes "LINK1" because only the first match is replaced.
     */
    public static String stripPrefix(String shiftType) {
        if(shiftType == null) {
            return null;
        }
        Pattern replacePtn = Pattern.compile("^PREF|^LINK|^DAY_OFF");
        Matcher match = replacePtn.matcher(shiftType);
        shiftType = match.replaceFirst("");

        return shiftType;
    }

    /**
     * Appends each message followed by a newline and then drops the trailing one, so messages a
     * and b give a, a newline, then b; null or empty input gives an empty string.
     */
    public static String joinErrorMessages(List<ErrorMessageDto> errors) {
        StringBuilder sb = new StringBuilder(128);
        if(errors == null) {
            return "";
        }
        for (int i = 0, size = errors.size(); i < size; i++) {
            sb.append(errors.get(i).msg);
            sb.append('\n');
        }
        if(sb.length() != 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

	/**
	 * Logged in means the decoded access token and the user id are both non-blank; a token that
	 * fails to decode yields null and counts as logged out.
	 */
	public static boolean isLoggedIn(Context context) {
        String accessToken = DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(
                context, "SFT_ACCESS_TOKEN"));
        String userId = PreferenceHelper.getStringPreference(context,
				"SFT_USER_ID");
		return StringUtils.isNotBlank(accessToken) && StringUtils.isNotBlank(userId);
	}

    /**
     * Inclusive range check: 1999 is in and 2000 is not.
     */
    public static boolean isStatus1000Range(int statusCd) {
        return 1000 <= statusCd && statusCd <= 1999;
    }

    public static boolean isStatus3000Range(int statusCd) {
        return 3000 <= statusCd && statusCd <= 3999;
    }
    public static boolean isStatus4000Range(int statusCd) {
        return 4000 <= statusCd && statusCd <= 4999;
    }
    /**
     * Besides 2000 to 2999, the single code 48 also counts as part of this group.
     */
    public static boolean isStatus2000Range(int statusCd) {
        return (2000 <= statusCd && statusCd <= 2999) || statusCd == 48;
    }

    /**
     * Only the exact codes 5000 and 5001 match, not the whole range.
     */
    static boolean isStatus5000Range(int statusCd) {
        return 5000 == statusCd || 5001 == statusCd;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns 100 when pw fails the general pattern, 101 when it passes but is all letters or all
     * digits, and 0 otherwise. The general check comes first, so a failing pw is reported as 100
     * even if it is all digits.
     */
    static int checkPasswordStrength(String pw) {
        // パスワードパターン
        String passwordPtnStr = ValidationPattern.PASSWORD.getPattern();
        // パスワードが英字パターン
        String passwordAlphaOnlyPtnStr = ValidationPattern.PASSWORD_ONLY_ALPHABET.getPattern();
        // パスワードが数字パターン
        String passwordNumOnlyPtnStr = ValidationPattern.PASSWORD_ONLY_NUMBER.getPattern();

        Pattern passwordPtn = Pattern.compile(passwordPtnStr);
        Matcher passwordMatcher = passwordPtn.matcher(pw);

        if (!passwordMatcher.matches()) {
            return 100;

        } else {
            // 英字パターンチェック
            Pattern passwordAlphaOnlyPtn = Pattern.compile(passwordAlphaOnlyPtnStr);
            Matcher passwordAlphaOnlyMatcher = passwordAlphaOnlyPtn.matcher(pw);
            if (passwordAlphaOnlyMatcher.matches()) {
                return 101;
            }
            // 数字パターンチェック
            Pattern passwordNumOnlyPtn = Pattern.compile(passwordNumOnlyPtnStr);
            Matcher passwordNumOnlyMatcher = passwordNumOnlyPtn.matcher(pw);
            if (passwordNumOnlyMatcher.matches()) {
                return 101;
            }
        }
        return 0;
    }

    /**
     * Both buttons are always added; the cancel-to-negative routing is attached only when
     * negativeListener is non-null.
     */
    public static AlertDialog.Builder createConfirmDialogBuilder(Context context, int title,
            int message, DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnClickListener negativeListener) {
        Builder builder = DialogHelper2.createBaseDialogBuilder(context, title, message, null, null);
        builder.setNegativeButton(R.string.label_dialog_cancel, negativeListener);
        builder.setPositiveButton(R.string.label_dialog_ok, positiveListener);
        if (negativeListener != null) {
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        return builder;
    }

    /**
     * Reflects only dialogs tracked in currentDialog; loading, two-button and response dialogs do
     * not count, and the field is cleared only after the posted dismissal runs.
     */
    public static boolean isDialogShowing() {
        return currentDialog != null;
    }

    /**
     * Posts a dismissal of the tracked dialog first, then returns an unshown dialog with the
     * loading layout for the caller to show. With no cancel listener given, cancelling finishes
     * the activity.
     */
    @SuppressLint("InflateParams")
    public static AlertDialog createLoadingDialog(final Activity activity, OnCancelListener cancelListener, boolean isCancelable) {
        DialogHelper.dismissLoadingDialog();

        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Builder builder = new Builder(activity);
        View ll = inflater.inflate(R.layout.dialog_loading_view, null);
        builder.setView(ll);
        builder.setCancelable(isCancelable);
        if (cancelListener == null) {
            builder.setOnCancelListener(
                    new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
        } else {
            builder.setOnCancelListener(cancelListener);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Never cancellable by the user, so the cancel listener set here fires only if the dialog is
     * cancelled in code. Returns the dialog unshown.
     */
    @SuppressLint("InflateParams")
    public static AlertDialog createSynchronizeDialog(final Activity activity, final OnCancelListener cancelListener) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Builder builder = new Builder(activity);
        View ll = inflater.inflate(R.layout.dialog_synchronize_view, null);
        builder.setView(ll);
        builder.setCancelable(false);
        if (cancelListener == null) {
            builder.setOnCancelListener(
                    new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
        } else {
            builder.setOnCancelListener(cancelListener);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Same posted dismissal as dismissDialogOnMainThread; it acts on currentDialog, not on a
     * separately held loading dialog.
     */
    public static void dismissLoadingDialog() {
        ensureHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        });
    }

    /**
     * Requests the permission only when it is not yet granted; true means a request was issued and
     * its result will arrive in the activity's onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermission(Activity activity,
                                            final String manifestPermission, final int requestCode) {
        if (activity.checkSelfPermission(manifestPermission)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{manifestPermission}, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Needs API level 23, where Activity.checkSelfPermission exists.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Activity activity, final String manifestPermission) {
        return activity.checkSelfPermission(manifestPermission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects only the permissions not yet granted and requests them in one batch; false means
     * all were already granted, including when none were passed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissions(Activity activity,final int requestCode, final String... permissions) {

        List<String> requireApplyPermissions = new ArrayList<String>();
        for(String permission : permissions) {
            if(activity.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requireApplyPermissions.add(permission);
            }
        }

        if(requireApplyPermissions.isEmpty()) {
            return false;
        } else {
            activity.requestPermissions(
                    requireApplyPermissions.toArray(new String[requireApplyPermissions.size()]),
                    requestCode);
            return true;
        }
    }

    /**
     * True only for a non-empty array with no PERMISSION_DENIED entry; an empty array counts as
     * not granted.
     */
    public static boolean allGranted(int[] results) {
        if (results.length > 0) {
            boolean granted = true;
            for (int result : results) {
                switch (result) {
                    case PackageManager.PERMISSION_DENIED:
                        granted = false;
                    default:
                        break;
                }
            }
            return granted;
        }
        return false;

    }

    /**
     * Returns null for a blank value or when the cipher fails. The key and value bytes use the
     * platform default charset, and the transformation names no mode or padding, so the provider's
     * defaults apply.
     */
    public static byte[] encryptBlowfish(final String value) {

        final String key = getKey();
        SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "Blowfish");
        Cipher cipher;
        byte[] encrypted = null;
        if (!StringUtils.isBlank(value)) {

            try {
                cipher = Cipher.getInstance("Blowfish");
                cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
                encrypted = cipher.doFinal(value.getBytes());
            } catch (NoSuchAlgorithmException
                    | IllegalBlockSizeException
                    | BadPaddingException
                    | InvalidKeyException
                    | NoSuchPaddingException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return encrypted;
    }

    private static String getKey() {
        return buildKey();
    }

    // キーの先頭
    private static String getKeyPrefixPart() {
        return "PREFIX_PLACEHOLDER";
    }
    // キーの最後
    private static String getKeyTailPart() {
        return "TAIL_PLACEHOLDER";
    }
    // キーの中枢
    private static String getKeyHeadPart() {
        return "HEAD_PLACEHOLDER";
    }

    private static String buildKey() {
        return getKeyPrefixPart() + getKeyMiddle();
    }
    /**
     * Writes two lowercase hex digits per byte, high nibble first: 10 becomes "0a" through the
     * zero pad, and -1 becomes "ff" after masking with 0xff. Null input gives null.
     */
    public static String toHexString(byte[] buf) {
        if (buf == null) {
            return null;
        }

        StringBuilder hexString = new StringBuilder("");

        for (byte v : buf) {
            int uint = 0;
            uint = 0xff & v;
            if (uint < 16) {
                hexString.append("0");
                hexString.append(Integer.toHexString(uint));
            } else {
                hexString.append(Integer.toHexString(uint));
            }
        }

        return hexString.toString();
    }

    /**
     * Returns the CipherUtil ciphertext, or null for null input or a failed encryption, which is
     * recorded to Crashlytics.
     */
    public static String encodeStoredValue(String value) {
        if (value == null) {
            return null;
        }

        try {
            return app.util.CipherUtil.encryptString(value);
        } catch (AppException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    /**
     * Inverse of encodeStoredValue; null input or a decryption failure yields null, which
     * isLoggedIn treats as an absent token.
     */
    public static String decodeStoredValue(String value) {
        if (value != null) {
            try {
                return CipherUtil.decryptString(value);
            } catch (AppException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

    public static String getSftDomain(Context context) {
        return context.getString(R.string.defines_sft_domain);
    }

    /**
     * Tags the shift id by status: hope-before and hope-after statuses both get PREF, linked
     * statuses get LINK, confirmed day off gets DAY_OFF, and any other status gets no tag.
     * stripPrefix and toLinkFlag read these tags back.
     */
    public static String getShiftTypePrefix(ShiftData shiftData) {
        String prefix = "";
        if (ShiftType.HOPE_BEFORE_TIME.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(shiftData.status)
                    ) {
            prefix = "PREF";
        } else if (ShiftType.HOPE_AFTER_TIME.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(shiftData.status)
                    || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(shiftData.status)
                ) {
            prefix = "PREF";
        } else if (ShiftType.CONFIRMED.getCode().equals(shiftData.status)
                    || ShiftType.STAFF_CHANGE.getCode().equals(shiftData.status)
                    || ShiftType.ABSENCE.getCode().equals(shiftData.status)
                    || ShiftType.TIME_CHANGE.getCode().equals(shiftData.status)
                    || ShiftType.TIME_CHANGE_REQUEST.getCode().equals(shiftData.status)
                    || ShiftType.UNLINK.getCode().equals(shiftData.status)
                    || ShiftType.WORK_REQUEST.getCode().equals(shiftData.status)
                ) {
            prefix = "LINK";
        } else if (ShiftType.CONFIRMED_DAY_OFF.getCode().equals(shiftData.status)){
            prefix = "DAY_OFF";
        }
        return  prefix + shiftData.shiftId;
    }

    /**
     * "LINK42" gives "1"; null, empty or any other tag gives "0".
     */
    public static String toLinkFlag(String shiftType) {
        return (!TextUtils.isEmpty(shiftType) && shiftType.startsWith("LINK")) ? "1" : "0";
    }

    /**
     * Sends only when the network is ready and the stored version differs from the current one,
     * and stores the new version only on success, so a failed call is tried again on a later
     * invocation.
     */
    public static void syncIfNeeded(final FragmentActivity activity) {
        // SFTのバージョンが上がったときにサーバーに通知を送る。
        if (requestInProgress) {
            // すでに発行済み
            return;
        }

        final AppPreferences appPreferences = new AppPreferences(activity);

        final String version = AppUtils.getAppVersion();
        if (AppUtils.isNetworkReady(activity) && !version.equals(appPreferences.appVersion)) {

            // The request carries no query parameters.
            final List<Pair<String, String>> queryParamsList = Pairs.<String, String> newBuilder().build();

            // Set before the call so that a second invocation while the first is pending returns
            // early; every callback clears it.
            requestInProgress = true;

            ApiRequests.syncNewVersion(activity, queryParamsList, new FragmentApiTask.ResultListener<BaseWebServiceResponse>() {
                @Override
                public void onCancelled() {
                    requestInProgress = false;
                }

                @Override
                public void onError(int resultCode, BaseWebServiceResponse dto) {
                    requestInProgress = false;
                }

                @Override
                public void onSuccess(BaseWebServiceResponse dto) {
                    final AppPreferences appPreferences = new AppPreferences(activity);
                    appPreferences.appVersion = version;
                    appPreferences.saveAll();
                    requestInProgress = false;
                }
            });
        }
    }

    /**
     * Copies each msg in order; a null list throws NullPointerException.
     */
    public static List<String> extractMessages(final List<ErrorMessageDto> messages) {

        final List<String> result = new ArrayList<>();
        for (ErrorMessageDto m : messages) {
            result.add(m.msg);
        }
        return result;
    }

    /**
     * Builds a per-day color string keyed by the entry calendar's millisecond time, with three
     * comma-separated slots: start, middle and end. The value 99 marks request entries, 98 hope
     * entries, 97 confirmed days off and 0 an empty slot; any other value is a shift color code.
     */
    public static LongSparseArray<String> buildShiftColorMap(final Context context, final List<ShiftEntry> shifts) {

        // シフトの背景色設定処理
        LongSparseArray<String> durationsColors = new LongSparseArray<>();

        for (ShiftEntry entry : shifts) {
            String shiftColor;
            if(ShiftType.ONESHOT.getCode().equals(entry.shiftData.status )) {
                shiftColor = new OneShotColorRepository(context).getColor();
                if (TextUtils.isEmpty(shiftColor) || ShiftColor.SHIFT_COLOR_NOT_SET.getCode().equals(shiftColor)) {
                    shiftColor = ShiftColor.SHIFT_COLOR_GREEN.getCode();
                }
            } else {
                shiftColor = ShiftRepositoryImpl.getInstance().getValue(entry.shiftData.groupId, ShiftColor.SHIFT_COLOR_GREEN.getCode());
            }
            long timeInMillis = entry.calendar.getTimeInMillis();
            // Only entries whose sendFlag is not 99 and whose sendStatus is 0 are drawn; the
            // others leave the map untouched.
            if (!"99".equals(entry.shiftData.sendFlag) && "0".equals(entry.shiftData.sendStatus)) {
                // 日ごとに3つの色コードを「,」区切りで保持する
                if (durationsColors.indexOfKey(timeInMillis) < 0) {
                    if (entry.shiftData.isRequestType()) {
                        durationsColors.put(timeInMillis, "0,99,0");
                    } else if (entry.shiftData.isHopeType()) {
                        durationsColors.put(timeInMillis, "0,98,0");
                    } else if (entry.shiftData.status.equals(ShiftType.CONFIRMED_DAY_OFF.getCode())) {
                        durationsColors.put(timeInMillis, "0,97,0");
                    } else {
                        durationsColors.put(timeInMillis, "0," + shiftColor + ",0");
                    }
                } else {
                    String str = durationsColors.get(timeInMillis);
                    String newStr = str;
                    String[] sArray = str.split(",");
                    int s = Integer.parseInt(sArray[0]);
                    int m = Integer.parseInt(sArray[1]);
                    int e = Integer.parseInt(sArray[2]);

                    // With the start slot empty, the new entry and the old middle value spread to
                    // the start and end slots. Continuing the example, a hope entry turns "0,3,0"
                    // into "3,0,98".
                    if (s == 0) {
                        if (entry.shiftData.isRequestType()) {
                            newStr = 99 + "," + 0 + "," + m;
                        } else if (entry.shiftData.isHopeType()) {
                            newStr = m + "," + 0 + "," + 98;
                        } else if (entry.shiftData.status.equals(ShiftType.CONFIRMED_DAY_OFF.getCode())) {
                            if (m == 98) {
                                newStr = 97 + "," + 0 + "," + m;
                            } else {
                                newStr = m + "," + 0 + "," + 97;
                            }
                        } else {
                            if (m == 98 || m == 97) {
                                newStr = shiftColor + "," + 0 + "," + m;
                            } else {
                                newStr = m + "," + 0 + "," + shiftColor;
                            }
                        }
                    } else if (m == 0) {
                        if (entry.shiftData.isRequestType()) {
                            newStr = 99 + "," + s + "," + e;
                        } else if (entry.shiftData.isHopeType()) {
                            newStr = s + "," + e + "," + 98;
                        } else if (entry.shiftData.status.equals(ShiftType.CONFIRMED_DAY_OFF.getCode())) {
                            if (s == 97 || s == 98) {
                                newStr = 97 + "," + s + "," + e;
                            } else if (e == 97 || e == 98) {
                                newStr = s + "," + 97 + "," + e;
                            } else {
                                newStr = s + "," + e + "," + 97;
                            }
                        } else {
                            if (e == 97 || e == 98) {
                                if (s == 97 || s == 98) {
                                    newStr = shiftColor + "," + s + "," + e;
                                } else {
                                    newStr = s + "," + shiftColor + "," + e;
                                }
                            } else {
                                newStr = s + "," + e + "," + shiftColor;
                            }
                        }
                    } else { // どれも0でない場合の計算
                        if (entry.shiftData.isRequestType()) {
                            newStr = 99 + "," + s + "," + m;
                        } else if (entry.shiftData.status.equals(ShiftType.CONFIRMED_DAY_OFF.getCode())) {
                            if (s == 97 || s == 98) {
                                newStr = 97 + "," + s + "," + m;
                            } else if (m == 97 || m == 98) {
                                newStr = s + "," + 97 + "," + m;
                            } else if (e == 98) {
                                newStr = s + "," + m + "," + 97;
                            }
                        } else if (!entry.shiftData.isHopeType()) {
                            if (s == 97 || s == 98) {
                                newStr = shiftColor + "," + s + "," + m;
                            } else if (m == 97 || m == 98) {
                                newStr = s + "," + shiftColor + "," + m;
                            } else if (e == 97 || e == 98) {
                                newStr = s + "," + m + "," + shiftColor;
                            }
                        }
                    }
                    // Writes the updated slots back under the same day key.
                    durationsColors.remove(timeInMillis);
                    durationsColors.put(timeInMillis, newStr);
                }
            }
        }
        return durationsColors;
    }

    /**
     * ABテスト取得
     */
    public static void fetchAbTestList(final FragmentActivity activity) {
        // The A/B test list is requested only when the network is ready.
        if( AppUtils.isNetworkReady(activity)) {
            ApiRequests.fetchAbTestList(activity, Pairs.<String, String> newBuilder().build(), new FragmentApiTask.ResultListener<ABTestListDto>() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onError(int resultCode, ABTestListDto dto) {

                }

                @Override
                public void onSuccess(ABTestListDto dto) {

                    List<ABTestItemDto> testItems = dto.validAbParames;
                    if(testItems == null) {
                        return;
                    }
                    for(ABTestItemDto test : testItems) {
                    }
                }
            });
        }
    }

    /**
     * Builds a numeric key from prefix, then code left-padded with zeros to two characters, then
     * id padded to ten digits; prefix "1", code "5" and id 42 give 1050000000042. Longer parts are
     * not cut. A negative id or a result past the long range throws NumberFormatException.
     */
    public static long buildCompositeKey(String prefix, String code, long id) {
        return Long.parseLong(prefix + String.format("%2s", code).replace(" ", "0")
                + String.format("%10s", String.valueOf(id)).replace(" ", "0"));
    }

    /**
     * ローカルに保持しているデータを全て削除する。
     */
    public static void clearAllData(Context context) {
        // Clears in this order: preferences, local shift rows, caches, the shift repository
        // values, then the session store's data, cache and state. The logout flows run this off
        // the UI thread, while createErrorDialog runs it on its calling thread.
        PreferenceHelper.clearAll(context);
        new ShiftDataDao(context).deleteAll();
        CacheCleaner.clear(context);
        ShiftRepositoryImpl.getInstance().clearValues();
        SessionStore sessionStore = SessionStore.getInstance();
        sessionStore.clear();
        sessionStore.clearCache();
        sessionStore.clearState();
    }
}
