/*
 * Binds the view_one_shot_salary_allowance layout, which pairs a LinearLayout with a TextView for
 * each of night salary, overtime and transportation. inflate inflates the layout and hands its
 * root to bind; bind resolves all six children by id, pair by pair, and returns a holder only when
 * every one exists.
 */
package jp.co.solnevan.shiftboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.solnevan.shiftboard.R;

public final class ViewOneShotSalaryAllowanceBinding {
  /**
   * The root passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout nightSalaryLayout;

  @NonNull
  public final TextView nightSalaryTextView;

  @NonNull
  public final LinearLayout overtimeLayout;

  @NonNull
  public final TextView overtimeTextView;

  @NonNull
  public final LinearLayout transportationLayout;

  @NonNull
  public final TextView transportationTextView;

  private ViewOneShotSalaryAllowanceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout nightSalaryLayout, @NonNull TextView nightSalaryTextView,
      @NonNull LinearLayout overtimeLayout, @NonNull TextView overtimeTextView,
      @NonNull LinearLayout transportationLayout, @NonNull TextView transportationTextView) {
    this.rootView = rootView;
    this.nightSalaryLayout = nightSalaryLayout;
    this.nightSalaryTextView = nightSalaryTextView;
    this.overtimeLayout = overtimeLayout;
    this.overtimeTextView = overtimeTextView;
    this.transportationLayout = transportationLayout;
    this.transportationTextView = transportationTextView;
  }

  @NonNull
  public static ViewOneShotSalaryAllowanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent given only for layout params; addView then attaches when
    // requested, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.view_one_shot_salary_allowance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOneShotSalaryAllowanceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each pair is looked up layout first, then text view; if overtime_textView is missing, both
    // night salary views and overtime_layout are found, the break leaves id at
    // R.id.overtime_textView, and the transportation ids are never looked up.
    missingId: {
      id = R.id.night_salary_layout;
      LinearLayout nightSalaryLayout = rootView.findViewById(id);
      if (nightSalaryLayout == null) {
        break missingId;
      }

      id = R.id.night_salary_textView;
      TextView nightSalaryTextView = rootView.findViewById(id);
      if (nightSalaryTextView == null) {
        break missingId;
      }

      id = R.id.overtime_layout;
      LinearLayout overtimeLayout = rootView.findViewById(id);
      if (overtimeLayout == null) {
        break missingId;
      }

      id = R.id.overtime_textView;
      TextView overtimeTextView = rootView.findViewById(id);
      if (overtimeTextView == null) {
        break missingId;
      }

      id = R.id.transportation_layout;
      LinearLayout transportationLayout = rootView.findViewById(id);
      if (transportationLayout == null) {
        break missingId;
      }

      id = R.id.transportation_textView;
      TextView transportationTextView = rootView.findViewById(id);
      if (transportationTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views, which satisfies the NonNull
      // fields.
      return new ViewOneShotSalaryAllowanceBinding((LinearLayout) rootView, nightSalaryLayout,
          nightSalaryTextView, overtimeLayout, overtimeTextView, transportationLayout,
          transportationTextView);
    }
    // Builds the message from the resource name of the id left by the break, so the exception
    // identifies the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
