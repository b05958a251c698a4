/*
 * Binds StaffItem entries to list rows that show an avatar and name text. With no image, the
 * avatar is a placeholder background with the first character of the nickname, or of the display
 * name. Rows are recycled through a ViewHolder kept in each row's tag. Each bind stores the item
 * in the tag of the gesture-wrapped layout view. A single tap, delivered through the
 * SBGestureDetector callbacks, reads that item back and passes it to the ItemActionListener given
 * to setItemActionListener. The other gesture callbacks do nothing and return false.
 */
package jp.co.solnevan.shiftboard.activity.stafflist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.view.SBGestureDetector;
import jp.co.solnevan.shiftboard.view.SBWebImageView;

public class StaffListAdapter extends ArrayAdapter<StaffItem> implements View.OnClickListener, SBGestureDetector.SBGestureListener {
    /**
     * Receives every single tap from onSingleTapUp2, together with the item bound to the tapped
     * row.
     */
    private ItemActionListener listener;
    /**
     * Caches the child views found once when a row is inflated, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder{
        SBWebImageView avatarImage;
        TextView firstWordText;
        TextView nicknameText;
        TextView nameText;
        View layout;
        ImageButton arrowImage;
    }

    /**
     * getView inflates its own row layout, so the resource passed here does not decide how rows
     * look.
     */
    public StaffListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StaffListAdapter.ViewHolder holder;
        StaffItem item;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // holder built only in this branch.
        if (row == null) {
            row = View.inflate(getContext(), R.layout.adapter_stafflist_item, null);

            holder = new StaffListAdapter.ViewHolder();
            holder.avatarImage = (SBWebImageView) row.findViewById(R.id.adapter_stafflist_item_avator_webimage);
            holder.firstWordText = (TextView) row.findViewById(R.id.adapter_stafflist_item_avator_firstword_textview);
            holder.nicknameText = (TextView) row.findViewById(R.id.adapter_stafflist_item_nickname_text);
            holder.nameText = (TextView) row.findViewById(R.id.adapter_stafflist_item_name_text);
            // The detector is built around the row's layout id with this adapter as its listener.
            // The view it returns is kept so that its tag can carry the bound item to the gesture
            // callbacks.
            holder.layout = new SBGestureDetector(getContext(), row, R.id.adapter_stafflist_item_layout, this).getView();
            holder.arrowImage = (ImageButton) row.findViewById(R.id.adapter_stafflist_item_arrow_image);

            // Storing the holder on the row lets the else branch reuse the cached views when the
            // row is recycled.
            row.setTag(holder);
        } else {
            holder = (StaffListAdapter.ViewHolder) row.getTag();
        }
        item = getItem(position);

        // A null item returns the row unchanged, so a recycled row keeps whatever it last
        // displayed.
        if (null == item) {
            return row;
        }

        // Set on every bind because rows are recycled; onSingleTapUp2 reads this tag to learn
        // which item was tapped.
        holder.layout.setTag(item);

        // Cleared first so that a recycled row that showed a letter does not keep it once the new
        // item has an image.
        holder.firstWordText.setText("");
        if (TextUtils.isEmpty(item.image)) {
            SBWebImageView.loadImage(holder.avatarImage, null, R.drawable.store_image_background_3, false); // 背景画像を付ける
            // ニックネームがなければ名前の先頭文字を表示
            String firstStr = StringUtils.isEmpty(item.nickname) ? item.displayName : item.nickname;
            // Takes only the first character, for example nickname "ab" shows "a"; with an empty
            // nickname the first character of displayName is used.
            holder.firstWordText.setText(firstStr.substring(0,1));
        } else {
            SBWebImageView.loadImage(holder.avatarImage, item.image, R.drawable.account_image, false);
        }
        // Reset to the defaults before the nickname check, because a recycled row may still show a
        // previous item's nickname and grey name colour.
        holder.nicknameText.setVisibility(View.GONE);
        holder.nameText.setTextColor(Color.BLACK);

        if (!TextUtils.isEmpty(item.nickname)) {
            holder.nicknameText.setText(item.nickname);
            holder.nicknameText.setVisibility(View.VISIBLE);
            // When a nickname is present it becomes the visible first line and the real name is
            // dimmed.
            holder.nameText.setTextColor(ContextCompat.getColor(getContext(),R.color.manatee)); // nicknameがある場合 薄めに
        }
        holder.nameText.setText(item.displayName);
        holder.arrowImage.setVisibility(View.VISIBLE);

        return row;
    }

    /*
        クリック時の処理
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }


    ///////////////////////////////////////////////////////////////////////
    ///// Interface定義
    ///////////////////////////////////////////////////////////////////////

    public interface ItemActionListener {
        /**
         * Called with the tapped layout view and the StaffItem stored in its tag.
         */
        void onItemAction(View v, StaffItem item);
    }
    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onLongPress2(View gestureView, MotionEvent e) {}

    @Override
    public boolean onDown2(View gestureView, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onInterceptTouch(View gestureView, MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress2(View gestureView, MotionEvent e) {}

    @Override
    public boolean onSingleTapUp2(View gestureView, MotionEvent e) {
        // The tag was set by getView at bind time, so it holds the item currently shown in this
        // row.
        StaffItem item = (StaffItem) gestureView.getTag();
        listener.onItemAction(gestureView, item);
        return false;
    }

    @Override
    public boolean onScroll2(View gestureView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling2(View gestureView, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
