/*
 * Callback a host implements to learn which ConfirmDialog button was tapped.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.content.DialogInterface;

/**
 * ダイアログのボタンリスナー
 */
public interface OnDialogButtonListener {
    void onDialogButton(String tag, DialogInterface dialog, int which);
}
