/*
 * Base for the app's dialog fragments. show() adds the fragment in a transaction committed
 * allowing state loss, and any exception thrown while doing so is recorded to Crashlytics instead
 * of propagating to the caller.
 */
package jp.co.solnevan.shiftboard.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * DialogFragment共通処理クラス
 * showの例外発生時はextendsしたクラス毎にクラッシュログ記録する
 */
public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Allowing state loss lets the add succeed even after the host has saved its state, at
            // the cost of the dialog not being restored afterwards.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
	        FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
