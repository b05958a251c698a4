/*
 * Extends the custom view with a pattern area appended below the parent's rows. The area holds a
 * caption made with addRow and a horizontal RecyclerView backed by a ShiftPatternAdapter. It shows
 * only while hasPatterns and timesShown are both true. updatePatternVisibility recomputes this
 * whenever either flag changes. The listener given to this view is also handed to the adapter, so
 * pattern taps reach the same ShiftTimeClickListener as the row taps.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.solnevan.shiftboard.ds.shop.entity.ShiftPattern;
import jp.co.solnevan.shiftboard.ui.adapter.ShiftPatternAdapter;

/**
 * The shift rows of ShiftTitlePatternTimeCustomView with the store's shift patterns under the
 * times: the pattern that matches the times is marked, and a tap on a pattern goes to the
 * listener's onPatternClick. The patterns show only with the times.
 */
public class ShiftTitlePatternTimeView extends ShiftTitlePatternTimeCustomView {

    private final LinearLayout patternLayout;
    private final TextView patternNameText;
    private final ShiftPatternAdapter patternAdapter = new ShiftPatternAdapter();
    private boolean hasPatterns;
    private boolean timesShown = true;

    public ShiftTitlePatternTimeView(Context context) {
        this(context, null);
    }

    public ShiftTitlePatternTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        patternLayout = new LinearLayout(context);
        patternLayout.setOrientation(VERTICAL);
        // Added after the super constructor has built its rows, so the pattern area sits below the
        // time row.
        addView(patternLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        patternNameText = addRow(patternLayout, 14);
        RecyclerView patternList = new RecyclerView(context);
        patternList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        patternList.setAdapter(patternAdapter);
        patternLayout.addView(patternList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // hasPatterns starts false, so the pattern area stays hidden until a non-empty list is
        // set.
        updatePatternVisibility();
    }

    @Override
    public void setShiftTimeClickListener(ShiftTimeClickListener listener) {
        super.setShiftTimeClickListener(listener);
        // Only this setter reaches the adapter; assigning the inherited field directly would leave
        // pattern taps unreported.
        patternAdapter.setClickListener(listener);
    }

    /**
     * シフトパターン一覧を設定する.
     */
    public void setShitPatternList(List<ShiftPattern> patterns) {
        patternAdapter.setPatterns(patterns);
        // An empty list hides the area even while the times are shown.
        hasPatterns = !patterns.isEmpty();
        updatePatternVisibility();
    }

    /**
     * 今の時間に当たるパターン名を表示する (null なら該当なし).
     */
    public void setPatternName(String patternName) {
        patternAdapter.setSelectedName(patternName);
        // A null name gives the caption "パターン: なし".
        patternNameText.setText("パターン: " + (patternName == null ? "なし" : patternName));
    }

    /**
     * false のときパターンを選べなくする (選択中の印も消える).
     */
    public void setPatternEnabled(boolean enabled) {
        patternAdapter.setEnabled(enabled);
    }

    @Override
    public void setTimeLayoutVisibility(boolean visible) {
        super.setTimeLayoutVisibility(visible);
        // Example: an all-day shift calls this with false, and the patterns hide even when the
        // list is non-empty.
        timesShown = visible;
        updatePatternVisibility();
    }

    private void updatePatternVisibility() {
        patternLayout.setVisibility(hasPatterns && timesShown ? View.VISIBLE : View.GONE);
    }
}
