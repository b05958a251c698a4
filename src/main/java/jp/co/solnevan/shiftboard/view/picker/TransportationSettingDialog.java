/*
 * Shows a dialog for entering a transportation cost on up to five digit pickers, plus a two-entry
 * type picker, and reports the number and type to a listener. The digits are held in columnValues,
 * with index 0 as the ones digit. onCreateView loads them from the arguments, zeroes and hides the
 * pickers above the requested column count, and pushes the digits to the views. Set rebuilds the
 * number from all five pickers, calls the listener and dismisses. It then logs an analytics event
 * when a screen name was supplied.
 */
package jp.co.solnevan.shiftboard.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DisplayFormats;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.view.AutoBackgroundButton;
import jp.co.solnevan.shiftboard.view.NumberPicker;

public class TransportationSettingDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * View ids in digit order: index 0 is the ones column and index 4 the ten-thousands column.
     */
    private final int[] columnIds = { R.id.dialog_number_picker_column_1,
            R.id.dialog_number_picker_column_2, R.id.dialog_number_picker_column_3,
            R.id.dialog_number_picker_column_4, R.id.dialog_number_picker_column_5 };

    private final int[] columnValues = {0,0,0,0,0};

    /**
     * Titles for the type picker. The selected index is what transportType holds and what the
     * listener receives.
     */
    private final String[] typeTitles = {"一日", "一ヶ月"};
    private SBTextPicker typePicker;
    private int dialogId;
    private int transportType = 0;
    private String screenName;

    public TransportationSettingDialog() {
    }

    public interface OnTransportationSettingDialogListener {
        /**
         * value is the entered number, data is the dialog id passed as an Object, and
         * transportType is the type picker's index.
         */
        void onTransportationSet(long value, Object data, int transportType);
    }

    private final NumberPicker[] columnPickers = new NumberPicker[5];
    private int visibleColumns = 5;
    private OnTransportationSettingDialogListener listener;

    public static TransportationSettingDialog newInstance(int dialogId, int column, int type,
                                                          Integer selectedValue) {

        TransportationSettingDialog f = new TransportationSettingDialog();

        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putInt("column", column);
        args.putInt("type", type);
        if (selectedValue != null) {
            args.putInt("selectedValue", selectedValue);
        }

        f.setArguments(args);

        return f;
    }

    /**
     * Same as newInstance, but it also stores screenName, which turns on the analytics event in
     * onClick.
     */
    public static TransportationSettingDialog newInstanceWithScreenName(int dialogId, int column, int type,
                                                                        Integer selectedValue, String screenName) {

        TransportationSettingDialog f = new TransportationSettingDialog();

        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putInt("column", column);
        args.putInt("type", type);
        if (selectedValue != null) {
            args.putInt("selectedValue", selectedValue);
        }
        args.putString("screenName", screenName);

        f.setArguments(args);

        return f;
    }

    private long computeValue() {
        long n = 1;
        long val = 0;
        for (NumberPicker numberPicker : columnPickers) {
            // Each picker is weighted by the next power of ten: digits 5, 2, 1, 0, 0 give 5 + 20 +
            // 100 = 125. Hidden pickers are included, but onCreateView has set them to 0.
            val += numberPicker.getValue() * n;
            n *= 10;
        }
        return val;
    }

    // 設定したポジションよりも上のNumPickerは入力できない！
    private void setVisibleColumns(int column) {
        // Counts above 5 are capped at the number of pickers. The count decides which high columns
        // are hidden and is passed to the clamp in setValueToColumns.
        if (column > 5) {
            this.visibleColumns = 5;
        } else {
            this.visibleColumns = column;
        }
    }

    private void setValueToColumns(final long value) {
        // The inner format builds "%05d", so the clamped value is zero-padded to five characters;
        // anything longer is cut to its first five.
        String valString = String.format(String.format(Locale.getDefault(), "%%0%dd", 5), DisplayFormats.clampToDigits(value, visibleColumns));
        if (valString.length() > 5) {
            valString = valString.substring(0, 5);
        }
        // c walks the string left to right while i walks the array from 4 down. So "00320" gives
        // columnValues 0, 2, 3, 0, 0, with the ones digit at index 0.
        for (int c = 0, i = 4; c < 5; ++c, --i) {
            columnValues[i] = valString.charAt(c) - '0';

        }

    }

    private void updatePickers() {
        for (int i = 0; i < columnValues.length; i++) {
            // Needs columnPickers and typePicker to be looked up first, which is why onCreateView
            // calls it last.
            columnPickers[i].setValue(columnValues[i]);
        }
        typePicker.setValue(transportType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener on the parent fragment takes precedence over the context. If neither
        // implements it, Set only dismisses.
        if(getParentFragment() instanceof OnTransportationSettingDialogListener){
            listener = (OnTransportationSettingDialogListener) getParentFragment();
        } else {
            if(context instanceof OnTransportationSettingDialogListener){
                listener = (OnTransportationSettingDialogListener) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        getDialog().setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        dialogId = args.getInt("id");
        transportType = args.getInt("type");

        // The column count is set before the value is split, because setValueToColumns clamps
        // using visibleColumns.
        setVisibleColumns(args.getInt("column"));
        if (args.containsKey("selectedValue")) {
            setValueToColumns(args.getInt("selectedValue"));
        }
        // Null when the dialog was created through newInstance, which leaves the analytics event
        // off.
        screenName = args.getString("screenName");

        View v = inflater.inflate(R.layout.transportation_setting_dialog, container, false);

        this.typePicker = (SBTextPicker) v.findViewById(R.id.transportation_type);
        typePicker.setTitles(typeTitles);

        for (int i = 0; i < columnIds.length; ++i) {
            columnPickers[i] = (NumberPicker) v.findViewById(columnIds[i]);

            // Pickers from visibleColumns upward hold the highest digits; they are zeroed and
            // hidden. With column 3, only the ones, tens and hundreds pickers stay visible.
            if (i >= visibleColumns) {
                columnValues[i] = 0;
                columnPickers[i].setVisibility(View.GONE);
            }
        }

        AutoBackgroundButton cancelButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_cancel);
        AutoBackgroundButton setButton = (AutoBackgroundButton) v
                .findViewById(R.id.bt_set);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        updatePickers();

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_set:

                if (listener != null) {
                    // The type is read from the picker only when a listener exists.
                    transportType = typePicker.getValue();
                    listener.onTransportationSet(computeValue(), dialogId, transportType);
                }

                dismiss();

                // The event is sent after dismiss, whether or not a listener was attached.
                if(!TextUtils.isEmpty(screenName)){
                    AnalyticsTracker2.sendEventWithMap(screenName,
                            TrackingEvent.CONFIRM_INPUT_TRANSP.getValue(),
                            NotificationEvent.TOUCH.getValue(), null, null);
                }

                break;
            case R.id.bt_cancel:
                dismiss();
                break;

            default:
                break;
        }

    }
}
