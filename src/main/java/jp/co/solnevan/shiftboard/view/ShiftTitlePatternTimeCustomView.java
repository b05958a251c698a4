/*
 * Lays out in code a vertical stack: a store-name row, a date row hidden at first, and a
 * horizontal time row holding a start cell, a "〜" separator and an end cell. Every tappable row
 * forwards its tap to the single shiftTimeClickListener field. With no listener set, a tap does
 * nothing. The setters format Dates through DateUtils and only change text; the values stay with
 * the owner. addRow and dp are protected final so a subclass can add rows in the same style and
 * size.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.util.DateUtils;

/**
 * Rows of a shift being edited: the store name, the day (for an all-day or rest shift) and the
 * start and end times. A tap on a row is passed to the ShiftTimeClickListener; the view does not
 * change the values itself, the owner sets them back after its picker.
 */
public class ShiftTitlePatternTimeCustomView extends LinearLayout {

    /**
     * Taps on the rows, and on a shift pattern of ShiftTitlePatternTimeView's list.
     */
    public interface ShiftTimeClickListener {
        void onStoreNameClick();

        void onDateClick();

        void onStartTimeClick();

        void onEndTimeClick();

        void onPatternClick(ShiftPattern pattern);
    }

    private final TextView storeNameText;
    private final TextView dateText;
    private final LinearLayout timeLayout;
    private final TextView startTimeText;
    private final TextView endTimeText;
    /**
     * Protected so a subclass can forward further taps to the same listener.
     */
    protected ShiftTimeClickListener shiftTimeClickListener;

    public ShiftTitlePatternTimeCustomView(Context context) {
        this(context, null);
    }

    public ShiftTitlePatternTimeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        storeNameText = addRow(this, 16);
        storeNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction or never; each row checks it at tap
                // time rather than capturing it.
                if (shiftTimeClickListener != null) {
                    shiftTimeClickListener.onStoreNameClick();
                }
            }
        });

        // Shown instead of the times while they are hidden (all-day and rest shifts).
        dateText = addRow(this, 16);
        dateText.setVisibility(View.GONE);
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shiftTimeClickListener != null) {
                    shiftTimeClickListener.onDateClick();
                }
            }
        });

        // The time cells live in their own horizontal layout so that one visibility change hides
        // both times and the separator together.
        timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(HORIZONTAL);
        timeLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(timeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        startTimeText = addTimeCell(timeLayout);
        startTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shiftTimeClickListener != null) {
                    shiftTimeClickListener.onStartTimeClick();
                }
            }
        });
        // The separator has no click listener, so a tap on it reaches neither time.
        TextView separator = new TextView(context);
        separator.setText("〜");
        separator.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        timeLayout.addView(separator);
        endTimeText = addTimeCell(timeLayout);
        endTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shiftTimeClickListener != null) {
                    shiftTimeClickListener.onEndTimeClick();
                }
            }
        });
    }

    /**
     * Adds a full-width, tappable text row to the parent.
     */
    protected final TextView addRow(LinearLayout parent, int textSizeSp) {
        TextView row = new TextView(getContext());
        int padding = dp(12);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        // The parent is always a LinearLayout here, so the LinearLayout.LayoutParams resolved from
        // this class fit it; each row spans the full width, which makes the whole width tappable.
        parent.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addTimeCell(LinearLayout parent) {
        TextView cell = new TextView(getContext());
        int padding = dp(12);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cell.setTextColor(ContextCompat.getColor(getContext(), R.color.celestial_blue));
        // Width 0 with weight 1 makes the two cells split the space left after the separator
        // equally, whatever their text lengths.
        parent.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }

    /**
     * The cast truncates toward zero; e.g. 12dp at density 2.625 is 31.5, giving 31px.
     */
    protected final int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setShiftTimeClickListener(ShiftTimeClickListener listener) {
        this.shiftTimeClickListener = listener;
    }

    public void setStoreName(String storeName) {
        storeNameText.setText(storeName);
    }

    public void hideStoreName() {
        // GONE takes the row out of the layout, so the rows below move up.
        storeNameText.setVisibility(View.GONE);
    }

    /**
     * 開始日時を表示する (例: "4/1(月) 09:00").
     */
    public void setStartTime(Date startTime) {
        startTimeText.setText(DateUtils.formatDateWeekdayTime(startTime));
    }

    /**
     * 終了日時を表示する.
     */
    public void setEndTime(Date endTime) {
        endTimeText.setText(DateUtils.formatDateWeekdayTime(endTime));
    }

    /**
     * 終日・休みのシフトの日付を表示する.
     */
    public void setDateTime(Date date) {
        dateText.setText(DateUtils.formatDateWithWeekday(date));
    }

    /**
     * Shows the start and end times, or (false) the day row in their place.
     */
    public void setTimeLayoutVisibility(boolean visible) {
        // The two rows always get opposite visibilities here, so after this call exactly one of
        // them shows.
        timeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        dateText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the whole view.
     */
    public void setShiftTitlePatternTimeVisibility(boolean visible) {
        // GONE removes the whole view from its parent's layout rather than leaving an empty gap.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
