/*
 * Binds the view_one_shot_salary_and_payday layout, where a payday section and a salary section
 * each have a LinearLayout and a TextView. inflate feeds the inflated root to bind, which finds
 * the four children by id and builds the holder, or throws NullPointerException naming the first
 * missing one.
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

public final class ViewOneShotSalaryAndPaydayBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout paydayLayout;

  @NonNull
  public final TextView paydayTextView;

  @NonNull
  public final LinearLayout salaryLayout;

  @NonNull
  public final TextView salaryTextView;

  private ViewOneShotSalaryAndPaydayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout paydayLayout, @NonNull TextView paydayTextView,
      @NonNull LinearLayout salaryLayout, @NonNull TextView salaryTextView) {
    this.rootView = rootView;
    this.paydayLayout = paydayLayout;
    this.paydayTextView = paydayTextView;
    this.salaryLayout = salaryLayout;
    this.salaryTextView = salaryTextView;
  }

  @NonNull
  public static ViewOneShotSalaryAndPaydayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; attaching to parent, if asked
    // for, follows separately and requires a non-null parent.
    View root = inflater.inflate(R.layout.view_one_shot_salary_and_payday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOneShotSalaryAndPaydayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks run payday_layout, payday_textView, salary_layout, salary_textView; a layout missing
    // only salary_layout exits after three lookups with id set to R.id.salary_layout.
    missingId: {
      id = R.id.payday_layout;
      LinearLayout paydayLayout = rootView.findViewById(id);
      if (paydayLayout == null) {
        break missingId;
      }

      id = R.id.payday_textView;
      TextView paydayTextView = rootView.findViewById(id);
      if (paydayTextView == null) {
        break missingId;
      }

      id = R.id.salary_layout;
      LinearLayout salaryLayout = rootView.findViewById(id);
      if (salaryLayout == null) {
        break missingId;
      }

      id = R.id.salary_textView;
      TextView salaryTextView = rootView.findViewById(id);
      if (salaryTextView == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout throws ClassCastException for any other root type.
      return new ViewOneShotSalaryAndPaydayBinding((LinearLayout) rootView, paydayLayout,
          paydayTextView, salaryLayout, salaryTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
