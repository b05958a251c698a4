/*
 * Shows a DialogFragment through a FragmentManager unless the manager is null, has saved its
 * state, or already has a dialog on screen under the same tag. The two-argument form uses the
 * canonical name of the dialog class as the tag.
 */
package jp.co.solnevan.shiftboard.utilx;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class DialogHelper {
    public static final DialogHelper INSTANCE = new DialogHelper();

    private DialogHelper() {
    }

    public static void showIfNotShowing(@Nullable FragmentManager fragmentManager, @NonNull DialogFragment dialog, @Nullable String tag) {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            if (tag == null) {
                // getCanonicalName is null for anonymous and local classes, and in that case
                // nothing is shown.
                tag = dialog.getClass().getCanonicalName();
            }
            if (tag == null) return;
            DialogFragment oldDialog = null;
            Fragment old = fragmentManager.findFragmentByTag(tag);
            if (old instanceof DialogFragment) oldDialog = (DialogFragment) old;

            // An old fragment whose dialog is hidden or gone stays registered, and the new dialog
            // is added under the same tag next to it.
            if (oldDialog != null) {
                Dialog oldDialogDialog = oldDialog.getDialog();
                if (oldDialogDialog != null && oldDialogDialog.isShowing()) {
                    // Old fragment is still showing, so do nothing
                    return;
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, tag);
            // The commit is queued, not run here, so findFragmentByTag may not see this dialog
            // until the transaction runs.
            transaction.commitAllowingStateLoss();
        }
    }

    public static void showIfNotShowing(@Nullable FragmentManager fragmentManager, @NonNull DialogFragment dialog) {
        showIfNotShowing(fragmentManager, dialog, null);
    }
}
