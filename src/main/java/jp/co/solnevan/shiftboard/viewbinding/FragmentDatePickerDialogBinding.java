/*
 * Binds the fragment_date_picker_dialog layout to typed fields for its cancel and ok buttons, date
 * picker and title text. The inflate overloads inflate the layout and pass the new root to bind,
 * which fetches the four required views by id in a fixed order and fails with a
 * NullPointerException naming the first one it cannot find.
 */
package jp.co.solnevan.shiftboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;

public final class FragmentDatePickerDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoBackgroundButton cancelButton;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final AutoBackgroundButton okButton;

  @NonNull
  public final TextView titleTextView;

  private FragmentDatePickerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AutoBackgroundButton cancelButton, @NonNull DatePicker datePicker,
      @NonNull AutoBackgroundButton okButton, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.datePicker = datePicker;
    this.okButton = okButton;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach, so the caller must add the returned root to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching afterwards with addView keeps the
    // inflated root, not the parent, as the view handed to bind.
    View root = inflater.inflate(R.layout.fragment_date_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatePickerDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run cancel_button, datePicker, ok_button, then title_textView; if only ok_button is
    // absent, the first two succeed and the block exits with id set to R.id.ok_button.
    missingId: {
      id = R.id.cancel_button;
      AutoBackgroundButton cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.ok_button;
      AutoBackgroundButton okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so a layout with another root class fails here
      // with ClassCastException.
      return new FragmentDatePickerDialogBinding((LinearLayout) rootView, cancelButton, datePicker,
          okButton, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
