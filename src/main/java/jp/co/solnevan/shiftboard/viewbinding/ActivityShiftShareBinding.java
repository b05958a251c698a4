/*
 * Holds typed references to the views of the activity_shift_share layout. Either inflate the
 * layout through an inflate overload, or pass an already inflated root to bind; both paths end in
 * bind, which looks up eight required child views by id and builds the holder. The root must be a
 * LinearLayout and every id must be present, otherwise bind throws before any holder exists.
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
import jp.co.solnevan.shiftboard.view.ModalHeaderView;
import jp.co.solnevan.shiftboard.view.SBSlideButton;

public final class ActivityShiftShareBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout endDateLayout;

  @NonNull
  public final TextView endDateTextView;

  @NonNull
  public final ModalHeaderView headerView;

  @NonNull
  public final TextView linkedNoteTextView;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final SBSlideButton slideButton;

  @NonNull
  public final LinearLayout startDateLayout;

  @NonNull
  public final TextView startDateTextView;

  private ActivityShiftShareBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout endDateLayout, @NonNull TextView endDateTextView,
      @NonNull ModalHeaderView headerView, @NonNull TextView linkedNoteTextView,
      @NonNull Button shareButton, @NonNull SBSlideButton slideButton,
      @NonNull LinearLayout startDateLayout, @NonNull TextView startDateTextView) {
    this.rootView = rootView;
    this.endDateLayout = endDateLayout;
    this.endDateTextView = endDateTextView;
    this.headerView = headerView;
    this.linkedNoteTextView = linkedNoteTextView;
    this.shareButton = shareButton;
    this.slideButton = slideButton;
    this.startDateLayout = startDateLayout;
    this.startDateTextView = startDateTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShiftShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the layout's own root layout parameters are not
    // applied and the view is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShiftShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can build matching layout params and never attaches here;
    // attaching happens below, so bind always receives the new root rather than the parent.
    View root = inflater.inflate(R.layout.activity_shift_share, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShiftShareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before calling findViewById, so a null result leaves id holding that
    // view's id. For example, if end_date_layout exists but end_date_textView does not, the block
    // exits with id equal to R.id.end_date_textView and the remaining six ids are never searched.
    missingId: {
      id = R.id.end_date_layout;
      LinearLayout endDateLayout = rootView.findViewById(id);
      if (endDateLayout == null) {
        break missingId;
      }

      id = R.id.end_date_textView;
      TextView endDateTextView = rootView.findViewById(id);
      if (endDateTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      ModalHeaderView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.linked_note_textView;
      TextView linkedNoteTextView = rootView.findViewById(id);
      if (linkedNoteTextView == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.slide_button;
      SBSlideButton slideButton = rootView.findViewById(id);
      if (slideButton == null) {
        break missingId;
      }

      id = R.id.start_date_layout;
      LinearLayout startDateLayout = rootView.findViewById(id);
      if (startDateLayout == null) {
        break missingId;
      }

      id = R.id.start_date_textView;
      TextView startDateTextView = rootView.findViewById(id);
      if (startDateTextView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityShiftShareBinding((LinearLayout) rootView, endDateLayout, endDateTextView,
          headerView, linkedNoteTextView, shareButton, slideButton, startDateLayout,
          startDateTextView);
    }
    // Converts the numeric id to its resource name, so the exception message names the missing
    // view, such as end_date_textView, instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
