/*
 * Dialog fragment that lists job strings, with an optional title and two display styles, and
 * reports a tapped string to a DialogButtonListener. Arguments are stored by newInstanceWithType
 * and read back in onCreateDialog. The listener is resolved in onAttach by checking the target
 * fragment, the parent fragment and the activity, in that order. DisplayType decides which of the
 * layout's two lists is used and which row layout fills it. The stored position only scrolls the
 * list and does not mark any row.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dialog.BaseDialogFragment;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.ViewHelper;

public class CustomJobPickerDialogFragment extends BaseDialogFragment {
    private DialogHelper2.DialogButtonListener pickerListener;
    List<String> jobNames = new ArrayList<>();
    List<String> jobs = new ArrayList<>();

    public static CustomJobPickerDialogFragment newInstance(ArrayList<String> items, boolean cancelable, String title) {
        // Defaults to position 0 and the NORMAL style.
        return newInstanceWithType(items, cancelable, title, 0, DisplayType.NORMAL);
    }

    /**
     * type takes a DisplayType constant; position is the row the list scrolls to when it opens.
     */
    public static CustomJobPickerDialogFragment newInstanceWithType(ArrayList<String> items, boolean cancelable, String title, int position, int type) {
        CustomJobPickerDialogFragment fragment = new CustomJobPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("jobList", items);
        bundle.putBoolean("cancelable", cancelable);
        bundle.putString("title", title);
        bundle.putInt("position", position);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getTargetFragment() instanceof DialogHelper2.DialogButtonListener) {
            pickerListener = (DialogHelper2.DialogButtonListener) getTargetFragment();
        } else if (getParentFragment() instanceof DialogHelper2.DialogButtonListener) {
            pickerListener = (DialogHelper2.DialogButtonListener) getParentFragment();
        } else if(getActivity() instanceof DialogHelper2.DialogButtonListener) {
            pickerListener = (DialogHelper2.DialogButtonListener) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            // タイトルを非表示
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = View.inflate(getContext(), R.layout.dialog_default_list, null);
        Bundle bundle = getArguments();
        jobs = bundle.getStringArrayList("jobList");

        String title = bundle.getString("title");
        int pos = bundle.getInt("position", 0);
        // A missing type falls back to NORMAL, and any value other than LARGE_TITLE ends up in the
        // default branch below.
        int displayType = bundle.getInt("type", DisplayType.NORMAL);

        // jobNames is a copy of jobs in the same order, so adapter positions index the same entry
        // in jobs.
        if (!jobs.isEmpty()) {
            jobNames = new ArrayList<>();
            for (String job : jobs){
                jobNames.add(job);
            }
        }
        // The flag controls only dismissal by touching outside the dialog, and it is false when
        // the argument is missing.
        dialog.setCanceledOnTouchOutside(bundle.getBoolean("cancelable"));
        ListView listView = null, listView2;
        ArrayAdapter adapter = null;
        switch (displayType) {
            // Hides the default list, shows dialog_list_2 with the large-text row layout, and
            // colours the title with white text on the primary colour.
            case DisplayType.LARGE_TITLE:
                TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
                titleView.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                        R.color.primary_primary));
                titleView.setTextColor(ContextCompat.getColor(view.getContext(),
                        R.color.white));
                view.findViewById(R.id.dialog_list).setVisibility(View.GONE);
                listView2 = (ListView) view.findViewById(R.id.dialog_list_2);
                listView2.setVisibility(View.VISIBLE);
                adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_large_text_dialog, R.id.tv_text, jobNames);
                listView = listView2;

                break;
            case DisplayType.NORMAL:
            // NORMAL and every unrecognised type value use the default list and row layout.
            default:
                adapter = new ArrayAdapter(getContext(), R.layout.list_item_default_dialog, R.id.tv_text, jobNames);
                listView = (ListView) view.findViewById(R.id.dialog_list);
                break;
        }
        listView.setAdapter(adapter);
        // リストアイテムタップ時の処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // クリック通知
                if (null != pickerListener) {
                    String job = null;
                    if (!jobs.isEmpty()) {
                        job = jobs.get(position);
                    }

                    // Passes the chosen string itself. The dialog is not dismissed here.
                    pickerListener.onButtonClick(getDialog(), position, job);
                }
            }
        });
        // Runs after the adapter is set and only scrolls to pos; no row is checked or highlighted.
        listView.setSelection(pos);
        // The title area is made visible only for a non-blank title, including in LARGE_TITLE
        // mode, whose colours are set above.
        if (StringUtils.isNotBlank(title)){
            ViewHelper.setChildVisible(view, R.id.dialog_title_layout, View.VISIBLE);
            ViewHelper.setChildText(view, R.id.dialog_title, title);
        }
        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Plain int constants stored in the arguments under "type".
     */
    public static final class DisplayType {
        public static final int NORMAL = 0;
        public static final int LARGE_TITLE = 1;
    }
}
