/*
 * Shows a list of AlarmSound rows, each with a title and a radio image, and reports which sound
 * the user taps. getView fills or reuses a row, stores the row's AlarmSound as the tag of its
 * clickable layout and registers the adapter itself as that layout's click handler. The
 * selectedView field is shared: getView records the radio of the row matching selectedPosition,
 * and onClick clears that radio before marking the tapped one and passing the sound to the
 * SoundSelectListener.
 */
package jp.co.solnevan.shiftboard.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.alarm.sound.AlarmSoundPlayer.AlarmSound;

/**
 * 通知音設定に使用するAdapter
 */
public class NotificationSoundAdapter extends ArrayAdapter<AlarmSound> implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only the row's clickable layout is handled; its tag carries the AlarmSound attached in
        // getView.
        if (v.getId() == R.id.adapter_notification_setting_select_sound_clickable_layout) {

            // With no listener the tap is ignored completely, so the radio marks stay as they
            // were.
            if (null == listener) {
                return;
            }

            // The radio image must be a descendant of the clickable layout for this lookup to find
            // it.
            View radio = v.findViewById(R.id.adapter_notification_setting_select_sound_radio_image);
            // The old radio is cleared before the new one is set, so only the tapped row ends up
            // shown as chosen.
            if (null != selectedView) {
                selectedView.setSelected(false);
            }
            radio.setSelected(true);
            selectedView =radio;
            listener.onSoundSelected(v, (AlarmSound) v.getTag());
        }
    }

    private static class ViewHolder {
        private View clickableLayout;
        private TextView titleText;
        private ImageView radioImage;
    }

    public interface SoundSelectListener {
        void onSoundSelected(View v, AlarmSound soundType);
    }

    //***** フィールド *****

    private View selectedView;
    private final int layoutId;
    private final LayoutInflater inflater;
    private final SoundSelectListener listener;

    /**
     * Holds an AlarmSound id rather than a list index, because getView compares it with each
     * item's id; it stays 0 until setSelectedPosition is called.
     */
    private int selectedPosition;


    //***** メソッド *****

    /**
     * NotificationSoundAdapter クラスのコンストラクタです。
     *
     * @param context  表示行を生成するContext
     * @param layoutId 表示行を生成するXMLレイアウト
     */
    public NotificationSoundAdapter(final Context context, final int layoutId, final SoundSelectListener listener) {
        super(context, layoutId);
        this.layoutId = layoutId;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(final int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final AlarmSound data = getItem(position);
        ViewHolder holder;
        final View view;
        // A new row is inflated and its children are cached in a ViewHolder stored as the view
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            view = inflater.inflate(layoutId, null);
            holder = new ViewHolder();

            holder.clickableLayout = view.findViewById(R.id.adapter_notification_setting_select_sound_clickable_layout);
            holder.titleText = (TextView) view.findViewById(R.id.adapter_notification_setting_select_sound_title_text);
            holder.radioImage = (ImageView) view.findViewById(R.id.adapter_notification_setting_select_sound_radio_image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag and listener are reset on every call because a recycled row may now show a
        // different sound.
        holder.clickableLayout.setTag(data);
        holder.clickableLayout.setOnClickListener(this);

        // For example, with selectedPosition 3, only the sound whose id is 3 gets a selected
        // radio, which is remembered so onClick can clear it later.
        if (data.id == selectedPosition) {
            holder.radioImage.setSelected(true);
            selectedView = holder.radioImage;
        } else {
            holder.radioImage.setSelected(false);
        }

        // タイトルを設定
        holder.titleText.setText(data.title);

        return view;
    }
}
