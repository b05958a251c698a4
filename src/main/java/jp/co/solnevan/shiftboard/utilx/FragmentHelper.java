/*
 * Shows and removes fragments through a FragmentManager and does nothing when the manager is null
 * or has saved its state. Every method is static synchronized, so all calls share one class-wide
 * lock; showFragment calls removeFragment while holding it, which works because the lock is
 * reentrant. Each transaction is run at once with executePendingTransactions, so a later
 * findFragmentByTag sees the result.
 */
package jp.co.solnevan.shiftboard.utilx;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentHelper {
    public static final FragmentHelper INSTANCE = new FragmentHelper();

    private FragmentHelper() {
    }

    /**
     * Does nothing when the manager is null, when isStateSaved() returns true, or when no fragment carries
     * the tag.
     */
    public static synchronized void removeFragment(@Nullable FragmentManager fragmentManager, @NonNull String tag) {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) return;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Running the removal now means that a following add under the same tag no longer
            // finds the removed fragment.
            fragmentManager.executePendingTransactions();
        }
    }

    public static synchronized void show(@Nullable FragmentManager fragmentManager, @NonNull DialogFragment dialogFragment) {
        showFragment(fragmentManager, dialogFragment, null, null);
    }

    public static synchronized void showWithTag(@Nullable FragmentManager fragmentManager, @NonNull DialogFragment dialogFragment, @NonNull String tag) {
        showFragment(fragmentManager, dialogFragment, tag, null);
    }

    public static synchronized void showFragment(@Nullable FragmentManager fragmentManager, @NonNull DialogFragment dialogFragment, @Nullable String tag, @Nullable Fragment targetFragment) {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            if (tag == null) {
                // The default tag is the canonical name of the class; that name is null for
                // anonymous or local classes, and then nothing is shown.
                tag = dialogFragment.getClass().getCanonicalName();
            }
            if (tag == null) return;
            DialogFragment oldDialog = null;
            Fragment old = fragmentManager.findFragmentByTag(tag);
            if (old instanceof DialogFragment) oldDialog = (DialogFragment) old;

            if (oldDialog != null) {
                Dialog oldDialogDialog = oldDialog.getDialog();
                if (oldDialogDialog != null && oldDialogDialog.isShowing()) {
                    // Old fragment is still showing, so do nothing
                    return;
                }

                // A stale fragment under the tag whose dialog is not showing is removed first, so
                // only the new dialog holds the tag.
                removeFragment(fragmentManager, tag);
            }

            if (targetFragment != null) {
                // The target is set before the add, with request code 0.
                dialogFragment.setTargetFragment(targetFragment, 0);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialogFragment, tag);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }
}
