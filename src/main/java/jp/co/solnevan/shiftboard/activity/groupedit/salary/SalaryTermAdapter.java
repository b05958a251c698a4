/*
 * Renders each salary term entry as a list row with a start date, an end date and a salary string,
 * reusing inflated rows through a view holder stored in the row's tag. The two flags set at
 * construction apply to every row: one picks the date text color, the other is passed on to the
 * item's salary formatting. Visibility, typeface and color are set again on every call because a
 * recycled row keeps whatever the previous item left on it.
 */
package jp.co.solnevan.shiftboard.activity.groupedit.salary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupSalaryTermDto;

public class SalaryTermAdapter extends ArrayAdapter<GroupSalaryTermDto> {

    private boolean textEnabled = true;
    private boolean withTax = true;

    /**
     * Passing false for textEnabled draws every row's date text in the dimmed color. withTax is
     * handed unchanged to getDisplaySalary for each row.
     */
    public SalaryTermAdapter(final Context context, int resId, boolean textEnabled, boolean withTax) {
        super(context, resId);
        this.textEnabled = textEnabled;
        this.withTax = withTax;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row is inflated only when convertView is null, and its holder is attached as the tag.
        // A recycled row takes its holder back from the tag, so the view lookups run once per
        // inflated row.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.salary_setting_list_item, null);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.salary_setting_list_layout);
            holder.termStartView = (TextView) convertView.findViewById(R.id.salary_setting_list_term_start);
            holder.termEndView = (TextView) convertView.findViewById(R.id.salary_setting_list_term_end);
            holder.salaryView = (TextView) convertView.findViewById(R.id.salary_setting_list_salary_value);
            holder.editIconView = convertView.findViewById(R.id.salary_setting_list_edit_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These resets must run before the branches below. A recycled row that last showed a
        // start-only term would otherwise keep its end view GONE.
        holder.termStartView.setVisibility(View.VISIBLE);
        holder.termEndView.setVisibility(View.VISIBLE);
        holder.termStartView.setTypeface(Typeface.DEFAULT);
        holder.termEndView.setTypeface(Typeface.DEFAULT);


        final GroupSalaryTermDto item = getItem(position);
        // By default the start view shows the start date followed by the separator label. The
        // branches below may overwrite this text.
        String startTerm = item.displayTermStartDate + getContext().getString(R.string.label_salary_term_separator);
        holder.termStartView.setText(startTerm);
        if (StringUtils.isNotBlank(item.displayTermEndDate)) {
            // When the end text equals the "all" label, that label alone goes in the start view
            // and the end view is hidden. The row then shows a single word instead of a start and
            // end pair.
            if (getContext().getString(R.string.label_salary_term_all).equals(item.displayTermEndDate)) {
                holder.termStartView.setText(item.displayTermEndDate);
                holder.termEndView.setVisibility(View.GONE);
            } else if (StringUtils.isBlank(item.displayTermStartDate)) {
                String term = getContext().getString(R.string.label_salary_term_separator) + item.displayTermEndDate;
                holder.termStartView.setText(term);
                holder.termEndView.setVisibility(View.GONE);
            } else {
                holder.termEndView.setText(item.displayTermEndDate);
            }
        } else {
            // A blank end leaves the start date with a trailing separator, which reads as an
            // open-ended term.
            holder.termEndView.setVisibility(View.GONE);
        }
        if (!this.textEnabled) {
            holder.termStartView.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));
            holder.termEndView.setTextColor(ContextCompat.getColor(getContext(), R.color.manatee));

        } else {
            holder.termStartView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            holder.termEndView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }
        holder.editIconView.setVisibility(View.VISIBLE);
        // The salary text is set for every row, whatever textEnabled is.
        String displaySalary = item.getDisplaySalary(getContext(), this.withTax);
        holder.salaryView.setText(displaySalary);

        return convertView;
    }

    private static class ViewHolder {

        LinearLayout rootLayout;

        TextView termStartView;

        TextView termEndView;

        TextView salaryView;

        View editIconView;
    }
}
