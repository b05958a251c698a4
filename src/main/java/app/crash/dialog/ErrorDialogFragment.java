/*
 * Provides a DialogFragment that builds an AlertDialog from a title and message kept in its
 * arguments, plus buttons and listeners kept in plain fields. The setters must run before the
 * dialog is created, since onCreateDialog reads the fields only then.
 */
package app.crash.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class ErrorDialogFragment extends androidx.fragment.app.DialogFragment {
    protected String negativeText;
    protected DialogInterface.OnClickListener negativeListener;
    protected String positiveText;
    protected DialogInterface.OnClickListener positiveListener;
    protected DialogInterface.OnCancelListener cancelListener;
    protected DialogConfigurator configurator;
    protected DialogInterface.OnDismissListener dismissListener;

    /**
     * Only the title and message go into the arguments bundle, which is what survives recreation.
     */
    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has lost its listeners and with them its buttons, so it closes; the
        // next version check shows it again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // A button is added only when its listener is set, so a fragment with no listeners shows
        // no buttons.
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        AlertDialog dialog = builder.create();
        // The configurator runs on the created dialog before the dismiss listener, the key
        // listener and the outside-touch setting are applied, so those later calls replace any of
        // the same settings it made.
        if (configurator != null) {
            configurator.configure(dialog);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back cancels only on key release and only when isCancelable() is true. Returning
                // true consumes the event; otherwise back falls through to the default handling.
                if (isCancelable() && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialogInterface.cancel();
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwards the fragment's cancel callback to the caller's listener; the same listener is
        // also set on the builder.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    /**
     * Hook that adjusts the built AlertDialog before onCreateDialog returns it.
     */
    public interface DialogConfigurator {
        void configure(AlertDialog alertDialog);
    }
}
