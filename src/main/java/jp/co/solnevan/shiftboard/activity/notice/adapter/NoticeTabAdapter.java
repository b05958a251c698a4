/*
 * Binds notice entries to list rows, showing each entry's text and creation date and marking
 * unread entries with a badge beside the date. Rows are inflated once from the layout resource,
 * with their views cached in a ViewHolder kept as the row's tag, and recycled rows are rebound.
 * Each bound row stores its entry on the clickable area, so a tap goes through onClick, which
 * reads that entry back and hands it to the listener given at construction.
 */
package jp.co.solnevan.shiftboard.activity.notice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.notice.NoticeTabInfoEntryDto;

public class NoticeTabAdapter extends ArrayAdapter<NoticeTabInfoEntryDto> implements View.OnClickListener {

    /**
     * ViewHolderパターンを実現するためのクラス。
     */
    private static class ViewHolder{
        /**
         * Tapped area of the row; it carries this adapter as its click handler and the bound entry
         * as its tag.
         */
        private View clickableLayout;
        private TextView titleText;
        private TextView dateText;
    }

    /**
     * お知らせクリック時に通知するリスナーオブジェクト。
     */
    private final NoticeItemClickListener listener;

    /**
     * Viewのレイアウト。
     */
    private final int layoutResource;

    /**
     * お知らせのリスト。
     */
    private final List<NoticeTabInfoEntryDto> items;

    /**
     * 子Viewインフレータ。
     */
    private final LayoutInflater inflater;

    /**
     * コンストラクタ。
     * @param context Activityコンテキスト
     * @param resource レイアウトId
     * @param items アダプタで表示するお知らせのリスト
     * @param listener お知らせクリック時に通知するリスナーオブジェクト
     */
    public NoticeTabAdapter(Context context, int resource, List<NoticeTabInfoEntryDto> items, NoticeItemClickListener listener) {
        // The same list goes to the superclass and is kept in items, so getView reads the list the
        // adapter was built with.
        super(context, resource, items);
        this.layoutResource = resource;
        this.items = items;
        this.listener = listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A position outside items returns the given view unbound, which is null when no row is
        // being recycled.
        if(position < this.items.size()) {
            NoticeTabInfoEntryDto dto = this.items.get(position);
            if (view == null) {
                view = inflater.inflate(layoutResource, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.clickableLayout = view.findViewById(R.id.adapter_notice_notification_list_item_clickable_layout);
                holder.titleText = (TextView)view.findViewById(R.id.adapter_notice_notification_list_item_title_text);
                holder.dateText = (TextView)view.findViewById(R.id.adapter_notice_notification_list_item_date_text);
                view.setTag(holder);

                // お知らせタップ時の処理を登録
                holder.clickableLayout.setOnClickListener(this);
            }
            ViewHolder holder = (ViewHolder)view.getTag();

            // タップ時用のデータをViewのTagに保持
            holder.clickableLayout.setTag(dto);

            // 既読未読のアイコンを表示
            Drawable cir_red = ContextCompat.getDrawable(getContext(), R.drawable.batch_label);
            // Both branches set the badge, so a recycled row never keeps the previous entry's
            // state; a read entry gets bounds of 0 by 0, so the badge draws nothing and takes no
            // width.
            if(dto.read) {
                // 未表示
                cir_red.setBounds(0, 0, 0, 0);
                holder.dateText.setCompoundDrawables(null, null, cir_red, null);
            } else {
                // 表示
                cir_red.setBounds(0, 0, cir_red.getIntrinsicWidth(), cir_red.getIntrinsicHeight());
                holder.dateText.setCompoundDrawables(null, null, cir_red, null);
            }

            // お知らせ情報の表示
            holder.titleText.setText(dto.displayText);
            holder.dateText.setText(dto.createdDate);
        }
        return view;
    }

    @Override
    public void onClick(View view){
        // Only the clickable area has this id, and its tag holds the entry set by the latest
        // getView.
        if(view.getId() == R.id.adapter_notice_notification_list_item_clickable_layout){
            NoticeTabInfoEntryDto dto = (NoticeTabInfoEntryDto)view.getTag();

            // 選択された行の情報を通知
            listener.onNoticeClick(dto);
        }
    }

    /**
     * お知らせをクリックした時の処理のリスナー。
     */
    public interface NoticeItemClickListener{
        public void onNoticeClick(NoticeTabInfoEntryDto info);
    }

}
