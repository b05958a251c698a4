/*
 * Gives typed access to the six child views of the fragment_privacy_policy_dialog layout,
 * including its two LinearLayout sections and the ok button. A holder is built only by bind,
 * reached directly with an existing view or through the inflate overloads; bind checks every child
 * id in turn and either returns a fully populated holder or throws, so no field is ever null.
 */
package jp.co.solnevan.shiftboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;

public final class FragmentPrivacyPolicyDialogBinding {
  /**
   * Private; callers reach the root only via getRoot, which returns the same LinearLayout that
   * bind cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final TextView noteTextView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout privacyPolicyLayout;

  @NonNull
  public final LinearLayout termsLayout;

  @NonNull
  public final TextView titleTextView;

  private FragmentPrivacyPolicyDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageTextView, @NonNull TextView noteTextView, @NonNull Button okButton,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull LinearLayout termsLayout,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.messageTextView = messageTextView;
    this.noteTextView = noteTextView;
    this.okButton = okButton;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.termsLayout = termsLayout;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; when attachToParent is true the root is added to parent in the
    // next step, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_privacy_policy_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyPolicyDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked as message_textView, noteTextView, ok_button, privacy_policy_layout,
    // terms_layout, title_textView, so a layout lacking both terms_layout and title_textView
    // reports only terms_layout, because the break happens at the first null.
    missingId: {
      id = R.id.message_textView;
      TextView messageTextView = rootView.findViewById(id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.noteTextView;
      TextView noteTextView = rootView.findViewById(id);
      if (noteTextView == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_layout;
      LinearLayout privacyPolicyLayout = rootView.findViewById(id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.terms_layout;
      LinearLayout termsLayout = rootView.findViewById(id);
      if (termsLayout == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      return new FragmentPrivacyPolicyDialogBinding((LinearLayout) rootView, messageTextView,
          noteTextView, okButton, privacyPolicyLayout, termsLayout, titleTextView);
    }
    // getResourceName turns the stored int id into its resource name for the message; it runs only
    // after a break, never on success.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
