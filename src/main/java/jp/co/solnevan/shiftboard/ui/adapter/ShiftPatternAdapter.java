/*
 * RecyclerView adapter that lists shift patterns by name and marks one as selected. Selection is
 * stored as a pattern name, not a position, and is shown only while the adapter is enabled.
 * Tapping a row stores its name as the selection, refreshes the list and passes the pattern to the
 * click listener. Each setter refreshes every row, so a change to items, selection or enabled
 * state takes effect on the next bind.
 */
package jp.co.solnevan.shiftboard.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.view.ShiftTitlePatternTimeCustomView.ShiftTimeClickListener;

/**
 * シフトパターン選択RecyclerView用Adapter
 */
public class ShiftPatternAdapter extends RecyclerView.Adapter<ShiftPatternAdapter.ShiftPatternViewHolder> {

    /** シフトパターンリスト */
    private List<ShiftPattern> patterns = new ArrayList<>();
    /** 選択中のパターン名称 */
    private String            selectedName;
    /** 選択可否 */
    private boolean           enabled;

    /**
     * When this is null, a tap is only logged to Crashlytics, and the selection stays unchanged.
     */
    private ShiftTimeClickListener clickListener;

    /**
     * シフトパターンを設定します。
     *
     * @param patterns シフトパターンリスト
     */
    public void setPatterns(List<ShiftPattern> patterns) {
        // The adapter copies the caller's items into its own list, so later changes to the
        // caller's list do not affect it. A null argument throws from addAll.
        this.patterns.clear();
        this.patterns.addAll(patterns);
        // Each setter calls notifyDataSetChanged() after changing state, so selection, enabled state and items are
        // always updated together with it.
        notifyDataSetChanged();
    }

    /**
     * 選択中のパターン名称を設定します。
     *
     * @param selectedName 選択中のパターン名称
     */
    public void setSelectedName(final String selectedName) {
        // Matching by name means every row sharing that name shows as selected. TextUtils.equals
        // also makes a null selection match a pattern whose name is null.
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    /**
     * 選択可否を設定します。
     *
     * @param enabled 選択可否
     */
    public void setEnabled(final boolean enabled) {
        // Disabling hides the selection highlight but keeps selectedName, so enabling again
        // restores it.
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    @Override
    public void onBindViewHolder(final ShiftPatternViewHolder viewHolder, int position) {

        // The item is looked up by viewHolder.getAdapterPosition() rather than by the position argument.
        final ShiftPattern pattern = patterns.get(viewHolder.getAdapterPosition());
        viewHolder.nameView.setText(pattern.getName());

        // 選択イベント
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener == null) {
                    FirebaseCrashlytics.getInstance().log("clickListener is null");
                    return;
                }
                // The selection and refresh happen before the external listener runs, so the
                // listener sees the new selection already applied.
                setSelectedName(pattern.getName());
                clickListener.onPatternClick(pattern);
            }
        });

        if (TextUtils.equals(selectedName, pattern.getName()) && enabled) {
            viewHolder.itemView.setSelected(true);
        } else {
            viewHolder.itemView.setSelected(false);
        }

        viewHolder.itemView.setEnabled(enabled);
    }

    @Override
    public ShiftPatternViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_shift_pattern_item,
                viewGroup, false);
        return new ShiftPatternViewHolder(view);
    }

    /**
     * ViewHolder
     */
    static final class ShiftPatternViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        /**
         * The name view is looked up once per holder and reused on every bind.
         */
        private ShiftPatternViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_pattern_name);
        }
    }

    /**
     * ClickListenerを設定します。
     * @param clickListener クリックイベントリスナ
     */
    public void setClickListener(ShiftTimeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
