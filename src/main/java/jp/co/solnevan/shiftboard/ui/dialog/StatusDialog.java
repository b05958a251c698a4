/*
 * A Status parcelled into the arguments decides the wording and which link rows show. The host is
 * looked up in onAttach, the parent fragment first and then the activity, and dropped in onDetach;
 * a host that implements Listener is told through onDismiss. termsFlag alone names the terms, both
 * flags name both, and any other case names the privacy policy. Back and outside touches do not
 * close it.
 */
package jp.co.solnevan.shiftboard.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.repository.Status;
import jp.co.solnevan.shiftboard.utilx.PolicyLinks;
import jp.co.solnevan.shiftboard.viewbinding.FragmentPrivacyPolicyDialogBinding;

/**
 * 利用規約・プライバシーポリシーの改定のお知らせ.
 * <br>
 * Shown when the agreement status says the user has not yet seen the current terms or privacy
 * policy: it links to the one (or both) that changed; OK closes it. When it closes, for any
 * reason, the host hears Listener.onDialogDismissed.
 */
public class StatusDialog extends DialogFragment {

    public interface Listener {
        void onDialogDismissed();
    }

    private Listener listener;

    public static StatusDialog newInstance(Status status) {
        StatusDialog dialog = new StatusDialog();
        Bundle args = new Bundle();
        args.putParcelable("status", status);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins when both it and the activity implement Listener; when neither
        // does, listener stays null and dismissal reports to no one.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a dismissal after detaching does not call into a host that is gone.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only works before the window gets content, which the fragment sets from
        // the returned view afterwards.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Only OK closes it, so the notice is not missed by a stray touch.
        setCancelable(false);

        // The dialog must be created through newInstance, since status is used below without a
        // null check.
        final Status status = getArguments().getParcelable("status");
        FragmentPrivacyPolicyDialogBinding binding = FragmentPrivacyPolicyDialogBinding.inflate(inflater, container, false);

        String changed;
        // E.g. termsFlag true and privacyPolicyFlag false gives 利用規約, and both false falls to the
        // else branch and names the privacy policy.
        if (status.termsFlag && status.privacyPolicyFlag) {
            changed = "利用規約とプライバシーポリシー";
        } else if (status.termsFlag) {
            changed = "利用規約";
        } else {
            changed = "プライバシーポリシー";
        }
        // The same phrase starts both texts, e.g. both flags give the title
        // 利用規約とプライバシーポリシー改定のお知らせ.
        binding.titleTextView.setText(changed + "改定のお知らせ");
        binding.messageTextView.setText(changed + "を改定しました。内容をご確認ください。");
        binding.noteTextView.setText("内容は上のリンクからご確認いただけます。");

        // terms_layout is an empty row: its link text is added here.
        TextView termsLink = new TextView(getContext());
        termsLink.setText("利用規約");
        termsLink.setTextColor(ContextCompat.getColor(requireContext(), R.color.celestial_blue));
        termsLink.setTextSize(14);
        binding.termsLayout.addView(termsLink);

        // Each link row shows only for a changed document, so with one flag set, the other row
        // takes no space.
        binding.termsLayout.setVisibility(status.termsFlag ? View.VISIBLE : View.GONE);
        binding.privacyPolicyLayout.setVisibility(status.privacyPolicyFlag ? View.VISIBLE : View.GONE);
        // The whole row is the tap target, including the label added above.
        binding.termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyLinks.openTerms(v.getContext());
            }
        });
        binding.privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyLinks.openPrivacyPolicy(v.getContext());
            }
        });
        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Runs for every dismissal, the OK button's dismiss() included.
            listener.onDialogDismissed();
        }
    }
}
