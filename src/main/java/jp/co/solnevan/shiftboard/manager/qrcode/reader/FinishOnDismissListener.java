/*
 * One listener object serves as both a dialog's click listener and its cancel listener, and either
 * event finishes the activity passed in.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when a dialog is clicked or cancelled.
 *
 */
public final class FinishOnDismissListener implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {

    private final Activity activity;

    public FinishOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    private void finishActivity() {
        activity.finish();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finishActivity();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so any button finishes the activity.
        finishActivity();
    }

}
