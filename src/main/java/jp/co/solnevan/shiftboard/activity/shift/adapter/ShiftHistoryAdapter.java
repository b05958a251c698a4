/*
 * Shows shift history rows, each with a time range or an all-day or rest label and a display name
 * that a pattern name is merged into when present. addedPositions marks rows that show the
 * layout_shift_add overlay. addPosition queues a position and removeFirstPosition drops the
 * oldest. getView shows the overlay for listed positions and fades it out on a row that shows it
 * but is not listed.
 */
package jp.co.solnevan.shiftboard.activity.shift.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.ShiftType;
import jp.co.solnevan.shiftboard.util.ShiftUtils;

/**
 * シフトトップドロワーのシフト履歴リストアダプタ
 */
public class ShiftHistoryAdapter extends ArrayAdapter<ShiftData> {

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the lookups.
     */
    private static class HistoryItemViewHolder {

        private TextView startHourText;

        private TextView endHourText;

        private TextView hyphenText;

        private TextView nameText;

        private RelativeLayout addLayout;
    }

    public ShiftHistoryAdapter(FragmentActivity activity, List<ShiftData> objects)  {
        // The -1 layout id is never inflated, because getView inflates its own layout.
        super(activity, -1, objects);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Static, so one lock is shared by every instance; addPosition and removeFirstPosition change
     * the list under it.
     */
    private static final Object LOCK = new Object();

    /**
     * 追加したポジション
     */
    private final List<Integer> addedPositions = new ArrayList<>();

    private final LayoutInflater inflater;

    /**
     * Duplicates are kept, so a position added twice needs two removals before its overlay goes
     * away.
     */
    public void addPosition(final int position) {
        synchronized (LOCK) {
            addedPositions.add(position);
        }
    }

    public boolean containsPosition(int position) {
        return addedPositions.contains(position);
    }

    /**
     * Removes the oldest entry in insertion order, whatever its value, and does nothing on an
     * empty list.
     */
    public void removeFirstPosition() {
        synchronized (LOCK) {
            if (!addedPositions.isEmpty()) {
                // With an int argument this is remove(int index), not removal of the value 0.
                addedPositions.remove(0);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShiftData data = getItem(position);
        final HistoryItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shift_top_drawer_shift_history_item, null);

            holder = new HistoryItemViewHolder();
            holder.startHourText = (TextView) convertView
                    .findViewById(R.id.include_common_shift_time_start_hour);
            holder.endHourText = (TextView) convertView
                    .findViewById(R.id.include_common_shift_time_end_hour);
            holder.hyphenText = (TextView) convertView
                                    .findViewById(R.id.include_common_shift_time_hyphen_hour);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.adapter_shift_top_drawer_shift_history_item_name_text);
            holder.addLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_shift_add);
            // New rows start with the overlay hidden, so the fade below only runs for a row that
            // was showing it.
            holder.addLayout.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (HistoryItemViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row's text as it was, and only the overlay is updated.
        if (data != null) {
            if (ShiftType.HOPE_BEFORE_ALLDAY.getCode().equals(data.status)
                    || ShiftType.HOPE_AFTER_ALLDAY.getCode().equals(data.status)) {
                holder.startHourText.setText(getContext().getString(R.string.shift_detail_title_allday));
                holder.endHourText.setVisibility(View.GONE);
                holder.hyphenText.setVisibility(View.GONE);
            }
            else if (ShiftType.HOPE_BEFORE_ABSENCE.getCode().equals(data.status)
                    || ShiftType.HOPE_AFTER_ABSENCE.getCode().equals(data.status)) {
                holder.startHourText.setText(getContext().getString(R.string.shift_detail_title_rest));
                holder.endHourText.setVisibility(View.GONE);
                holder.hyphenText.setVisibility(View.GONE);
            } else {
                holder.startHourText.setText(DateUtils.formatHourMinuteAlt(data.startTime));
                holder.endHourText.setText(DateUtils.formatHourMinuteAlt(data.endTime));
                holder.endHourText.setVisibility(View.VISIBLE);
                // The end time and hyphen are made visible again, since a recycled row may have
                // hidden them for an all-day or rest item.
                holder.hyphenText.setVisibility(View.VISIBLE);
            }
            String name = data.getDisplayName(getContext());
            String patternName = ShiftUtils.findPatternNameFor(data);
            if (TextUtils.isEmpty(patternName)) {
                holder.nameText.setText(name);
            } else {
                String humanReadPatternName = getContext().getString(R.string.shift_pattern_myshift_name, name, patternName);
                // The resource string is filled with the display name and pattern name and then
                // parsed as HTML for display.
                holder.nameText.setText(Html.fromHtml(humanReadPatternName));
            }
        }

        if (addedPositions.contains(position)) {
            holder.addLayout.setVisibility(View.VISIBLE);
        } else {
            // A recycled row still showing the overlay from another position fades from full to
            // zero opacity over 400 ms and is marked INVISIBLE.
            if (holder.addLayout.getVisibility() == View.VISIBLE) {
                AlphaAnimation anime = new AlphaAnimation(1, 0);
                anime.setDuration(400L);
                holder.addLayout.startAnimation(anime);
            }
            holder.addLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
