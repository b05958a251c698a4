/*
 * Builds and shows the app's AlertDialogs through layers of static helpers. Overloads that take
 * resource IDs turn a title or message ID into a string, with 0 meaning none, and pass it to text
 * overloads. Those overloads start from createBaseDialogBuilder or createSimpleDialogBuilder,
 * replace the buttons, create the dialog and show it. Callbacks come in two styles: the platform
 * OnClickListener, which is sometimes given a caller-chosen ID in place of the button constant,
 * and DialogButtonListener, which also receives an ID and an opaque data object. List dialogs map
 * a tapped position back to the string resource ID of that item. A maintenance notice is stored as
 * JSON in preferences and checked against the current time; while it is active, it supplies the
 * title and message for notice dialogs and wrapped builders.
 */
package jp.co.solnevan.shiftboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.groupedit.NewGroupEditActivity;
import jp.co.solnevan.shiftboard.activity.shop.InputShopIdActivity;
import jp.co.solnevan.shiftboard.activity.utils.qrcode.reader.JoinStoreByQRCodeReaderActivity;
import jp.co.solnevan.shiftboard.calendar.ShiftCalendar;
import jp.co.solnevan.shiftboard.dto.ws.NoticeSystemMaintenanceDto;
import jp.co.solnevan.shiftboard.dto.ws.account.AccountDto;

/**
 * ダイアログのヘルパーメソッド.
 * {@link AlertDialog}をシンプルに生成したい場合、このクラスを利用する。
 */
public class DialogHelper2 {

    /** ダイアログのボタンを押下した際のコールバック */
    public interface DialogButtonListener {
        /**
         * ダイアログのボタンを押下
         *
         * @param dialog ダイアログ
         * @param which 押下したボタン・リストのID
         * @param data データ
         */
        void onButtonClick(DialogInterface dialog, int which, Object data);
    }

    /**
     * 確認ダイアログの表示.
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msgId 表示するメッセージID
     * @param listener OKボタン押下時のリスナ
     * @param listener2 キャンセルボタン押下時のリスナ
     * @param btnId1 ボタン1のID
     * @param btnId2 ボタン2のID
     * @return ダイアログ
     */
    public static AlertDialog showConfirmDialogWithMessageId(final Context context,
            final int titleId, final int msgId, final DialogInterface.OnClickListener listener,
            final DialogInterface.OnClickListener listener2, final int btnId1, final int btnId2) {
        // メッセージの取得
        final String messageText = (msgId != 0) ? context.getString(msgId) : null;
        // ダイアログの表示とキャンセルリスナの設定
        return showConfirmDialogWithTitleId(context, titleId, messageText, listener, listener2,
                btnId1, btnId2);
    }

    /**
     * titleId 0 gives no title.
     */
    public static AlertDialog showConfirmDialogWithTitleId(final Context context,
            final int titleId, final String message, final DialogInterface.OnClickListener listener,
            final DialogInterface.OnClickListener listener2, final int btnId1, final int btnId2) {
        // タイトルの取得
        final String titleText = (titleId != 0) ? context.getString(titleId) : null;
        // ダイアログの表示とキャンセルリスナの設定
        return showConfirmDialog(context, titleText, message, listener, listener2, btnId1, btnId2);
    }

    /**
     * 確認ダイアログの表示.
     *
     * @param context
     * @param title 表示するタイトル
     * @param msg 表示するメッセージ
     * @param listener OKボタン押下時のリスナ
     * @param listener2 キャンセルボタン押下時のリスナ
     * @param btnId1 ボタン1のID
     * @param btnId2 ボタン2のID
     * @return ダイアログ
     */
    public static AlertDialog showConfirmDialog(final Context context, final String title,
            final String msg, final DialogInterface.OnClickListener listener,
            final DialogInterface.OnClickListener listener2, final int btnId1, final int btnId2) {
        // ダイアログの表示とキャンセルリスナの設定
        final AlertDialog.Builder builder = createBaseDialogBuilder(context, 0, 0, null, null);
        // タイトルの設定
        if (app.util.StringUtils.isNotBlank(title)) {
            // The title is only set when it holds non-blank text, so a null or whitespace-only
            // title leaves the dialog without a title bar.
            builder.setTitle(title);
        }
        // メッセージの設定
        if (app.util.StringUtils.isNotBlank(msg)) {
            builder.setMessage(msg);
        }
        // ボタンの設定
        if (listener == null) {
            // With no listener, the OK button only dismisses the dialog, so the which argument
            // never matters in that case.
            builder.setPositiveButton(R.string.label_dialog_ok, null);
        } else if (btnId1 == 0) {
            // When btnId1 is 0, the listener is registered as is and receives the platform's
            // BUTTON_POSITIVE constant as which.
            builder.setPositiveButton(R.string.label_dialog_ok, listener);
        } else {
            // Otherwise btnId1 is used twice: as the label resource for the button and as the
            // which value the listener receives, in place of BUTTON_POSITIVE.
            builder.setPositiveButton(btnId1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    listener.onClick(dialog, btnId1);
                }
            });
        }
        // A Cancel button is added even when listener2 is null; it then only dismisses the dialog.
        if (listener2 == null) {
            builder.setNegativeButton(R.string.label_dialog_cancel, null);
        } else if (btnId2 == 0) {
            builder.setNegativeButton(R.string.label_dialog_cancel, listener2);
        } else {
            // As with the positive button, a non-zero btnId2 is both the label and the which value
            // passed to listener2.
            builder.setNegativeButton(btnId2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    listener2.onClick(dialog, btnId2);
                }
            });
        }

        // The base builder got a null negative listener, so no cancel listener is set; closing
        // with back dismisses the dialog without calling listener2.
        final AlertDialog dialog = builder.create();
        // Outside touches are ignored, so only a button or back closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The shown dialog is returned so the caller can dismiss it or inspect it later.
        return dialog;
    }

    /**
     * OKボタン1つだけの確認ダイアログの表示.
     *
     * @param context
     * @param titleId 表示するタイトル
     * @param msg 表示するメッセージ
     * @param listener OKボタン押下時のリスナ
     * @param buttonId ボタンID
     */
    public static void showOkDialog(final Context context, final int titleId, final String msg,
            final DialogInterface.OnClickListener listener, final int buttonId) {
        // Passing listener2 as null does not remove the second button: showConfirmDialog always
        // sets a negative button, so a Cancel button that only dismisses is still shown.
        showConfirmDialogWithTitleId(context, titleId, msg, listener, null, buttonId, 0);
    }

    /**
     * コールバック付きダイアログの表示.
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージ
     * @param listener ボタン押下時のリスナ
     * @param which ボタン押下時のID
     * @param data 引き渡すデータ
     */
    public static void showDialogWithCallback(final Context context, final int titleId,
            final String msg, final DialogButtonListener listener, final int which,
            final Object data) {
        // Passing listener2 as null still adds a Cancel button with no action, because
        // showDialogWithTwoCallbacksText always sets a negative button.
        showDialogWithTwoCallbacks(context, titleId, msg, listener, null, which, 0, data);
    }

    /**
     * Resolves titleId to text (0 means no title) and delegates. The which values and data are
     * forwarded unchanged to the callbacks.
     */
    public static void showDialogWithTwoCallbacks(final Context context, final int titleId,
            final String msg, final DialogButtonListener listener,
            final DialogButtonListener listener2, final int which, final int which2,
            final Object data) {
        // タイトルの取得
        final String strTitle = titleId != 0 ? context.getString(titleId) : null;
        // コールバック付きダイアログの表示
        showDialogWithTwoCallbacksText(context, strTitle, msg, listener, listener2, which, which2,
                data);
    }

    /**
     * Both buttons always use the shared OK and Cancel labels. which and which2 are not button
     * IDs; they are values the callbacks receive together with the same data object.
     */
    public static void showDialogWithTwoCallbacksText(final Context context, final String title,
            final String msg, final DialogButtonListener listener,
            final DialogButtonListener listener2, final int which, final int which2,
            final Object data) {
        // The base builder's default OK button is replaced below, because a positive button is
        // always set again.
        final AlertDialog.Builder builder = createBaseDialogBuilder(context, 0, 0, null, null);
        // タイトルの設定
        if (app.util.StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        // メッセージの設定
        if (app.util.StringUtils.isNotBlank(msg)) {
            builder.setMessage(msg);
        }
        if (listener == null) {
            builder.setPositiveButton(R.string.label_dialog_ok, null);
        } else {
            // The platform's button index i is ignored; the listener receives the caller's which
            // and data instead.
            builder.setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int i) {
                    listener.onButtonClick(dialog, which, data);
                }
            });
        }
        if (listener2 == null) {
            builder.setNegativeButton(R.string.label_dialog_cancel, null);
        } else {
            // The negative handler is kept in a variable so the cancel listener below can reuse
            // it.
            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int i) {
                    listener2.onButtonClick(dialog, which2, data);
                }
            };
            builder.setNegativeButton(R.string.label_dialog_cancel, cancelListener);
            // Routing cancel through cancelListener makes a back press report which2, just as
            // tapping Cancel does. Without it, back would close the dialog without calling
            // listener2.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        // This variant returns nothing, so a caller cannot dismiss the dialog later.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * アイテムIDを指定して選択リストをダイアログとして表示する.
     *
     * @param context Context
     * @param titleId タイトルID
     * @param itemIds アイテムIDの配列
     * @param listener 選択リスナ
     * @param data データ
     * @return 表示したダイアログ
     */
    public static AlertDialog showListDialogWithLayoutId(final Context context, final int titleId,
            final Integer[] itemIds, final DialogButtonListener listener, final Object data) {
        // Uses the standard custom title layout. Cancelling reports R.string.dialog_button_cancel
        // through the listener.
        return showListDialogWithLayout(context, titleId, itemIds, listener, data,
                R.layout.dialog_custom_title);
    }

    /**
     * アイテムIDを指定して選択リストをダイアログとして表示する.
     *
     * @param context Context
     * @param titleId タイトルID
     * @param itemIds アイテムIDの配列
     * @param listener 選択リスナ
     * @param data データ
     * @param layoutId 表示するレイアウトのリソースID
     * @return 表示したダイアログ
     */
    public static AlertDialog showListDialogWithLayout(final Context context, final int titleId,
            final Integer[] itemIds, final DialogButtonListener listener, final Object data,
            final int layoutId) {
        // The dialog is built by createListDialogWithLayoutCancel and only shown here, so the
        // cancel ID is R.string.dialog_button_cancel.
        final AlertDialog dialog = createListDialogWithLayoutCancel(context, titleId, itemIds,
                listener, data, layoutId);
        dialog.show();
        return dialog;
    }

    /**
     * The title and message go into the custom title view only when titleId is non-zero. Taps
     * report the resource ID of the tapped item, and cancel reports R.string.label_dialog_cancel.
     */
    public static AlertDialog showListDialogWithMessage(final Context context, final int titleId,
            final Integer[] itemIds, final DialogButtonListener listener, final Object data,
            final String msg, final int layoutId) {
        final AlertDialog dialog = createListDialogWithMessage(context, titleId, itemIds, listener,
                data, msg, layoutId);
        dialog.show();
        return dialog;
    }

    /**
     * {@link #showListDialogWithMessage(Context, int, Integer[], DialogButtonListener, Object, String, int)}
     * を表示します. キーリスナを設定します.
     * @param context
     * @param titleId
     * @param itemIds
     * @param listener
     * @param data
     * @param msg
     * @param keyListener
     * @return
     */
    public static AlertDialog showListDialogWithKeyListener(final Context context,
            final int titleId, final Integer[] itemIds, final DialogButtonListener listener,
            final Object data, final String msg, final DialogInterface.OnKeyListener keyListener) {
        // The large-message title layout is used, and the dialog is already showing when the key
        // listener is attached.
        final AlertDialog dialog = showListDialogWithMessage(context, titleId, itemIds, listener,
                data, msg, R.layout.dialog_custom_title_large_message);
        // Replacing the key listener lets the caller intercept hardware keys, such as back, before
        // the dialog handles them.
        dialog.setOnKeyListener(keyListener);

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * タイトル ID を指定して単一選択リストをダイアログとして表示する.
     *
     * @param context Context
     * @param titleId タイトル ID
     * @param itemIds アイテム ID の配列
     * @param checkedItem 選択状態の ID
     * @param listener 選択リスナ
     * @return 表示したダイアログ
     */
    public static AlertDialog showSingleChoiceDialogWithTitle(final Context context,
            final int titleId, final Integer[] itemIds, final int checkedItem,
            final DialogInterface.OnClickListener listener) {
        // checkedItem is the list position to pre-check and is passed through unchanged.
        return showSingleChoiceDialogAndShow(context, titleId, itemIds, checkedItem, listener,
                R.layout.dialog_custom_title);
    }

    /**
     * タイトル ID を指定して単一選択リストをダイアログとして表示する.
     *
     * @param context Context
     * @param titleId タイトル ID
     * @param itemIds アイテム ID の配列
     * @param checkedItem 選択状態の ID
     * @param listener 選択リスナ
     * @param layoutId 表示するレイアウトのリソースID
     * @return 表示したダイアログ
     */
    public static AlertDialog showSingleChoiceDialogAndShow(final Context context,
            final int titleId, final Integer[] itemIds, final int checkedItem,
            final DialogInterface.OnClickListener listener, final int layoutId) {
        // Creation and showing are split, so createSingleChoiceDialog can be used on its own when
        // the caller wants to show the dialog later.
        final AlertDialog dialog = createSingleChoiceDialog(context, titleId, itemIds, checkedItem,
                listener, layoutId);
        dialog.show();
        return dialog;
    }

    /**
     * EditTextフィールドをもつダイアログ表示用メソッド
     *
     * @param activity
     * @param titleId タイトルID
     * @param msg EditTextフィールドの上に表示するメッセージ
     * @param hint ヒントのリソースID
     * @param inputType 入力タイプ
     * @param callback OKボタンを押したあとに置く処理
     * @param which コールバックに渡すID
     */
    public static void showEditableDialog(final Activity activity, final int titleId,
            final String msg, final int hint, final int inputType,
            final DialogButtonListener callback, final int which) {
        // タイトルの取得
        final String strTitle = titleId != 0 ? activity.getString(titleId) : null;
        // A titleId of 0 becomes a null title, which showEditableDialogWithText skips.
        showEditableDialogWithText(activity, strTitle, msg, hint, inputType, callback, which);
    }

    /**
     * Inflates an input layout into a themed dialog. The OK callback receives the trimmed text as
     * its data argument.
     */
    public static void showEditableDialogWithText(final Activity activity, final String title,
            final String msg, final int hint, final int inputType,
            final DialogButtonListener callback, final int which) {
        // The theme wrapper is shared by the inflater and the builder, so the input view and the
        // dialog frame use the same dialog style.
        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity,
                R.style.SBTheme_Dialog);
        final LayoutInflater inflater = LayoutInflater.from(themeWrapper);
        final View dialogView = inflater.inflate(R.layout.dialog_editable, null);
        // The message area is filled with msg or hidden by ViewHelper, so the input field can move
        // up when there is no message.
        ViewHelper.setTextOrHide(dialogView, R.id.dialog_editable_msg_text, R.id.dialog_editable_msg_text, msg);
        final EditText input = (EditText) dialogView.findViewById(R.id.dialog_editable_input_edit);
        // A hint of 0 is treated as no hint, so setHint is not called with an invalid resource.
        if (hint != 0) {
            input.setHint(hint);
        }
        // inputType is applied as given. The bit test below only adds the password filter when the
        // TYPE_TEXT_VARIATION_PASSWORD bits are present in it.
        input.setInputType(inputType);
        if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            ViewHelper.setPasswordFilter(input);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        builder.setView(dialogView);
        if (callback == null) {
            builder.setPositiveButton(R.string.label_dialog_ok, null);
        } else {
            builder.setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int i) {
                    // The data argument here is the trimmed input text read at tap time, not a
                    // caller-supplied object.
                    callback.onButtonClick(dialog, which, ViewHelper.getTrimmedText(input));
                }
            });
        }
        // Cancel only dismisses; the callback is never told that input was abandoned.
        builder.setNegativeButton(R.string.label_dialog_cancel, null);
        // The title is set after the buttons; the order does not matter to the builder, because it
        // is only read at create.
        if (app.util.StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The focus listener is registered before requestFocus below, so that call triggers it and
        // forces the soft keyboard visible as soon as the dialog opens.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                final boolean isFocus = hasFocus;
                if (isFocus) {
                    // SOFT_INPUT_STATE_ALWAYS_VISIBLE keeps the keyboard open while the input has
                    // focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Requesting focus after show is what opens the keyboard without the user tapping the
        // field.
        input.requestFocus();
    }

    public static void showMaintenanceNotice(final Activity activity) {
        // With no callback, the -1 and null data that the notice dialog would report are never
        // delivered.
        showMaintenanceNoticeWithCallback(activity, null, 0, null);
    }

    public static void showMaintenanceNoticeWithCallback(final Activity activity,
            final DialogButtonListener callback, final int which, final Object data) {
        // Returns a notice only while the current time is inside its window; otherwise the generic
        // network error strings below are used.
        final NoticeSystemMaintenanceDto maintenanceDto = getCurrentMaintenanceNotice(activity);
        String title;
        String message;
        if (maintenanceDto != null) {
            title = maintenanceDto.title;
            message = maintenanceDto.content;
        } else {
            // The fallback title and message come from resources, so the dialog still has content
            // when no notice is active.
            title = activity.getResources().getString(R.string.msg_error_network_title);
            message = activity.getResources().getString(R.string.msg_error);
        }
        // The OK label is wired as the negative button. Tapping it and pressing back both end in
        // the cancel listener, which reports which -1 and data. Outside touches are disabled by
        // passing false.
        showMessageDialogWithCancel(activity, title, message, R.string.dialog_button_ok, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (callback != null) {
                    callback.onButtonClick(dialog, -1, data);
                }
            }
        }, false);
    }

    /**
     * Reads the stored notice JSON and returns it only while now lies inside its from/to window. A
     * blank preference, an expired notice or any parse failure yields null.
     */
    public static NoticeSystemMaintenanceDto getCurrentMaintenanceNotice(final Context context) {
        final String dtoJson = PreferenceHelper.getStringPreference(context, "KEY_NOTICE_SYSTEM_MAINTENANCE");
        // A missing or blank preference means no notice, and nothing is parsed.
        if (app.util.StringUtils.isBlank(dtoJson)) {
            return null;
        }

        try {
            // Gson fills the DTO from the stored JSON; dateFrom and dateTo must be present, or the
            // split calls below throw and are caught.
            final NoticeSystemMaintenanceDto dto = new com.google.gson.Gson().fromJson(dtoJson,
                    NoticeSystemMaintenanceDto.class);
            // Each date must hold at least five dash-separated integers: year, month, day, hour
            // and minute. Fewer fields throw an ArrayIndexOutOfBoundsException, caught below.
            final String[] fromDetail = dto.dateFrom.split("-");
            final String[] toDetail = dto.dateTo.split("-");

            final ShiftCalendar fromCal = new ShiftCalendar();
            // UTC is set before the date fields so that clearTime and the hour offsets are taken
            // in UTC rather than the device zone.
            fromCal.setUtc();
            fromCal.setDate(Integer.parseInt(fromDetail[0]), Integer.parseInt(fromDetail[1]),
                    Integer.parseInt(fromDetail[2]));
            // The time is cleared to midnight first, then hour and minute are added; for example,
            // hour 10 and minute 30 give 10:30 UTC on that day.
            fromCal.clearTime();
            fromCal.addHours(Integer.parseInt(fromDetail[3]));
            fromCal.addMinutes(Integer.parseInt(fromDetail[4]));

            final ShiftCalendar toCal = new ShiftCalendar();
            // The end bound is built the same way, so both bounds are on the same scale before the
            // shift below.
            toCal.setUtc();
            toCal.setDate(Integer.parseInt(toDetail[0]), Integer.parseInt(toDetail[1]),
                    Integer.parseInt(toDetail[2]));
            toCal.clearTime();
            toCal.addHours(Integer.parseInt(toDetail[3]));
            toCal.addMinutes(Integer.parseInt(toDetail[4]));

            // 9時間戻す
            fromCal.addHours(-9);
            // Both bounds move back 9 hours, so the 10:30 example becomes 01:30 UTC on the same
            // day, and an hour below 9 falls on the previous day.
            toCal.addHours(-9);

            final ShiftCalendar now = new ShiftCalendar();
            // now is also set to UTC; only the millisecond values are compared, so all three share
            // one time base.
            now.setUtc();
            final long currentTime = now.getTimeInMillis();
            final long fromTime = fromCal.getTimeInMillis();
            final long toTime = toCal.getTimeInMillis();
            // Both ends are inclusive: a notice is active at exactly its start and end minute.
            if (fromTime <= currentTime && currentTime <= toTime ) {
                return dto;
            }

            // An expired or future notice returns null, the same as when no notice is stored.
            return null;
        } catch (Exception e) {
            // Any failure, such as bad JSON, a null date or a non-numeric field, is reported to
            // Crashlytics and treated as no notice.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * 基本の Dialog を作成します.
     * @param context
     * @param titleId タイトルリソース ID
     * @param messageId メッセージリソース ID
     * @param positiveListener [OK] ボタン押下時のリスナ
     * @param negativeListener [キャンセル] 押下時のリスナ
     * @return ダイアログ
     */
    public static AlertDialog.Builder createBaseDialogBuilder(final Context context,
            final int titleId, final int messageId,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnClickListener negativeListener) {
        // Every builder made here has an OK button, even when positiveListener is null; callers
        // that set their own positive button replace it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A non-zero titleId inflates the dialog_custom_title layout as a custom title instead of
        // calling setTitle, so it carries the app's dialog styling.
        if (titleId != 0) {
            // タイトルの表示
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.SBTheme_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);

            final View view = inflater.inflate(R.layout.dialog_custom_title, null);
            ViewHelper.setChildText(view, R.id.dialog_custom_title_text, context.getString(titleId));
            builder.setCustomTitle(view);
        }
        // A messageId of 0 leaves the message unset, so text overloads can still call setMessage
        // afterwards.
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        // [OK] ボタンのリスナ (null 可！)
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        // [ｷｬﾝｾﾙ] ボタンのリスナ & キャンセルリスナ (null 可！)
        if (negativeListener != null) {
            // The Cancel button and the cancel listener are only added when negativeListener is
            // non-null. With null, back simply dismisses the dialog.
            builder.setNegativeButton(android.R.string.cancel, negativeListener);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // The cancel listener reports BUTTON_NEGATIVE, so the listener cannot tell a
                    // back press from a tap on Cancel.
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }

        return builder;
    }

    /**
     * シンプルな Dialog Builder を作成します.
     * @param context
     * @param titleId タイトルリソース ID
     * @param messageId メッセージリソース ID
     * @param positiveListener [OK] ボタン押下時のリスナ
     * @return ダイアログ
     */
    public static AlertDialog.Builder createSimpleDialogBuilder(final Context context,
            final int titleId,
            final int messageId, final DialogInterface.OnClickListener positiveListener) {
        // Passes a null negative listener, so the builder has only an OK button and no cancel
        // listener.
        return createBaseDialogBuilder(context, titleId, messageId,
                positiveListener, null);
    }

    public static AlertDialog createListDialog(final Context context, final int titleId,
            final Integer[] itemIds, final int cancelId, final DialogButtonListener listener,
            final Object data) {
        // Uses the standard custom title layout; cancelId is what a back press reports.
        return createListDialogWithLayout(context, titleId, itemIds, cancelId, listener, data,
                R.layout.dialog_custom_title);
    }

    /**
     * Builds an item list from string resource IDs. Taps report the resource ID of the tapped
     * item, not its position, and back reports cancelId. The dialog is returned without being
     * shown.
     */
    public static AlertDialog createListDialogWithLayout(final Context context, final int titleId,
            final Integer[] itemIds, final int cancelId, final DialogButtonListener listener,
            final Object data, final int layoutId) {
        // Each item label is loaded with getText, so styled resource text keeps its spans; a null
        // element in itemIds fails when it is unboxed.
        final CharSequence[] itens = new CharSequence[itemIds.length];
        int i = 0;
        for (final int itemId : itemIds) {
            itens[i++] = context.getText(itemId);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(itens,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // listener must be non-null. Position which is mapped back through
                        // itemIds, so tapping the second item of {A, B} reports B.
                        listener.onButtonClick(dialog, itemIds[which], data);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Back reports cancelId with the same data object, so the listener can treat
                // cancelling like any other choice.
                listener.onButtonClick(dialog, cancelId, data);
            }
        });

        // Without a titleId, no custom title view is inflated and layoutId is ignored.
        if (titleId != 0) {
            // タイトルの表示
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.SBTheme_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);

            final View view = inflater.inflate(layoutId, null);
            // The title text is written into the dialog_custom_title_text child of the inflated
            // layout, so any layoutId passed must contain that ID to show the title.
            ViewHelper.setChildText(view, R.id.dialog_custom_title_text, context.getString(titleId));
            builder.setCustomTitle(view);
        }

        final AlertDialog dialog = builder.create();
        // Outside touches do not cancel, so the cancel callback only fires on back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * [キャンセル] ボタンのある list dialog を作成します.
     * @param context
     * @param titleId タイトルリソース ID
     * @param itemIds 表示メッセージリソース ID 配列
     * @param listener 選択・キャンセル検知用リスナ
     * @param data listener に渡すデータ
     * @return 作成した list dialog
     */
    public static AlertDialog createCancelListDialog(final Context context, final int titleId,
            final Integer[] itemIds, final DialogButtonListener listener, final Object data) {
        // R.string.dialog_button_cancel is reused as the cancel ID, so the listener compares which
        // against that resource to detect cancelling.
        return createListDialog(context, titleId, itemIds,
                R.string.dialog_button_cancel, listener,
                data);
    }

    /**
     * [キャンセル] ボタンのある list dialog を作成します.
     * @param context
     * @param titleId タイトルリソース ID
     * @param itemIds 表示メッセージリソース ID 配列
     * @param listener 選択・キャンセル検知用リスナ
     * @param data listener に渡すデータ
     * @param layoutId 表示するレイアウトのリソースID
     * @return 作成した list dialog
     */
    public static AlertDialog createListDialogWithLayoutCancel(final Context context,
            final int titleId, final Integer[] itemIds, final DialogButtonListener listener,
            final Object data, final int layoutId) {
        // Like createCancelListDialog, but lets the caller choose the title layout.
        return createListDialogWithLayout(context, titleId, itemIds,
                R.string.dialog_button_cancel, listener,
                data, layoutId);
    }

    /**
     * メッセージ付きの list dialog を作成します.
     *
     * @param context Context
     * @param titleId タイトルリソース ID
     * @param itemIds 表示メッセージリソース ID 配列
     * @param listener 選択・キャンセル検知用リスナ
     * @param data listener に渡すデータ
     * @param msg メッセージ
     * @param layoutId 表示するレイアウトのリソースID
     * @return 作成した list dialog
     */
    public static AlertDialog createListDialogWithMessage(final Context context, final int titleId,
            final Integer[] itemIds, final DialogButtonListener listener, final Object data,
            final String msg, final int layoutId) {
        // The labels are resolved the same way as in createListDialogWithLayout.
        final CharSequence[] itens = new CharSequence[itemIds.length];
        int i = 0;
        for (final int itemId : itemIds) {
            itens[i++] = context.getText(itemId);
        }
        // Items are registered with a null listener, so the dialog itself does not handle taps;
        // the item click listener set on the ListView after create reports selections.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(itens, null).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // This variant reports R.string.label_dialog_cancel on back, not
                // R.string.dialog_button_cancel.
                listener.onButtonClick(dialog, R.string.label_dialog_cancel, data);
            }
        });

        // The whole custom header, msg included, is only inflated when titleId is non-zero, so
        // with titleId 0 the message is not shown at all.
        if (titleId != 0) {
            // タイトルの表示
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.SBTheme_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);

            final View view = inflater.inflate(layoutId, null);
            // The title is written under both title IDs, and msg under the message ID of the
            // inflated layout.
            ViewHelper.setChildText(view, R.id.dialog_custom_title_message_text, context.getString(titleId));
            ViewHelper.setChildText(view, R.id.dialog_custom_title_text, context.getString(titleId));
            ViewHelper.setChildText(view, R.id.dialog_custom_message_text, msg);
            builder.setCustomTitle(view);
        }

        final AlertDialog dialog = builder.create();
        // The builder has already created the ListView at create, so the handler can be attached
        // before show. It does not dismiss the dialog; listener receives the dialog and decides
        // whether to close it.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // As with setItems, the position is mapped to the item's resource ID before it is
                // reported.
                listener.onButtonClick(dialog, itemIds[position], data);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 単一選択リストダイアログの作成
     *
     * @param context Context
     * @param titleId タイトルリソース ID
     * @param itemIds アイテムの配列
     * @param checkedItem 選択状態の ID
     * @param listener 選択リスナ
     * @param layoutId 表示するレイアウトのリソースID
     * @return 作成した list dialog
     */
    public static AlertDialog createSingleChoiceDialog(final Context context, final int titleId,
            final Integer[] itemIds, final int checkedItem,
            final DialogInterface.OnClickListener listener, final int layoutId) {
        // Labels come from the resource IDs; checkedItem is a list position, not one of these IDs,
        // and -1 leaves nothing checked.
        final CharSequence[] itens = new CharSequence[itemIds.length];
        int i = 0;
        for (final int itemId : itemIds) {
            itens[i++] = context.getText(itemId);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setSingleChoiceItems(itens, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The listener's which argument is the resource ID of the chosen item, and
                        // the dialog closes right after the choice is reported.
                        listener.onClick(dialog, itemIds[which]);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // 何もしない
                    }
                });

        // As in the other list dialogs, the custom title is only inflated for a non-zero titleId.
        if (titleId != 0) {
            // タイトルの表示
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.SBTheme_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);

            final View view = inflater.inflate(layoutId, null);
            ViewHelper.setChildText(view, R.id.dialog_custom_title_text, context.getString(titleId));
            builder.setCustomTitle(view);

        }

        // Returned unshown; showSingleChoiceDialogAndShow shows it.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns the same builder that was passed in, with its title and message replaced when a
     * notice is currently active.
     */
    public static AlertDialog.Builder applyMaintenanceNotice(final Context context,
            final AlertDialog.Builder builder ) {
        return wrapMaintenanceNotice(context, builder, 0, 0).builder;
    }

    /**
     * The holder keeps the given titleId and messageId even when the notice text has overwritten
     * the builder's title and message.
     */
    public static DialogBuilderHolder wrapMaintenanceNotice(final Context context,
            final AlertDialog.Builder builder,
            final int titleId,
            final int messageId) {
        final DialogBuilderHolder builderHolder = new DialogBuilderHolder(builder,titleId,messageId);

        final NoticeSystemMaintenanceDto maintenanceDto = getCurrentMaintenanceNotice(context);
        // A null builder is allowed; the holder is still returned, with its builder field null.
        if (maintenanceDto != null && builder != null) {
            // The notice title and content replace any title or message set earlier on the
            // builder.
            builder.setTitle(maintenanceDto.title);
            builder.setMessage(maintenanceDto.content);
        }

        return builderHolder;
    }

    /**
     * 店舗IDの入力または、QRコードの読み取りを選択するダイアログ
     * @param activity
     */
    public static void showAdditionalLinkedShopMethodDialog(final FragmentActivity activity) {
        // Shows a list of ways to add a linked shop; each tap closes the dialog and starts the
        // matching activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialog_shop_additional_linked_shop_method_message);

        // A plain ListView is used as the dialog body, so the list and the message can both be
        // shown.
        final ListView view = new ListView(activity);
        // 使用する項目の取得
        final TypedArray array = activity.getResources().obtainTypedArray(
                R.array.shop_additional_linked_shop_method);
        // Entry 0 of the typed array points to the key array and entry 1 to the label array; both
        // are read by position, so they must be the same length and order.
        final String[] keys = activity.getResources().getStringArray(array.getResourceId(0, 0));
        final String[] labels = activity.getResources().getStringArray(array.getResourceId(1, 0));
        // The TypedArray is recycled once both resource IDs have been read, since only the string
        // arrays are needed afterwards.
        array.recycle();

        // ダイアログの作成
        view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        // Cancel only dismisses the dialog.
        builder.setView(view).setNegativeButton(R.string.label_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The click listener below is attached to the ListView after show, and each tap dismisses
        // the dialog before starting anything.
        dialog.show();

        // リストのアイテムクリックリスナ
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // ダイアログを閉じる
                dialog.dismiss();
                Intent intent;

                // The key at the tapped position picks the route: "qr" opens the QR reader, and
                // any other key opens shop ID input.
                if ("qr".equals(keys[position])) {
                    // QRコードの場合
                    if (!DialogHelper.requestPermission(activity, "android.permission.CAMERA", 4)) {
                        // The reader starts only when DialogHelper.requestPermission returns false
                        // for the camera permission with request code 4.
                        intent = new Intent(activity, JoinStoreByQRCodeReaderActivity.class);
                        intent.putExtra("shiftboard.KEY_CREATE_LINKED_SHOP", true);
                        activity.startActivity(intent);
                    }
                } else {
                    // 店舗IDの場合
                    intent = new Intent(activity, InputShopIdActivity.class);
                    // Both routes set the same linked-shop extra to true, so the target screen
                    // treats the join as a linked shop.
                    intent.putExtra("shiftboard.KEY_CREATE_LINKED_SHOP", true);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 追加店舗方法を選択・実行するダイアログの表示
     *
     * @param activity Activity
     * @param account 認証アカウント
     */
    public static void showAdditionalShopMethodDialog(final FragmentActivity activity, final AccountDto account) {
        // Shows a list of ways to add a shop. The account is passed on to the invitation and QR
        // routes, and each route logs its own analytics event.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dialog_shop_additional_method_message);

        final ListView view = new ListView(activity);
        // 使用する項目の取得
        final TypedArray array = activity.getResources().obtainTypedArray(
                R.array.shop_additional_method);
        // As in the linked-shop dialog, keys and labels are read by position from entries 0 and 1
        // of the typed array.
        final String[] keys = activity.getResources().getStringArray(array.getResourceId(0, 0));
        final String[] labels = activity.getResources().getStringArray(array.getResourceId(1, 0));
        array.recycle();

        // ダイアログの作成
        view.setAdapter(new ArrayAdapter<String> (activity, android.R.layout.simple_list_item_1, labels));
        builder.setView(view).setNegativeButton(R.string.label_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // リストのアイテムクリックリスナ
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // ダイアログを閉じる
                dialog.dismiss();
                Intent intent;

                // Tapping "invitation" logs the by-number event and opens shop ID input, carrying
                // the account.
                if ("invitation".equals(keys[position])) {
                    AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.storeRegistrationByNumber);
                    // 店舗IDの場合
                    intent = new Intent(activity, InputShopIdActivity.class);
                    // The account is stored under AccountDto's canonical class name, which is the
                    // key the receiving screen must read.
                    intent.putExtra(AccountDto.class.getCanonicalName(), account);
                    activity.startActivity(intent);

                } else if ("qr".equals(keys[position])) {
                    // The QR event is logged before the permission check, so it is recorded even
                    // when the reader does not start.
                    AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.storeRegistrationByQr);
                    if (!DialogHelper.requestPermission(activity, "android.permission.CAMERA", 4)) {
                        // 内蔵リーダー
                        intent = new Intent(activity, JoinStoreByQRCodeReaderActivity.class);
                        // The QR route carries the account under the same key as the invitation
                        // route.
                        intent.putExtra(AccountDto.class.getCanonicalName(), account);
                        activity.startActivity(intent);
                    }
                } else {
                    // Any other key logs the normal event and opens group creation with the salary
                    // flag, without the account.
                    AnalyticsTracker.trackActivityEvent(activity, AnalyticsTracker.TrackingEvents.storeRegistrationByNormal);
                    // 新しいグループの作成
                    intent = new Intent(activity, NewGroupEditActivity.class);
                    intent.putExtra("shiftboard.KEY_ADD_GROUP_FROM_SALARY", true);
                    activity.startActivity(intent);
                }

            }
        });
    }

    /**
     * メッセージダイアログ表示メソッド (キャンセル可能). (キャンセルでメッセージが閉じた時  OnCancelListener#onCancelが呼び出される)
     *
     * @param context
     * @param title ダイアログに表示するタイトル
     * @param message ダイアログに表示するメッセージ
     * @param negativeBtnId 表示するボタンのid
     * @param listener 実行する処理
     * @param cancelFlag ダイアログ外のタッチでキャンセルするか
     */
    public static void showMessageDialogWithCancel(final Context context,
            final String title, final String message,
            final int negativeBtnId, final DialogInterface.OnCancelListener listener,
            final boolean cancelFlag) {
        // Shows a single-button dialog. The button, the back key and, when cancelFlag is true, an
        // outside touch all end in listener.onCancel.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and message are set without a blank check, unlike the other helpers here.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeBtnId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int i) {
                // listener must be non-null, because a tap on the button calls it directly.
                listener.onCancel(dialog);
            }
        });
        // The same listener handles the back key, so every way of closing the dialog is reported
        // through onCancel.
        builder.setOnCancelListener(listener);

        final AlertDialog dialog = builder.create();
        // cancelFlag decides whether a touch outside the dialog also cancels it and calls the
        // listener.
        dialog.setCanceledOnTouchOutside(cancelFlag);
        dialog.show();
    }

    /**
     * Shows either a custom layout, filling known title, message and progress views when present,
     * or a plain dialog. One listener serves both buttons and tells them apart by which.
     */
    public static AlertDialog createCustomDialog(final Context context, final String title, final String message,
            final String positiveText, final String negativeText, final DialogInterface.OnClickListener listener, final int customLayoutId, final boolean showProgress) {
        // The base builder's OK button stays in place when positiveText is blank, so that dialog
        // still shows an OK button that only dismisses.
        final AlertDialog.Builder builder = DialogHelper2.createBaseDialogBuilder(context, 0, 0, null, null);
        // A customLayoutId of 0 selects the plain dialog path with setTitle and setMessage.
        if (customLayoutId != 0) {
            // カスタムレイアウトの表示
            final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.SBTheme_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(themeWrapper);

            final View customView = inflater.inflate(customLayoutId, null);
            if (customView != null) {
                builder.setView(customView);

                final View progressView = customView.findViewById(R.id.common_progressbar);
                // The progress view is hidden unless showProgress is true; layouts without
                // common_progressbar are skipped.
                if (!showProgress && progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                final TextView titleView = (TextView) customView.findViewById(R.id.common_title_text);
                if (titleView != null) {
                    // A blank title hides the title view rather than leaving an empty line.
                    if (app.util.StringUtils.isNotBlank(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                }

                final TextView messageView = (TextView) customView.findViewById(R.id.common_message_text);
                if (messageView != null) {
                    // A blank message is hidden the same way, so the layout shrinks to what has
                    // text.
                    if (app.util.StringUtils.isNotBlank(message)) {
                        messageView.setText(message);
                    } else {
                        messageView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // 通常のダイアログの表示
            if (app.util.StringUtils.isNotBlank(title)) {
                builder.setTitle(title);
            }
            if (app.util.StringUtils.isNotBlank(message)) {
                builder.setMessage(message);
            }
        }

        // ボタンの設定
        if (app.util.StringUtils.isNotBlank(positiveText)) {
            // listener receives BUTTON_POSITIVE for this button and BUTTON_NEGATIVE for the
            // negative one.
            builder.setPositiveButton(positiveText, listener);
        }
        if (app.util.StringUtils.isNotBlank(negativeText)) {
            builder.setNegativeButton(negativeText, listener);
            // Back is reported as BUTTON_NEGATIVE only when a negative button exists and a
            // listener was given; otherwise back just dismisses.
            if (listener != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Carries a builder together with the title and message resource IDs it was wrapped with; all
     * fields are public and can be changed.
     */
    public static final class DialogBuilderHolder {
        public AlertDialog.Builder builder;
        public int titleId;
        public int messageId;

        public DialogBuilderHolder(
                final AlertDialog.Builder builder, final int titleId,
                final int messageId) {
            this.builder = builder;
            this.titleId = titleId;
            this.messageId = messageId;
        }
    }

    /**
     * 単一ボタンダイアログの表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージID
     */
    public static void showDialogWithMessageId(final Context context, final int titleId, final int msg) {
        // Shows a message with only an OK button, which has no listener.
        showDialogWithMessageIdAndListener(context, titleId, msg,null, 0);
    }

    /**
     * 単一ボタンダイアログの表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージID
     * @param listener OKボタン押下時のリスナ
     * @param negativeBtnId OKボタン押下時にリスナへ渡すID
     */
    public static void showDialogWithMessageIdAndListener(final Context context, final int titleId, final int msg,
            final DialogInterface.OnClickListener listener, final int negativeBtnId) {
        // メッセージの取得
        final String messageText = (msg != 0) ? context.getString(msg) : null;
        // ダイアログの表示
        showTitleIdMessageDialog(context, titleId, messageText, listener, negativeBtnId);
    }

    /**
     * コールバック付きの単一ボタンダイアログの表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージID
     * @param listener ボタン押下時のリスナ
     * @param which ボタン押下時のID
     * @param data 引き渡すデータ
     */
    public static void showDialogWithMessageIdAndCallback(final Context context, final int titleId, final int msg,
            final DialogButtonListener listener, final int which, final Object data) {
        // メッセージの取得
        final String messageText = (msg != 0) ? context.getString(msg) : null;
        // コールバック付きダイアログの表示
        showTitleIdMessageCallbackDialog(context, titleId, messageText, listener, which, data);
    }

    /**
     * タイトルIDがある場合の単一ボタンのダイアログ表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージ
     * @param listener OKボタン押下時のリスナ
     */
    public static void showTitleIdDialog(final Context context, final int titleId, final String msg,
            final DialogInterface.OnClickListener listener) {
        // Passes 0 as the button ID, so the listener receives the platform's BUTTON_POSITIVE.
        showTitleIdMessageDialog(context, titleId, msg, listener, 0);
    }

    /**
     * タイトルIDがある場合の単一ボタンのダイアログ表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージ
     * @param listener OKボタン押下時のリスナ
     * @param negativeBtnId OKボタン押下時にリスナへ渡すID
     */
    public static void showTitleIdMessageDialog(final Context context, final int titleId, final String msg,
            final DialogInterface.OnClickListener listener, final int negativeBtnId) {
        // タイトルの取得
        final String titleText = (titleId != 0) ? context.getString(titleId) : null;
        // ダイアログの表示
        showMessageDialog(context, titleText, msg, listener, negativeBtnId);
    }

    /**
     * タイトルIDがある場合のコールバック付きの単一ボタンダイアログ表示
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msg 表示するメッセージ
     * @param listener OKボタン押下時のリスナ
     * @param which OKボタン押下時のID
     * @param data 引き渡すデータ
     */
    public static void showTitleIdMessageCallbackDialog(final Context context, final int titleId, final String msg,
            final DialogButtonListener listener, final int which, final Object data) {
        // タイトルの取得
        final String titleText = (titleId != 0) ? context.getString(titleId) : null;
        // コールバック付きダイアログの表示
        showMessageDialogWithCallback(context, titleText, msg, listener, which, data);
    }

    /**
     * タイトル文字列を指定した単一ボタンダイアログ表示
     *
     * @param context
     * @param titleText 表示するタイトル
     * @param msg 表示するメッセージ
     */
    public static void showSimpleMessageDialog(final Context context, final String titleText, final String msg) {
        // With no listener, the dialog has a single OK button that only dismisses.
        showMessageDialog(context, titleText, msg, null, 0);
    }

    /**
     * Shows a single OK button. Despite its name, a non-zero negativeBtnId is the which value the
     * listener receives when OK is tapped.
     */
    public static void showMessageDialog(final Context context, final String titleText, final String msg,
            final DialogInterface.OnClickListener listener, final int negativeBtnId) {
        // ダイアログの表示とキャンセルリスナの設定
        AlertDialog.Builder builder;
        if (listener == null) {
            // createSimpleDialogBuilder adds no Cancel button or cancel listener, so back
            // dismisses without calling the listener.
            builder = createSimpleDialogBuilder(context, 0, 0, null);
        } else {
            if (negativeBtnId == 0) {
                builder = createSimpleDialogBuilder(context, 0, 0, listener);
            } else {
                // The platform's which is discarded and negativeBtnId is reported instead.
                builder = createSimpleDialogBuilder(context, 0, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.onClick(dialog, negativeBtnId);
                    }
                });
            }
        }
        // タイトルの設定
        if (app.util.StringUtils.isNotBlank(titleText)) {
            builder.setTitle(titleText);
        }
        // メッセージの設定
        if (app.util.StringUtils.isNotBlank(msg)) {
            builder.setMessage(msg);
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a single OK button; the callback gets which and data, and back closes the dialog
     * without calling it.
     */
    public static void showMessageDialogWithCallback(final Context context, final String titleText, final String msg,
            final DialogButtonListener listener, final int which, final Object data) {
        // ダイアログの表示とキャンセルリスナの設定
        AlertDialog.Builder builder;
        if (listener == null) {
            builder = createSimpleDialogBuilder(context, 0, 0, null);
        } else {
            // The listener wrapper ignores the platform's button index i.
            builder = createSimpleDialogBuilder(context, 0, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int i) {
                            listener.onButtonClick(dialog, which, data);
                        }
                    });
        }
        // タイトルの設定
        if (app.util.StringUtils.isNotBlank(titleText)) {
            builder.setTitle(titleText);
        }
        // メッセージの設定
        if (app.util.StringUtils.isNotBlank(msg)) {
            builder.setMessage(msg);
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Exceptions thrown by show are caught and ignored, so the caller continues even when the
        // dialog could not appear.
        try {
            dialog.show();
        } catch (final Exception e) {
            // 表示時の例外は無視する
        }
    }

    /**
     * 確認ダイアログの表示.
     *
     * @param context
     * @param titleId 表示するタイトルID
     * @param msgId 表示するメッセージID
     * @param listener OKボタン押下時のリスナ
     * @param listener2 キャンセルボタン押下時のリスナ
     * @param btnId ボタンID
     * @return ダイアログ
     */
    public static AlertDialog showConfirmDialogWithStyle(final Context context,
            final int titleId, final int msgId, final DialogInterface.OnClickListener listener,
            final DialogInterface.OnClickListener listener2, final int btnId) {
        // btnId is both the positive label and the which passed to listener; the Cancel button
        // keeps the default label and passes BUTTON_NEGATIVE.
        return showConfirmDialogWithMessageId(context, titleId, msgId, listener, listener2,
                btnId, 0);
    }

}
