/*
 * Dialog fragment that lists work genres by name and reports a tapped genre to a
 * DialogButtonListener. The arguments stored by newInstance or newInstanceWithScreen are read in
 * onCreateDialog, and the listener is resolved in onAttach. Each tap passes the dialog, the row
 * position and the matching WorkGenre to that listener. When a screen name was given, each
 * reported tap also sends a genre-confirm touch event to analytics.
 */
package jp.co.solnevan.shiftboard.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.master.entity.WorkGenre;
import jp.co.solnevan.shiftboard.dialog.BaseDialogFragment;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;

public class CustomGenrePickerDialogFragment extends BaseDialogFragment {
    private DialogHelper2.DialogButtonListener pickerListener;
    List<String> genreNames = new ArrayList<>();
    List<WorkGenre> genres = new ArrayList<>();

    /**
     * Stores no screen name, so taps from this instance send no analytics event.
     */
    public static CustomGenrePickerDialogFragment newInstance(ArrayList<WorkGenre> items, boolean cancelable) {
        CustomGenrePickerDialogFragment fragment = new CustomGenrePickerDialogFragment();
        Bundle bundle = new Bundle();
        // These argument keys are read back in onCreateDialog.
        bundle.putParcelableArrayList("workGenreList", items);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CustomGenrePickerDialogFragment newInstanceWithScreen(ArrayList<WorkGenre> items, boolean cancelable, String screenName) {
        CustomGenrePickerDialogFragment fragment = new CustomGenrePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("workGenreList", items);
        bundle.putBoolean("cancelable", cancelable);
        bundle.putString("screenName", screenName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The first match among target fragment, parent fragment and activity wins. If none
        // implements the interface, taps do nothing.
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
        genres = bundle.getParcelableArrayList("workGenreList");
        String screenName = bundle.getString("screenName");

        // Names are added in list order, so a row position indexes the same genre in genres.
        if (!genres.isEmpty()) {
            genreNames = new ArrayList<>();
            for (WorkGenre genre : genres){
                genreNames.add(genre.genreName);
            }
        }
        // The flag controls only dismissal by touching outside the dialog, and it is false when
        // the argument is missing.
        dialog.setCanceledOnTouchOutside(bundle.getBoolean("cancelable"));
        ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item_default_dialog, R.id.tv_text, genreNames));
        // リストアイテムタップ時の処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // クリック通知
                if (null != pickerListener) {
                    WorkGenre genre = null;
                    if (!genres.isEmpty()) {
                        genre = genres.get(position);
                    }

                    // The dialog is not dismissed here. Analytics is sent after this callback, and
                    // only when a listener exists and a screen name is set.
                    pickerListener.onButtonClick(getDialog(), position, genre);
                    if (!TextUtils.isEmpty(screenName)) {
                        AnalyticsTracker2.sendEventWithMap(screenName,
                                TrackingEvent.CONFIRM_GENRE.getValue(),
                                NotificationEvent.TOUCH.getValue(),
                                null, null);
                    }
                }
            }
        });
        dialog.setContentView(view);

        return dialog;
    }
}
