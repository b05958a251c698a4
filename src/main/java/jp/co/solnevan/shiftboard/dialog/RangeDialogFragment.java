/*
 * Asks the user to check the work records of shifts that ended in a range. newInstance stores the
 * range in the arguments. onAttach picks the listener, preferring the parent fragment over the
 * host context, and onDetach drops it. onCreateView builds a dialog with no title that does not
 * close on an outside touch, adds the check label in code and wires three click handlers. The
 * check state lives in a field, is saved in onSaveInstanceState and restored from the saved
 * bundle, and showChecked repaints the square from it.
 */
package jp.co.solnevan.shiftboard.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.viewbinding.FragmentWorkActualAppealDialogBinding;

/**
 * 勤務実績の入力を促すダイアログ.
 * <br>
 * Shown for the shifts that ended between rangeStart and rangeEnd (epoch ms). The button hands
 * the range back (Listener.onRangeConfirmed) so the host opens the shift; the check box "次回から
 * 表示しない" is reported on every change (onRangeToggled) and with the button. The close button
 * only closes the dialog.
 */
public class RangeDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onRangeToggled(RangeDialogFragment fragment, boolean isChecked);

        void onRangeConfirmed(RangeDialogFragment fragment, boolean isChecked, long rangeStart, long rangeEnd);
    }

    private Listener listener;
    private FragmentWorkActualAppealDialogBinding binding;
    private boolean checked;

    public static RangeDialogFragment newInstance(long rangeStart, long rangeEnd) {
        RangeDialogFragment fragment = new RangeDialogFragment();
        Bundle args = new Bundle();
        args.putLong("rangeStart", rangeStart);
        args.putLong("rangeEnd", rangeEnd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so a dialog shown from a fragment reports to that
        // fragment even if the activity also implements Listener. If neither implements it,
        // listener stays null and the clicks only toggle the square or dismiss.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why it comes ahead
        // of inflating and returning the view.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        getDialog().setCanceledOnTouchOutside(false);

        binding = FragmentWorkActualAppealDialogBinding.inflate(inflater, container, false);
        if (savedInstanceState != null) {
            // Restored before showChecked runs, so after recreation the square shows the state the
            // user left it in.
            checked = savedInstanceState.getBoolean("checked");
        }

        binding.modifyButton.setText("勤務実績を確認する");
        TextView checkLabel = new TextView(getContext());
        checkLabel.setText("次回から表示しない");
        checkLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // 8 dp converted to pixels for the label's left padding; at density 2.0 this is 16 px.
        checkLabel.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        binding.checkTextview.addView(checkLabel);
        showChecked();

        binding.closeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        binding.checkTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state and reports it at once, so the host sees every
                // change, not only the final one.
                checked = !checked;
                showChecked();
                if (listener != null) {
                    listener.onRangeToggled(RangeDialogFragment.this, checked);
                }
            }
        });
        binding.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is read from the arguments when the button is clicked, so it is the
                // range that newInstance stored, also after recreation.
                Bundle args = getArguments();
                if (listener != null) {
                    listener.onRangeConfirmed(RangeDialogFragment.this, checked,
                            args.getLong("rangeStart"), args.getLong("rangeEnd"));
                }
                // The dialog closes after reporting, whether or not a listener was found.
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("checked", checked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view; showChecked reads it, so it must not run after
        // this point.
        binding = null;
    }

    /**
     * The check box is a plain square: filled with the primary colour when on, grey when off.
     */
    private void showChecked() {
        binding.checkImage.setBackgroundColor(ContextCompat.getColor(requireContext(),
                checked ? R.color.primary_primary : R.color.line_gray));
    }
}
