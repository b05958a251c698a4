/*
 * Holds the button, close image and image view of the fragment_shift_share_description_dialog
 * layout, whose root must be a LinearLayout. inflate produces the root view and hands it to bind,
 * and bind resolves the three children by id, building the holder only when all are found.
 */
package jp.co.solnevan.shiftboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;

public final class FragmentShiftShareDescriptionDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView imageView;

  private FragmentShiftShareDescriptionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull ImageView closeButton, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.button = button;
    this.closeButton = closeButton;
    this.imageView = imageView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShiftShareDescriptionDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShiftShareDescriptionDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_shift_share_description_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShiftShareDescriptionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order is button, close_button, imageView; if button is missing, the block exits on the first
    // lookup with id still R.id.button, and the later ids are never searched.
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new FragmentShiftShareDescriptionDialogBinding((LinearLayout) rootView, button,
          closeButton, imageView);
    }
    // Reached only through a break, so id always names a view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
