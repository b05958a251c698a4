/*
 * Builds the dialog's layout in code in onCreateView: a pager of PAGE_COUNT child-fragment pages,
 * a "n / total" caption and a button. showPosition keeps the caption and the button label in step
 * with the pager. It runs once for the first page and then on every page change. The button's
 * index check either advances one page or dismisses. onDismiss writes the preference, so closing
 * by any path counts as seen.
 */
package jp.co.solnevan.shiftboard.walkthrough;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ui.adapter.TabPagerAdapter;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

/**
 * ウォークスルー (シフトタブの使い方) ダイアログ.
 * <br>
 * Shown by the shift tab while the preference SHOW_WALK_THROUGH is true. Its pages
 * (WalkThroughPageFragment) are swiped; the button moves to the next page and on the last page
 * closes it. Once closed it clears SHOW_WALK_THROUGH, so it is shown once.
 */
public class WalkThroughFragment extends DialogFragment {

    /** ページ数 */
    private static final int PAGE_COUNT = 2;

    private ViewPager pager;
    private TextView pageText;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Window.requestFeature has to come before any content is set on the window, which is
            // why it runs first in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Only outside taps are blocked; the back key can still cancel, and that also ends in
        // onDismiss.
        getDialog().setCanceledOnTouchOutside(false);

        final float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
        // 16dp converted by density, e.g. 32px at density 2.0.
        int padding = (int) (16 * density);
        root.setPadding(padding, padding, padding, padding);

        pager = new ViewPager(requireContext());
        // The pages are child fragments, which need their container to have an id.
        pager.setId(View.generateViewId());
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), PAGE_COUNT));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * density)));

        pageText = new TextView(getContext());
        pageText.setGravity(Gravity.CENTER);
        pageText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_gray3));
        root.addView(pageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nextButton = new Button(getContext());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With PAGE_COUNT 2: page 0 moves to page 1, and page 1 dismisses.
                if (pager.getCurrentItem() < PAGE_COUNT - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // onPageSelected fires only when the page changes, so the first page's caption and label
        // are set here.
        showPosition(pager.getCurrentItem());
        return root;
    }

    private void showPosition(int position) {
        // Page 0 gives "1 / 2". Locale.US keeps ASCII digits whatever the device locale.
        pageText.setText(String.format(Locale.US, "%d / %d", position + 1, PAGE_COUNT));
        nextButton.setText(position < PAGE_COUNT - 1 ? "次へ" : "はじめる");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getContext is null once the fragment is detached; then the flag is not written and the
        // walkthrough would be shown again.
        if (getContext() != null) {
            PreferenceHelper.putBooleanPreference(getContext().getApplicationContext(), "SHOW_WALK_THROUGH", false);
        }
    }
}
