/*
 * Binds the fragment_work_actual_appeal_dialog layout: two image views, a LinearLayout stored as
 * checkTextview, and the modify button. Both inflate overloads finish in bind, which finds these
 * four children from the root by id and wraps them with the root in one holder, throwing
 * NullPointerException for the first id that finds nothing.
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

public final class FragmentWorkActualAppealDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final LinearLayout checkTextview;

  @NonNull
  public final ImageView closeImageview;

  @NonNull
  public final Button modifyButton;

  private FragmentWorkActualAppealDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView checkImage, @NonNull LinearLayout checkTextview,
      @NonNull ImageView closeImageview, @NonNull Button modifyButton) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.checkTextview = checkTextview;
    this.closeImageview = closeImageview;
    this.modifyButton = modifyButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkActualAppealDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false), so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkActualAppealDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind needs; the
    // optional attach happens afterwards.
    View root = inflater.inflate(R.layout.fragment_work_actual_appeal_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkActualAppealDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For a root that has check_image and check_textview but no close_imageview, the third lookup
    // returns null and the break leaves id at R.id.close_imageview; modify_button is never looked
    // up.
    missingId: {
      id = R.id.check_image;
      ImageView checkImage = rootView.findViewById(id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.check_textview;
      LinearLayout checkTextview = rootView.findViewById(id);
      if (checkTextview == null) {
        break missingId;
      }

      id = R.id.close_imageview;
      ImageView closeImageview = rootView.findViewById(id);
      if (closeImageview == null) {
        break missingId;
      }

      id = R.id.modify_button;
      Button modifyButton = rootView.findViewById(id);
      if (modifyButton == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout throws ClassCastException if the layout root is
      // another type.
      return new FragmentWorkActualAppealDialogBinding((LinearLayout) rootView, checkImage,
          checkTextview, closeImageview, modifyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
