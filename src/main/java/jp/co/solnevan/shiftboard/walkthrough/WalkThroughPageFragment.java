/*
 * Builds each walkthrough page in code as one centred TextView, with no layout inflated. The INDEX
 * argument chooses which of the two PAGE_TEXTS strings it shows.
 */
package jp.co.solnevan.shiftboard.walkthrough;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import jp.co.solnevan.shiftboard.R;

/**
 * One page of the walkthrough (WalkThroughFragment). The argument INDEX ("0", "1") picks the
 * page; anything else shows the first one.
 */
public class WalkThroughPageFragment extends Fragment {

    private static final String[] PAGE_TEXTS = {
            "カレンダーの日付を選んで、シフトを登録しましょう。",
            "登録したシフトから、給与タブで給与を計算できます。",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int index = 0;
        Bundle args = getArguments();
        // Only the exact string "1" selects the second entry, so index is always 0 or 1 and
        // PAGE_TEXTS[index] stays in bounds. An INDEX stored as an int reads as null through
        // getString and falls back to page 0.
        if (args != null && "1".equals(args.getString("INDEX"))) {
            index = 1;
        }
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // Sizing in sp makes the text follow the user's font-scale setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        text.setText(PAGE_TEXTS[index]);
        return text;
    }
}
