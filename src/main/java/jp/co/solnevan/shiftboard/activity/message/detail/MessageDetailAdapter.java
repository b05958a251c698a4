/*
 * Turns a list of chat message objects into rows for a list, choosing one of seven row layouts for
 * each message. The choice depends on whether the sender is the system, whether the current user
 * sent it, whether the message is text, and how many shifts it carries. getView calls
 * getItemViewType and then one bind method. That method reuses a recycled row through a holder
 * kept in the view tag, shows a date header when the day changes from the previous message, and
 * fills in texts, read counts, icons and tap handlers. appendMessages and prependMessages add to
 * the shared messages list and skip ids it already holds, and setCurrentUserId must be called
 * before any row is bound. Tapping a shift looks up local ShiftData and opens ShiftDetailActivity,
 * or shows an alert when no shift is found; tapped links and the shift table button go out through
 * OnUrlOpenListener.
 */
package jp.co.solnevan.shiftboard.activity.message.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.DisplayUtil;
import app.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.shift.ShiftDetailActivity;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.ds.masterdao.HolidayDao;
import jp.co.solnevan.shiftboard.ds.local.dao.CalendarShiftStore;
import jp.co.solnevan.shiftboard.ds.local.dao.ShiftDataDao;
import jp.co.solnevan.shiftboard.ds.transaction.entity.ShiftData;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageShiftDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.HeightAnimation;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;
import jp.co.solnevan.shiftboard.util.ShopIconUtils;
import jp.co.solnevan.shiftboard.view.AutoLinkTextView;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;
import jp.co.solnevan.shiftboard.view.SBWebImageView;

/**
 * メッセージ詳細の一覧を扱うアダプター.
 */
public class MessageDetailAdapter extends BaseAdapter implements AutoLinkTextView.OnLinkClickListener {

    /**
     * Used to inflate rows, read resources and colors, build the DAOs, show the empty-shift dialog
     * and start ShiftDetailActivity.
     */
    private Context context;

    /**
     * Messages in display order, so a list position is an index into this list. The constructor
     * creates it and only appendMessages and prependMessages change it, so it is never null.
     */
    private List<MessageDto> messages;
    /**
     * Null until setStaffList is called. Every bind method for the current user's messages loops
     * over it directly, so it must be set before those rows are drawn.
     */
    private List<MessageStaffDto> staffList;
    /**
     * Used as the key for the manager icon color lookup, and by fillManagerId as the first
     * fallback group id for an opened shift.
     */
    private String managerId;
    /**
     * Compared with each sender id to tell the current user's messages from others, and left out
     * of read counts. getItemViewType calls equals on it, so a null value throws as soon as a
     * non-system message is laid out.
     */
    private String currentUserId;
    /**
     * Overwritten each time a row with a blank sender icon is bound, and read straight after the
     * lookup in the same method. It carries no state between rows.
     */
    private String iconColor;
    /**
     * Receives tapped links through onLinkClick, which checks it for null, and the shift table URL
     * built in bindTextView.
     */
    private OnUrlOpenListener urlListener;
    /**
     * Ids of the current user's multi-shift messages whose shift list is expanded. Bind reads it
     * to restore the state of a recycled row, and the toggle click adds or removes the id. An id
     * is added only when it is absent, so each id appears at most once.
     */
    private ArrayList<String> expandedMyMessageIds = new ArrayList<>();
    /**
     * Same role as expandedMyMessageIds, but for multi-shift messages from other senders. The two
     * lists are kept apart because the two layouts toggle independently.
     */
    private ArrayList<String> expandedMessageIds = new ArrayList<>();

    /**
     * コンストラクタ.
     *
     * @param context     コンテキスト
     * @param urlListener URL オープンリスナー
     */
    public MessageDetailAdapter(Context context, OnUrlOpenListener urlListener) {
        this.context = context;
        this.urlListener = urlListener;
        // Starting empty means getCount returns 0 and nothing is drawn until messages are
        // appended.
        this.messages = new ArrayList<>();
    }

    /**
     * ViewType の数を返します.
     *
     * @return ViewType の数
     */
    @Override
    public int getViewTypeCount() {
        // Must cover the values 0 to 6 that getItemViewType returns. ListView hands back a
        // convertView only for the same type, which is why each bind method can cast getTag to its
        // own holder class.
        return 7;
    }

    /**
     * アイテムの ViewType を返します.
     *
     * @param position 位置
     * @return アイテムの ViewType
     */
    @Override
    public int getItemViewType(int position) {

        // getItem delegates to List.get, which throws for an index outside the list. The null
        // check below therefore fires only when the list itself holds a null entry.
        final MessageDto message = getItem(position);

        if (message == null) {
            throw new IllegalArgumentException("There are no messages to display.");
        }

        // System messages are checked first and map to 0, whoever the sender id is.
        if ("system".equals(message.getSentBy().type)) {
            return 0;
        }

        // A message counts as the current user's only when the ids match and the sender type is
        // not "manager". A manager entry whose id equals currentUserId falls to the other-sender
        // layouts.
        if (currentUserId.equals(message.getSentBy().id) && !"manager".equals(message.getSentBy().type)) {
            // Own text messages map to 2. Other own messages map by shift count: null, an empty
            // list or one shift gives the single layout 4, and two or more gives 6. For example, 3
            // shifts gives 6 and 0 shifts gives 4.
            if ("text".equals(message.type)) {
                return 2;
            }
            final List<MessageShiftDto> shifts = message.shifts;
            if (shifts == null) {
                return 4;
            } else if (shifts.size() > 1) {
                return 6;
            } else {
                return 4;
            }

        } else {
            // Mirrors the own-message mapping for other senders: text gives 1, at most one shift
            // gives 3, and more than one gives 5.
            if ("text".equals(message.type)) {
                return 1;
            }
            final List<MessageShiftDto> shifts = message.shifts;
            if (shifts == null) {
                return 3;
            } else if (shifts.size() > 1) {
                return 5;
            } else {
                return 3;
            }
        }
    }

    /**
     * アイテムが有効かどうかを返します.
     *
     * @param i アイテム位置
     * @return アイテムが有効かどうか
     */
    @Override
    public boolean isEnabled(int i) {
        // Rows are never selectable as list items. Taps work only through click listeners set on
        // views inside the rows, such as messageArea or the shift children.
        return false;
    }

    /**
     * アイテムビューを返します.
     *
     * @param position    アイテム位置
     * @param convertView コンバートビュー
     * @param viewGroup   アイテムビュー親
     * @return アイテムビュー
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View resultView;

        // Each view type has its own layout and holder, so the method called here must match the
        // type returned by getItemViewType.
        switch (getItemViewType(position)) {
            case 0: // システム
                resultView = this.bindSystemTextView(position, convertView);
                break;
            case 1: // 他スタッフ テキスト
                resultView = this.bindTextLinkView(position, convertView);
                break;
            case 2: // 自分自由形式
                resultView = this.bindMyTextLinkView(position, convertView);
                break;
            case 3: // 単数シフト テキスト
                resultView = this.bindTextView(position, convertView);
                break;
            case 4: // 単数シフト 自分テキスト
                resultView = this.bindMyTextView(position, convertView);
                break;
            case 5: // 複数シフト
                resultView = this.bindTextMultiView(position, convertView);
                break;
            case 6: // 複数シフト 自分テキスト
                resultView = this.bindMyMultiTextView(position, convertView);
                break;
            // getItemViewType returns only 0 to 6, so this branch is not reached; it falls back to
            // the own multi-shift row.
            default:
                resultView = this.bindMyMultiTextView(position, convertView);
                break;
        }

        return resultView;
    }

    /**
     * メッセージを追加します.
     *
     * @param inMessages メッセージ一覧
     * @return 追加数
     */
    public int appendMessages(Collection<? extends MessageDto> inMessages) {

        // Counts only messages actually added; the count is returned so callers can tell how many
        // new rows appeared.
        int added = 0;

        // Checks each incoming message against the whole current list by comparing id strings, so
        // the cost is the number of incoming messages times the list length. Because this.messages
        // grows during the loop, a repeated id within the same batch is also skipped. message.id
        // must be non-null, since equals is called on it.
        for (MessageDto inMessage : inMessages) {
            boolean exists = false;

            for (MessageDto message : this.messages) {
                if (message.id.equals(inMessage.id)) {
                    exists = true;
                }
            }

            if (!exists) {
                this.messages.add(inMessage);
                added++;
            }
        }

        // Called even when nothing was added, so the list redraws after every call.
        this.notifyDataSetChanged();

        return added;
    }

    /**
     * メッセージを先頭に追加します.
     *
     * @param inMessages メッセージ一覧
     * @return 追加数
     */
    public int prependMessages(List<MessageDto> inMessages) {

        // Same id check as appendMessages, but inserts at the front for older pages loaded above
        // the current rows.
        int added = 0;

        // Reverses the caller's list in place so that inserting each item at index 0 keeps the
        // incoming order. For example, input [A, B, C] becomes [C, B, A]; inserting C, then B,
        // then A at the front gives [A, B, C, existing...]. The caller's list is left reversed
        // afterwards.
        Collections.reverse(inMessages);

        for (MessageDto inMessage : inMessages) {
            boolean exists = false;

            for (MessageDto message : this.messages) {
                if (message.id.equals(inMessage.id)) {
                    exists = true;
                }
            }

            if (!exists) {
                this.messages.add(0, inMessage);
                added++;
            }
        }

        this.notifyDataSetChanged();

        return added;
    }

    /**
     * マネージャ ID を返します.
     */
    public String getManagerId() {
        return managerId;
    }

    /**
     * アイテムの ID を返します.
     *
     * @param i アイテム位置
     * @return アイテム ID
     */
    @Override
    public long getItemId(int i) {
        // The message id string is parsed as a long, so an id that is not numeric throws
        // NumberFormatException.
        return Long.parseLong(this.messages.get(i).id);
    }

    /**
     * アイテムを返します.
     *
     * @param i アイテム位置
     * @return アイテム
     */
    @Override
    public MessageDto getItem(int i) {
        return this.messages.get(i);
    }

    /**
     * アイテムの数を返します.
     *
     * @return アイテムの数
     */
    @Override
    public int getCount() {
        return this.messages.size();
    }

    /**
     * マネージャ ID を設定します.
     */
    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * ユーザ ID を設定します.
     */
    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * スタッフ一覧を設定します.
     *
     * @param staffList スタッフ一覧
     */
    public void setStaffList(List<MessageStaffDto> staffList) {
        // Notifying rebinds the visible rows, so read counts for the current user's messages are
        // recalculated against the new lastReadMsgTimestamp values.
        this.staffList = staffList;
        notifyDataSetChanged();
    }

    /**
     * Binds a system message row: a date header, the time and linkable text. The link listener is
     * attached only when the row is first inflated, because recycled rows keep it.
     */
    private View bindSystemTextView(int position, View view) {
        SystemTextHolder holder;
        MessageDto message = getItem(position);

        if (view == null) {
            // Inflating with a null parent gives a fresh view, and its holder is stored in the tag
            // so later binds skip the findViewById calls.
            view = View.inflate(context, R.layout.adapter_message_detail_systemtext, null);

            holder = new SystemTextHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_systemtext_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_systemtext_date_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_systemtext_timestamp_textview);

            holder.messageText = (AutoLinkTextView) view.findViewById(R.id.adapter_message_detail_systemtext_text_textview);
            holder.messageText.setOnLinkClickListener(this);

            view.setTag(holder);
        } else {
            holder = (SystemTextHolder) view.getTag();
        }

        if (message != null) {
            // Hidden first because a recycled row may still show the header of an earlier message.
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            // The first row has no previous message, so its header is always shown.
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            // The header appears when the weekday-formatted day differs from the previous
            // message's. Two messages on the same day give equal strings, and the second one shows
            // no header. If formatting returns null for this message, only the first row shows a
            // header.
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
            holder.messageText.setText(message.text);
        }

        return view;
    }

    /**
     * Binds the current user's message that carries several shifts. It shows a read count, then
     * rebuilds a collapsible list with one child row per shift and wires an expand or collapse
     * toggle that animates the list height.
     */
    private View bindMyMultiTextView(final int position, View view) {
        final MessageDto message;
        final MyMultiTextHolder holder;

        if (view == null) {
            view = View.inflate(context, R.layout.adapter_message_detail_main_mytext_multi, null);

            holder = new MyMultiTextHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_date_textview);
            holder.messageText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_text_textview);
            holder.readCountText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_readcount_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_timestamp_textview);
            holder.shiftArea = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_text_shift_area);
            holder.underlineView = view.findViewById(R.id.adapter_message_detail_main_mytext_list_item_underline_view);
            holder.toggleButton = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_text_shift_area_toggle_button);
            holder.toggleLabel = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_text_shift_area_toggle_label_textview);
            holder.toggleImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_mytext_multi_text_shift_area_toggle_image_imageview);

            view.setTag(holder);
        } else {
            holder = (MyMultiTextHolder) view.getTag();
        }

        message = getItem(position);

        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            // Counts staff other than the current user whose last-read time is at or after the
            // message time (compareTo returns -1 or 0). For example, a message at 10:00 with two
            // other staff who read at 10:05 and 09:55 gives a count of 1. The try block wraps the
            // whole loop here, so the first ParseException is recorded and stops counting for the
            // remaining staff, keeping the partial count.
            int readCount = 0;
            try {
                for (MessageStaffDto readStaff : staffList) {
                    Date tmpMessageDate = DateUtils.parseSlashDateTime(message.time.text);
                    Date tmpReadAt = DateUtils.parseSlashDateTime(readStaff.lastReadMsgTimestamp.text);

                    if (!currentUserId.equals(readStaff.id) && (tmpMessageDate.compareTo(tmpReadAt) == -1
                            || tmpMessageDate.compareTo(tmpReadAt) == 0)) {
                        readCount++;
                    }
                }
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A count of zero shows an empty string instead of the formatted read-count label.
            holder.readCountText.setText(readCount > 0 ? context.getString(R.string.message_detail_read_count, String.valueOf(readCount)) : "");
            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
            holder.messageText.setText(message.text);
            // Recycled rows still hold the shift children of their previous message, so the area
            // is cleared before it is rebuilt.
            holder.shiftArea.removeAllViews();

            // Reassigned for every shift, so a deleted shift gets a null listener and its child
            // row ignores taps.
            View.OnClickListener shiftClickListener = null;
            for (int i = 0; i < message.shifts.size(); i++) {
                // The loop index is copied to a final local so each anonymous listener captures
                // its own shift.
                final int shiftIndex = i;
                View shiftView = View.inflate(context, R.layout.adapter_message_detail_main_mytext_multi_list_item, null);
                final TextView shiftText = (TextView) shiftView.findViewById(R.id.adapter_message_detail_main_mytext_list_item_shift_text_textview);
                // The rest label in the server text is swapped for the shift-detail wording before
                // display.
                shiftText.setText(localizeRestTitle(message.shifts.get(i).workTime.text));

                final ImageView arrowImage = (ImageView) shiftView.findViewById(R.id.adapter_message_detail_main_mytext_list_item_message_arrow_imageview);


                if (i == message.shifts.size()) {
                    holder.underlineView.setVisibility(View.GONE);
                }

                // A deleted shift is greyed out with a grey arrow and gets no tap handler.
                if ("deleted".equals(message.shifts.get(i).status)) {
                    shiftText.setTextColor(ContextCompat.getColor(context, R.color.gray_light3));
                    arrowImage.setImageResource(R.drawable.message_arrow_gray);
                    shiftClickListener = null;
                } else {
                    shiftText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    arrowImage.setImageResource(R.drawable.message_arrow);
                    Date date;
                    // A non-zero workTime.start is read as Unix seconds. Zero falls back to
                    // parsing the compact date string, so the day-color check always has a date to
                    // test.
                    if (message.shifts.get(i).workTime.start != 0) {
                        date = DateUtils.fromUnixSeconds(message.shifts.get(i).workTime.start);
                    } else {
                        date = DateUtils.parseCompactDate(message.shifts.get(i).date);
                    }
                    // applyDayColor replaces the text set above with a spanned copy only when a
                    // holiday, Saturday or Sunday matches. Otherwise the plain text stays.
                    applyDayColor(shiftText, localizeRestTitle(message.shifts.get(i).workTime.text), date);
                    shiftClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For the current user's multi-shift messages the tap looks the shift
                            // up with findPref by shift id. When nothing is found, the empty-shift
                            // alert is shown instead of opening the detail screen.
                            ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                            ShiftData shiftData = shiftDataDao.findPref(message.shifts.get(shiftIndex).id);
                            if (shiftData == null) {
                                showEmptyShiftAlert();
                                return;
                            }
                            openShiftDetail(shiftData);
                        }
                    };
                }
                shiftView.setOnClickListener(shiftClickListener);
                holder.shiftArea.addView(shiftView);
            }
            // The expanded height is 42dp converted to pixels, times the number of shifts, so 3
            // shifts need three times the pixel height of one row.
            final int heightPx = (ShopIconUtils.dpToPx(context, 42) * message.shifts.size());
            ViewGroup.MarginLayoutParams paramsShiftArea = (ViewGroup.MarginLayoutParams) holder.shiftArea.getLayoutParams();
            // The stored expanded state sets the starting height, so a recycled row opens
            // collapsed at 0 or expanded at full height to match this message.
            if (!expandedMyMessageIds.contains(message.id)) {
                paramsShiftArea.height = 0;
            } else {
                paramsShiftArea.height = heightPx;
            }
            // Both animations capture this message's heightPx and the holder's shift area, so they
            // are rebuilt on every bind rather than shared between rows. Each runs for 300 ms.
            final HeightAnimation openAnim = new HeightAnimation(holder.shiftArea, heightPx, 0);
            openAnim.setDuration(300);
            final HeightAnimation closeAnim = new HeightAnimation(holder.shiftArea, -heightPx, heightPx);
            closeAnim.setDuration(300);

            // The label and icon are set from the stored state at bind time; otherwise a recycled
            // row would show the toggle text of its previous message.
            if (!expandedMyMessageIds.contains(message.id)) {
                holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_open_button_label));
                Drawable img = context.getDrawable(R.drawable.icon_message_open_base);
                img.setTint(ContextCompat.getColor(context, R.color.icon_dark_bg));
                holder.toggleImage.setImageDrawable(img);
            } else {
                holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_close_button_label));
                Drawable img = context.getDrawable(R.drawable.icon_message_close_base);
                img.setTint(ContextCompat.getColor(context, R.color.icon_dark_bg));
                holder.toggleImage.setImageDrawable(img);
            }

            // The state is read when the button is clicked, not at bind time, so repeated taps
            // alternate correctly. clearAnimation stops any running height animation before the
            // new one starts, and the id list is updated after the visuals so the next bind
            // restores the same state.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    if (!expandedMyMessageIds.contains(message.id)) {
                        // 展開
                        holder.shiftArea.clearAnimation();
                        holder.shiftArea.startAnimation(openAnim);
                        holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_close_button_label));
                        Drawable img = context.getDrawable(R.drawable.icon_message_close_base);
                        img.setTint(ContextCompat.getColor(context, R.color.icon_dark_bg));
                        holder.toggleImage.setImageDrawable(img);
                        expandedMyMessageIds.add(message.id);
                    } else {
                        // 折りたたみ
                        holder.shiftArea.clearAnimation();
                        holder.shiftArea.startAnimation(closeAnim);
                        holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_open_button_label));
                        Drawable img = context.getDrawable(R.drawable.icon_message_open_base);
                        img.setTint(ContextCompat.getColor(context, R.color.icon_dark_bg));
                        holder.toggleImage.setImageDrawable(img);
                        expandedMyMessageIds.remove(message.id);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Binds a message from another sender that carries several shifts. It shows the sender icon
     * and name, then builds the same kind of collapsible shift list as the own variant, with its
     * own expanded-id list and tint.
     */
    private View bindTextMultiView(final int position, View view) {
        final MessageDto message;
        final MultiTextHolder holder;

        if (view == null) {
            view = View.inflate(context, R.layout.adapter_message_detail_main_text_multi, null);

            holder = new MultiTextHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_main_freetext_multi_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_main_freetext_multi_date_textview);
            holder.iconImage = (SBWebImageView) view.findViewById(R.id.adapter_message_detail_main_text_multi_icon_imageview);
            holder.iconText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_multi_icon_textview);
            holder.iconBackgroundLayout = (RelativeLayout) view.findViewById(R.id.adapter_message_detail_main_text_multi_icon_selected_color_relativelayout);
            holder.iconView = (SBShiftIconView) view.findViewById(R.id.adapter_message_detail_main_text_multi_icon_selected_color_backgroud);
            holder.nameText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_multi_name_textview);
            holder.messageText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_multi_text_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_multi_timestamp_textview);
            holder.shiftArea = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_text_multi_text_shift_area);
            holder.underlineView = view.findViewById(R.id.adapter_message_detail_main_text_list_item_underline_view);
            holder.toggleButton = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_text_multi_text_shift_area_toggle_button);
            holder.toggleLabel = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_multi_text_shift_area_toggle_label_textview);
            holder.toggleImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_text_multi_text_shift_area_toggle_image_imageview);

            view.setTag(holder);
        } else {
            holder = (MultiTextHolder) view.getTag();
        }

        message = getItem(position);

        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            // アイコン・名前
            if (StringUtils.isBlank(message.getSentBy().icon)) {
                iconColor = ShiftRepositoryImpl.getInstance().getValue(managerId, null);
                if (iconColor == null) {
                    SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_main_text_multi_icon_imageview, null,
                            ShopIconUtils.getStoreIconRes(context, message.getSentBy().id), false, DisplayUtil.dpToPx(context, 25));
                    holder.iconBackgroundLayout.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconText.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setMessageIconSize(50);
                    holder.iconView.setColor(iconColor);
                    holder.iconImage.setVisibility(View.GONE);
                    holder.iconText.setVisibility(View.GONE);
                    holder.iconBackgroundLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-blank icon is loaded as an image, with account_image as the fallback
                // resource.
                SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_main_text_multi_icon_imageview, message.getSentBy().icon,
                        R.drawable.account_image, false, DisplayUtil.dpToPx(context, 25));
                holder.iconBackgroundLayout.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconText.setVisibility(View.VISIBLE);
            }
            // The nickname is shown when it is non-empty, and the full name otherwise.
            holder.nameText.setText(TextUtils.isEmpty(message.getSentBy().nickname) ? message.getSentBy().name : message.getSentBy().nickname);
            holder.messageText.setText(message.text);
            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
            holder.shiftArea.removeAllViews();
            View.OnClickListener shiftClickListener = null;
            for (int i = 0; i < message.shifts.size(); i++) {
                final int shiftIndex = i;
                View shiftView = View.inflate(context, R.layout.adapter_message_detail_main_text_multi_list_item, null);
                final TextView shiftText = (TextView) shiftView.findViewById(R.id.adapter_message_detail_main_text_list_item_shift_text_textview);
                shiftText.setText(localizeRestTitle(message.shifts.get(i).workTime.text));
                final ImageView arrowImage = (ImageView) shiftView.findViewById(R.id.adapter_message_detail_main_text_list_item_message_arrow_imageview);

                if (i == message.shifts.size()) {
                    holder.underlineView.setVisibility(View.GONE);
                }

                if ("deleted".equals(message.shifts.get(i).status)) {
                    shiftText.setTextColor(ContextCompat.getColor(context, R.color.gray_light3));
                    arrowImage.setImageResource(R.drawable.message_arrow_gray);
                    shiftClickListener = null;
                } else {
                    shiftText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    arrowImage.setImageResource(R.drawable.message_arrow);
                    Date date;
                    if (message.shifts.get(i).workTime.start != 0) {
                        date = DateUtils.fromUnixSeconds(message.shifts.get(i).workTime.start);
                    } else {
                        date = DateUtils.parseCompactDate(message.shifts.get(i).date);
                    }
                    applyDayColor(shiftText, localizeRestTitle(message.shifts.get(i).workTime.text), date);
                    shiftClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For other senders' shifts, a rest entry is looked up with findDayOff
                            // and any other entry with findLink, both by shift id. workTime.type
                            // must be non-null because equals is called on it.
                            CalendarShiftStore shiftDataDao = new ShiftDataDao(context);
                            ShiftData shiftData;
                            if (message.shifts.get(shiftIndex).workTime.type.equals("rest")) {
                                shiftData = shiftDataDao.findDayOff(message.shifts.get(shiftIndex).id);
                            } else {
                                shiftData = shiftDataDao.findLink(message.shifts.get(shiftIndex).id);
                            }
                            if (shiftData == null) {
                                showEmptyShiftAlert();
                                return;
                            }
                            openShiftDetail(shiftData);
                        }
                    };
                }
                shiftView.setOnClickListener(shiftClickListener);
                holder.shiftArea.addView(shiftView);
            }
            // Same height rule as the own variant: 42dp per shift, times the shift count.
            final int heightPx = (ShopIconUtils.dpToPx(context, 42) * message.shifts.size());
            ViewGroup.MarginLayoutParams paramsShiftArea = (ViewGroup.MarginLayoutParams) holder.shiftArea.getLayoutParams();
            if (!expandedMessageIds.contains(message.id)) {
                paramsShiftArea.height = 0;
            } else {
                paramsShiftArea.height = heightPx;
            }
            // Reapplying the params makes the recycled row take the collapsed or expanded height
            // at once.
            holder.shiftArea.setLayoutParams(paramsShiftArea);
            final HeightAnimation openAnim = new HeightAnimation(holder.shiftArea, heightPx, 0);
            openAnim.setDuration(300);
            final HeightAnimation closeAnim = new HeightAnimation(holder.shiftArea, -heightPx, heightPx);
            closeAnim.setDuration(300);

            if (!expandedMessageIds.contains(message.id)) {
                holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_open_button_label));
                Drawable img = context.getDrawable(R.drawable.icon_message_open_base);
                img.setTint(ContextCompat.getColor(context, R.color.icon_off));
                holder.toggleImage.setImageDrawable(img);
            } else {
                holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_close_button_label));
                Drawable img = context.getDrawable(R.drawable.icon_message_close_base);
                img.setTint(ContextCompat.getColor(context, R.color.icon_off));
                holder.toggleImage.setImageDrawable(img);
            }

            // Same toggle flow as the own variant, but it records state in expandedMessageIds and
            // tints the icon with icon_off.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    if (!expandedMessageIds.contains(message.id)) {
                        // 展開
                        holder.shiftArea.clearAnimation();
                        holder.shiftArea.startAnimation(openAnim);
                        holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_close_button_label));
                        Drawable img = context.getDrawable(R.drawable.icon_message_close_base);
                        img.setTint(ContextCompat.getColor(context, R.color.icon_off));
                        holder.toggleImage.setImageDrawable(img);
                        expandedMessageIds.add(message.id);
                    } else {
                        // 折りたたみ
                        holder.shiftArea.clearAnimation();
                        holder.shiftArea.startAnimation(closeAnim);
                        holder.toggleLabel.setText(context.getString(R.string.message_detail_multi_shift_open_button_label));
                        Drawable img = context.getDrawable(R.drawable.icon_message_open_base);
                        img.setTint(ContextCompat.getColor(context, R.color.icon_off));
                        holder.toggleImage.setImageDrawable(img);
                        expandedMessageIds.remove(message.id);
                    }
                }
            });

        }

        return view;
    }

    /**
     * Binds the current user's message with at most one shift, or an operation request such as a
     * time change, staff change, absence or attendance report. It resets all optional parts first,
     * then turns on only those that the message type and operation type and status need.
     */
    private View bindMyTextView(int position, View view) {

        MessageDto message;
        MyTextHolder holder;

        if (view == null) {
            view = View.inflate(this.context, R.layout.adapter_message_detail_main_mytext, null);
            holder = new MyTextHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_main_mytext_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_date_textview);
            holder.messageArea = (RelativeLayout) view.findViewById(R.id.adapter_message_detail_main_mytext_message_area_relativelayout);
            holder.messageText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_text_textview);
            holder.shiftText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_shift_text_textview);
            holder.readCountText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_readcount_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_timestamp_textview);
            holder.changeShiftAfterLayout = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_mytext_change_shift_text_after_linearlayout);
            holder.changeShiftAfterText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_change_shift_text_after_textview);
            holder.changeStaffAfterText = (TextView) view.findViewById(R.id.adapter_message_detail_main_mytext_change_staff_text_after_textview);
            holder.arrowImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_mytext_message_arrow_imageview);
            holder.textLayout = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_mytext_text_linearlayout);
            view.setTag(holder);
        } else {
            holder = (MyTextHolder) view.getTag();
        }

        message = getItem(position);
        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            // Same read-count rule as the multi-shift row, but the try block sits inside the loop.
            // A timestamp that fails to parse skips only that staff member, and counting continues
            // with the rest.
            int readCount = 0;
            for (MessageStaffDto readStaff : staffList) {
                try {
                    Date tmpMessageDate = DateUtils.parseSlashDateTime(message.time.text);
                    Date tmpReadAt = DateUtils.parseSlashDateTime(readStaff.lastReadMsgTimestamp.text);

                    if (!currentUserId.equals(readStaff.id) && (tmpMessageDate.compareTo(tmpReadAt) == -1
                            || tmpMessageDate.compareTo(tmpReadAt) == 0)) {
                        readCount++;
                    }
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            holder.readCountText.setText(readCount > 0 ? context.getString(R.string.message_detail_read_count, String.valueOf(readCount)) : "");
            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
            holder.messageText.setText(message.text);
            // Hides every optional part and removes the tap handler, because a recycled row may
            // still show the shift text, change labels or arrow of another message type.
            holder.shiftText.setVisibility(View.GONE);
            holder.changeShiftAfterLayout.setVisibility(View.GONE);
            holder.changeStaffAfterText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
            holder.messageArea.setOnClickListener(null);

            // A shift request shows the first shift's localized time. Tapping looks the shift up
            // with findPref, unless the shift is deleted, in which case the row gets the disabled
            // background and no handler.
            if ("requestShift".equals(message.type)) {

                holder.shiftText.setText(localizeRestTitle(message.shifts.get(0).workTime.text));
                holder.shiftText.setTextSize(15);
                holder.shiftText.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.VISIBLE);

                if (!"deleted".equals(message.shifts.get(0).status)) {
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                    holder.messageArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                            ShiftData shiftData = shiftDataDao.findPref(message.shifts.get(0).id);
                            if (shiftData == null) {
                                showEmptyShiftAlert();
                                return;
                            }
                            openShiftDetail(shiftData);
                        }
                    });
                } else {
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview_disabled);
                    holder.messageArea.setOnClickListener(null);
                }
            } else if ("cancelShift".equals(message.type)) {

                // A cancelled shift shows the raw time text without localizing the rest label,
                // with no arrow and no tap handler.
                holder.shiftText.setText(message.shifts.get(0).workTime.text);
                holder.shiftText.setTextSize(15);
                holder.shiftText.setVisibility(View.VISIBLE);
                holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                holder.messageArea.setOnClickListener(null);

            } else if (null != message.operation) {

                if ("changeTime".equals(message.operation.type) &&
                        ("requested".equals(message.operation.status)
                                || "canceled".equals(message.operation.status)
                                || "denied".equals(message.operation.status)
                                || "approved".equals(message.operation.status))) {
                    // シフト時刻変更
                    holder.shiftText.setTextSize(13);
                    // A time change shows the before time in the smaller 13sp shift text and the
                    // after time beside it. This branch covers only the statuses requested,
                    // canceled, denied and approved; other statuses leave just the message text.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.changeShiftAfterText.setText(message.operation.after.workTime.text);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.changeShiftAfterLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);

                    // When the operation's shift is deleted the row is disabled. Otherwise tapping
                    // looks up operation.shiftId with findLink.
                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview_disabled);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }

                } else if ("changeStaff".equals(message.operation.type)
                        && ("requested".equals(message.operation.status)
                        || "canceled".equals(message.operation.status)
                        || "denied".equals(message.operation.status)
                        || "approved".equals(message.operation.status))) {
                    // スタッフ変更
                    holder.changeStaffAfterText.setText(
                            context.getString(R.string.message_detail_change_staff_label, null != message.operation.after.staff.nickname ? message.operation.after.staff.nickname : message.operation.after.staff.name));
                    // The label above uses the nickname whenever it is non-null, even if empty;
                    // the sender-name lines use TextUtils.isEmpty instead.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.changeStaffAfterText.setVisibility(View.VISIBLE);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);

                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview_disabled);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }

                } else if ("absent".equals(message.operation.type)
                        && ("requested".equals(message.operation.status)
                        || "canceled".equals(message.operation.status)
                        || "denied".equals(message.operation.status)
                        || "approved".equals(message.operation.status))) {
                    // シフト欠勤
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    // An absence request shows the original time at 15sp.
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);

                    // An absence is also disabled once approved, as well as when the shift is
                    // deleted.
                    if ("deleted".equals(message.operation.shiftStatus) || "approved".equals(message.operation.status)) {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview_disabled);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }
                } else if ("attendance".equals(message.operation.type) && "approved".equals(message.operation.status)) {
                    // 出勤報告(申請)
                    holder.shiftText.setText(message.operation.after.workTime.text);
                    // An approved attendance report shows the after time and becomes tappable
                    // unless its shift is deleted.
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);

                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview_disabled);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }
                } else if ("attendance".equals(message.operation.type) && "denied".equals(message.operation.status)) {
                    // 出勤報告(申請)
                    holder.shiftText.setText(message.operation.after.workTime.text);
                    // A denied attendance report shows only the time. The arrow stays hidden from
                    // the reset and the row takes no taps.
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.textLayout.setBackgroundResource(R.drawable.shape_message_detail_main_mytext_textview);
                    holder.messageArea.setOnClickListener(null);
                }
            }
        }

        return view;
    }

    /**
     * Binds the current user's free-text message with clickable links and a read count. The link
     * listener is set once at inflation, and links go to onLinkClick.
     */
    private View bindMyTextLinkView(int position, View view) {
        final MessageDto message;
        MyTextLinkHolder holder;

        if (view == null) {
            view = View.inflate(this.context, R.layout.adapter_message_detail_mytext, null);
            holder = new MyTextLinkHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_mytext_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_mytext_date_textview);
            holder.messageText = (AutoLinkTextView) view.findViewById(R.id.adapter_message_detail_mytext_text_textview);
            holder.messageText.setOnLinkClickListener(this);
            holder.readCountText = (TextView) view.findViewById(R.id.adapter_message_detail_mytext_readcount_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_mytext_timestamp_textview);
            view.setTag(holder);
        } else {
            holder = (MyTextLinkHolder) view.getTag();
        }

        message = getItem(position);
        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            holder.messageText.setText(message.text);

            // Counts other staff who have read the message with the same rule as bindMyTextView,
            // skipping only the staff whose timestamp fails to parse.
            int readCount = 0;
            for (MessageStaffDto readStaff : staffList) {
                try {
                    Date tmpMessageDate = DateUtils.parseSlashDateTime(message.time.text);
                    Date tmpReadAt = DateUtils.parseSlashDateTime(readStaff.lastReadMsgTimestamp.text);

                    if (!currentUserId.equals(readStaff.id) && (tmpMessageDate.compareTo(tmpReadAt) == -1
                            || tmpMessageDate.compareTo(tmpReadAt) == 0)) {
                        readCount++;
                    }
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            holder.readCountText.setText(readCount > 0 ? context.getString(R.string.message_detail_read_count, String.valueOf(readCount)) : "");
            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
        }

        return view;
    }

    /**
     * Binds a message from another sender with at most one shift, or a shift table, a reminder, or
     * an operation notice or result. The optional parts are reset, then one branch is chosen by
     * message type and, for operations, by operation type and status; branch order decides which
     * case wins.
     */
    private View bindTextView(int position, View view) {
        MessageDto message;
        TextHolder holder;

        if (view == null) {
            view = View.inflate(this.context, R.layout.adapter_message_detail_main_text, null);
            holder = new TextHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_main_freetext_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_main_freetext_date_textview);
            holder.iconImage = (SBWebImageView) view.findViewById(R.id.adapter_message_detail_main_text_icon_imageview);
            holder.iconText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_icon_textview);
            holder.iconBackgroundLayout = (RelativeLayout) view.findViewById(R.id.adapter_message_detail_main_text_icon_selected_color_relativelayout);
            holder.iconView = (SBShiftIconView) view.findViewById(R.id.adapter_message_detail_main_text_icon_selected_color_backgroud);
            holder.nameText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_name_textview);
            holder.messageArea = (RelativeLayout) view.findViewById(R.id.adapter_message_detail_main_text_message_area_relativelayout);
            holder.messageText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_text_textview);
            holder.shiftText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_shift_text_textview);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_timestamp_textview);
            holder.requestMarkImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_text_request_mark_imageview);
            holder.changeShiftAfterLayout = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_text_change_shift_text_after_linearlayout);
            holder.bentArrowImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_text_bent_arrow_imageview);
            holder.changeShiftAfterText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_change_shift_text_after_textview);
            holder.changeStaffAfterText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_change_staff_text_after_textview);
            holder.shiftTableLayout = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_text_shift_table_linearlayout);
            holder.shiftTableText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_shift_table_text_textview);
            holder.arrowImage = (ImageView) view.findViewById(R.id.adapter_message_detail_main_text_message_arrow_imageview);
            holder.arrowImage2 = (ImageView) view.findViewById(R.id.adapter_message_detail_main_text_message_arrow_imageview2);
            holder.remindText = (TextView) view.findViewById(R.id.adapter_message_detail_main_text_remind_text_textview);
            holder.shiftTableButtonLayout = (LinearLayout) view.findViewById(R.id.adapter_message_detail_main_text_shift_table_button_linearlayout);
            view.setTag(holder);
        } else {
            holder = (TextHolder) view.getTag();
        }

        message = getItem(position);
        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            // アイコン・名前
            if (StringUtils.isBlank(message.getSentBy().icon)) {
                iconColor = ShiftRepositoryImpl.getInstance().getValue(managerId, null);
                if (iconColor == null) {
                    SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_main_text_icon_imageview, null,
                            ShopIconUtils.getStoreIconRes(context, message.getSentBy().id), false, DisplayUtil.dpToPx(context, 25));
                    holder.iconBackgroundLayout.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconText.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setMessageIconSize(50);
                    holder.iconView.setColor(iconColor);
                    holder.iconImage.setVisibility(View.GONE);
                    holder.iconText.setVisibility(View.GONE);
                    holder.iconBackgroundLayout.setVisibility(View.VISIBLE);
                }
            } else {
                SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_main_text_icon_imageview, message.getSentBy().icon,
                        R.drawable.account_image, false, DisplayUtil.dpToPx(context, 25));
                holder.iconBackgroundLayout.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconText.setVisibility(View.VISIBLE);
            }


            holder.nameText.setText(TextUtils.isEmpty(message.getSentBy().nickname) ? message.getSentBy().name : message.getSentBy().nickname);

            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));

            holder.messageText.setText(message.text);

            // Resets visibility and the tap handler for every optional part, because the row may
            // be recycled from any other message bound with this layout.
            holder.shiftText.setVisibility(View.GONE);
            holder.requestMarkImage.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.arrowImage2.setVisibility(View.GONE);
            holder.changeShiftAfterLayout.setVisibility(View.GONE);
            holder.changeStaffAfterText.setVisibility(View.GONE);
            holder.shiftTableLayout.setVisibility(View.GONE);
            holder.remindText.setVisibility(View.GONE);
            holder.messageArea.setOnClickListener(null);

            // A fixed shift shows the first shift's time. If not deleted, tapping looks up a rest
            // entry with findDayOff or any other entry with findLink by shift id; a deleted shift
            // is greyed out with no handler.
            if ("fixShift".equals(message.type)) {

                holder.shiftText.setText(message.shifts.get(0).workTime.text);
                holder.shiftText.setTextSize(15);
                holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.shiftText.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.VISIBLE);

                if (!"deleted".equals(message.shifts.get(0).status)) {
                    holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.arrowImage.setImageResource(R.drawable.message_arrow);
                    holder.messageArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CalendarShiftStore shiftDataDao = new ShiftDataDao(context);
                            ShiftData shiftData;
                            if ("fixShift".equals(message.type)) {
                                if (message.shifts.get(0).workTime.type.equals("rest")) {
                                    shiftData = shiftDataDao.findDayOff(message.shifts.get(0).id);
                                } else {
                                    shiftData = shiftDataDao.findLink(message.shifts.get(0).id);
                                }
                            } else {
                                shiftData = shiftDataDao.findLink(message.operation.shiftId);
                            }
                            if (shiftData == null) {
                                showEmptyShiftAlert();
                                return;
                            }
                            openShiftDetail(shiftData);
                        }
                    });
                } else {
                    holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                    holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                    holder.messageArea.setOnClickListener(null);
                }
            } else if ("shiftTable".equals(message.type)) {

                // A shift table shows its period text and the second arrow. Tapping the button
                // opens a page, not the shift detail screen.
                holder.shiftTableLayout.setVisibility(View.VISIBLE);
                holder.shiftTableText.setText(message.shifTable.period.text);
                holder.arrowImage2.setVisibility(View.VISIBLE);

                holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.arrowImage.setImageResource(R.drawable.message_arrow);

                holder.shiftTableButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds an https URL on the domain from DialogHelper.getSftDomain, with
                        // the print id, the decoded stored access token, the encoded user id and
                        // the sender id as storeId. Uri.Builder encodes each query value, and the
                        // result is handed to urlListener.
                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme("https");
                        uriBuilder.authority(DialogHelper.getSftDomain(context));
                        uriBuilder.path("/sft/shiftpaper/show");
                        uriBuilder.appendQueryParameter("printId", message.shifTable.id);
                        uriBuilder.appendQueryParameter("sftAccessToken",
                                DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(context, "SFT_ACCESS_TOKEN")));
                        uriBuilder.appendQueryParameter("sftUserId", AppUtils.getEncodedUserId(context));
                        uriBuilder.appendQueryParameter("storeId", message.getSentBy().id);

                        urlListener.openUrl(uriBuilder.build().toString());
                    }
                });
            } else if ("remind".equals(message.type)) {

                // A reminder shows its period and its deadline; the row takes no taps.
                holder.shiftText.setText(message.remind.period.text);

                holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.shiftText.setTextSize(15);
                holder.shiftText.setVisibility(View.VISIBLE);
                holder.remindText.setText(message.remind.deadline.text);
                holder.remindText.setVisibility(View.VISIBLE);

                holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.arrowImage.setImageResource(R.drawable.message_arrow);

                holder.messageArea.setOnClickListener(null);

            } else if ("sbAcccoutAppAccept".equals(message.type)) {
                // This message type shows only its message text in black.
                holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                holder.messageArea.setOnClickListener(null);

            } else if (null != message.operation) {

                // An attendance operation of type "operation" is checked before the later
                // attendance result branch, so a canceled report of this type is handled here. It
                // is greyed out and not tappable when the shift is deleted or the status is denied
                // or canceled.
                if ("attendance".equals(message.operation.type) && "operation".equals(message.type)) {
                    // 出勤報告(申請)
                    holder.shiftText.setText(message.operation.after.workTime.text);
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.requestMarkImage.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);

                    if ("deleted".equals(message.operation.shiftStatus)
                            || "denied".equals(message.operation.status)
                            || "canceled".equals(message.operation.status)) {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark_gray);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }
                } else if ("changeTime".equals(message.operation.type)
                        && "operation".equals(message.type)
                        && ("requested".equals(message.operation.status)
                        || "approved".equals(message.operation.status)
                        || "denied".equals(message.operation.status)
                        || "canceled".equals(message.operation.status)
                        || "applied".equals(message.operation.status))
                ) {
                    // シフト時刻変更(申請)
                    holder.changeShiftAfterLayout.setVisibility(View.VISIBLE);
                    // A time change request shows the before time, a bent arrow, and the after
                    // time. The request mark is hidden only for status applied.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.shiftText.setTextSize(13);
                    holder.changeShiftAfterText.setText(message.operation.after.workTime.text);
                    holder.requestMarkImage.setVisibility(View.VISIBLE);

                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.bentArrowImage.setVisibility(View.VISIBLE);
                    holder.changeShiftAfterText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);

                    if ("applied".equals(message.operation.status)) {
                        holder.requestMarkImage.setVisibility(View.GONE);
                    } else {
                        holder.requestMarkImage.setVisibility(View.VISIBLE);
                    }

                    // A deleted shift greys every text and tints the bent arrow icon_off_light.
                    // Otherwise the before time is in manatee, the after time in black, and
                    // tapping looks up operation.shiftId with findLink.
                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark_gray);
                        holder.changeShiftAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        Drawable bentArrowImage = context.getDrawable(R.drawable.icon_message_bent_arrow_base);
                        bentArrowImage.setTint(ContextCompat.getColor(context, R.color.icon_off_light));
                        holder.bentArrowImage.setImageDrawable(bentArrowImage);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.manatee));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark);
                        holder.changeShiftAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        Drawable bentArrowImage = context.getDrawable(R.drawable.icon_message_bent_arrow_base);
                        bentArrowImage.setTint(ContextCompat.getColor(context, R.color.icon_off));
                        holder.bentArrowImage.setImageDrawable(bentArrowImage);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }
                } else if ("changeTime".equals(message.operation.type)
                        && "operationResult".equals(message.type)
                        && ("applied".equals(message.operation.status)
                        || "canceled".equals(message.operation.status)
                        || "approved".equals(message.operation.status)
                        || "denied".equals(message.operation.status))
                ) {
                    // シフト時刻変更(結果)
                    holder.changeShiftAfterLayout.setVisibility(View.VISIBLE);
                    // A time change result looks like the request but never shows the request
                    // mark: it stays hidden from the reset, although its image is still swapped.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.shiftText.setTextSize(13);
                    holder.changeShiftAfterText.setText(message.operation.after.workTime.text);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.bentArrowImage.setVisibility(View.VISIBLE);
                    holder.changeShiftAfterText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);

                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark_gray);
                        holder.changeShiftAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        Drawable bentArrowImage = context.getDrawable(R.drawable.icon_message_bent_arrow_base);
                        bentArrowImage.setTint(ContextCompat.getColor(context, R.color.icon_off_light));
                        holder.bentArrowImage.setImageDrawable(bentArrowImage);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.manatee));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow);
                        holder.requestMarkImage.setImageResource(R.drawable.message_request_mark);
                        holder.changeShiftAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        Drawable bentArrowImage = context.getDrawable(R.drawable.icon_message_bent_arrow_base);
                        bentArrowImage.setTint(ContextCompat.getColor(context, R.color.icon_off));
                        holder.bentArrowImage.setImageDrawable(bentArrowImage);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }

                } else if ("changeStaff".equals(message.operation.type)
                        && "approved".equals(message.operation.status)) {
                    // スタッフ変更（申請）
                    holder.changeStaffAfterText.setText(
                            context.getString(R.string.message_detail_change_staff_label, null != message.operation.after.staff.nickname ? message.operation.after.staff.nickname : message.operation.after.staff.name));
                    // An approved staff change shows the old time and the new staff label. No
                    // arrow is shown and the row takes no taps.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.changeStaffAfterText.setVisibility(View.VISIBLE);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.manatee));
                    holder.changeStaffAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.messageArea.setOnClickListener(null);

                } else if ("changeStaff".equals(message.operation.type) && "denied".equals(message.operation.status)) {
                    // スタッフ変更（否認）
                    holder.changeStaffAfterText.setText(
                            context.getString(R.string.message_detail_change_staff_label, null != message.operation.after.staff.nickname ? message.operation.after.staff.nickname : message.operation.after.staff.name));
                    // A denied staff change shows the arrow and opens the shift unless that shift
                    // is deleted.
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    holder.changeStaffAfterText.setVisibility(View.VISIBLE);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);

                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.changeStaffAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.manatee));
                        holder.changeStaffAfterText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }

                } else if ("deleteShift".equals(message.operation.type)
                        || ("absent".equals(message.operation.type) && "approved".equals(message.operation.status))) {
                    // シフト欠勤(申請)
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    // A shift deletion, or an approved absence, shows the removed time. The arrow
                    // image is set but stays hidden, and the row takes no taps.
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);

                    holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.arrowImage.setImageResource(R.drawable.message_arrow);
                    holder.messageArea.setOnClickListener(null);

                } else if ("absent".equals(message.operation.type) && "denied".equals(message.operation.status)) {
                    // シフト欠勤(否認)
                    holder.shiftText.setText(message.operation.before.workTime.text);
                    // A denied absence keeps the shift, so the row shows the arrow and opens the
                    // shift unless it is deleted.
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);


                    if ("deleted".equals(message.operation.shiftStatus)) {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.gray_light3));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow_gray);
                        holder.messageArea.setOnClickListener(null);
                    } else {
                        holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        holder.arrowImage.setImageResource(R.drawable.message_arrow);
                        holder.messageArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftDataDao shiftDataDao = new ShiftDataDao(context);
                                ShiftData shiftData = shiftDataDao.findLink(message.operation.shiftId);
                                if (shiftData == null) {
                                    showEmptyShiftAlert();
                                    return;
                                }
                                openShiftDetail(shiftData);
                            }
                        });
                    }
                } else if ("attendance".equals(message.operation.type)
                        && "canceled".equals(message.operation.status)
                        && "operationResult".equals(message.type)) {
                    // 出勤報告(結果)
                    holder.shiftText.setText(message.operation.after.workTime.text);
                    // A canceled attendance result shows the reported time and takes no taps.
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextSize(15);
                    holder.shiftText.setVisibility(View.VISIBLE);

                    holder.messageText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.shiftText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    holder.arrowImage.setImageResource(R.drawable.message_arrow);
                    holder.messageArea.setOnClickListener(null);
                }
            }
        }

        return view;
    }

    /**
     * Binds another sender's free-text message with links. It picks the icon by sender type and
     * whether an icon URL exists, shows an initial letter for staff without an icon, and marks
     * retired senders.
     */
    private View bindTextLinkView(int position, View view) {
        MessageDto message;
        TextLinkHolder holder;

        if (view == null) {
            view = View.inflate(this.context, R.layout.adapter_message_detail_text, null);
            holder = new TextLinkHolder();
            holder.dateLayout = (ViewGroup) view.findViewById(R.id.adapter_message_detail_freetext_date_layout);
            holder.dateText = (TextView) view.findViewById(R.id.adapter_message_detail_freetext_date_textview);
            holder.iconImage = (SBWebImageView) view.findViewById(R.id.adapter_message_detail_text_icon_imageview);
            holder.iconText = (TextView) view.findViewById(R.id.adapter_message_detail_text_icon_textview);
            holder.iconBackgroundLayout = (RelativeLayout) view.findViewById(R.id.adapter_message_detail_text_icon_selected_color_relativelayout);
            holder.iconView = (SBShiftIconView) view.findViewById(R.id.adapter_message_detail_text_icon_selected_color_backgroud);
            holder.nameText = (TextView) view.findViewById(R.id.adapter_message_detail_text_name_textview);
            holder.messageText = (AutoLinkTextView) view.findViewById(R.id.adapter_message_detail_text_text_textview);
            holder.messageText.setOnLinkClickListener(this);
            holder.timestampText = (TextView) view.findViewById(R.id.adapter_message_detail_text_timestamp_textview);
            view.setTag(holder);
        } else {
            holder = (TextLinkHolder) view.getTag();
        }

        message = getItem(position);
        if (message != null) {
            holder.dateLayout.setVisibility(View.GONE);

            MessageDto lastMessage = null;
            if (0 != position) {
                lastMessage = getItem(position - 1);
            }
            String weekdayTime = DateUtils.formatSlashToWeekday(message.time.text);
            if (lastMessage == null || (weekdayTime != null && !weekdayTime.equals(DateUtils.formatSlashToWeekday(lastMessage.time.text)))) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.dateText.setText(DateUtils.formatSlashToWeekday(message.time.text));
            }

            // アイコン・名前
            if (StringUtils.isBlank(message.getSentBy().icon)) {
                // Managers without an icon use the same saved-color or store-icon logic as the
                // shift rows. Staff without an icon get a placeholder background, and the initial
                // letter is drawn over it.
                if ("manager".equals(message.getSentBy().type)) {
                    iconColor = ShiftRepositoryImpl.getInstance().getValue(managerId, null);
                    if (iconColor == null) {
                        SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_text_icon_imageview, null,
                                ShopIconUtils.getStoreIconRes(context, message.getSentBy().id), false, DisplayUtil.dpToPx(context, 25));
                        holder.iconBackgroundLayout.setVisibility(View.GONE);
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.iconText.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setMessageIconSize(50);
                        holder.iconView.setColor(iconColor);
                        holder.iconImage.setVisibility(View.GONE);
                        holder.iconText.setVisibility(View.GONE);
                        holder.iconBackgroundLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("staff".equals(message.getSentBy().type)) {
                    SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_text_icon_imageview, "",
                            R.drawable.store_image_background_3, false, DisplayUtil.dpToPx(context, 25));
                    holder.iconBackgroundLayout.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconText.setVisibility(View.VISIBLE);
                }
                // A retired sender's initial comes from the name, so the name must be non-empty
                // for substring(0, 1). Other non-managers use the nickname when it is not blank,
                // or the name otherwise.
                if ("retired".equals(message.getSentBy().status)) {
                    //退職者
                    holder.iconText.setText(message.getSentBy().name.substring(0, 1));
                } else if (!"manager".equals(message.getSentBy().type)) {
                    holder.iconText.setText((StringUtils.isBlank(message.getSentBy().nickname) ? message.getSentBy().name : message.getSentBy().nickname).substring(0, 1));
                }
            } else {
                String iconUrl = message.getSentBy().icon;
                // Only when the icon URL's host matches the stored domain are the access token and
                // encoded user id added. They are joined with "&", so such URLs are expected to
                // carry a query string already.
                if (isSftUrl(iconUrl)) {
                    iconUrl = iconUrl
                            + "&at=" + DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(context, "SFT_ACCESS_TOKEN"))
                            + "&uid=" + AppUtils.getEncodedUserId(context);
                }
                SBWebImageView.loadImageInView(holder.iconImage, R.id.adapter_message_detail_text_icon_imageview, iconUrl, R.drawable.account_image,
                        false, DisplayUtil.dpToPx(context, 25));
                holder.iconText.setText("");
                holder.iconBackgroundLayout.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconText.setVisibility(View.GONE);
            }

            // Retired senders show the retired label followed by their full name, ignoring any
            // nickname.
            if ("retired".equals(message.getSentBy().status)) {
                holder.nameText.setText(context.getString(R.string.message_detail_retired_staff_text) + message.getSentBy().name);
            } else {
                holder.nameText.setText(TextUtils.isEmpty(message.getSentBy().nickname) ? message.getSentBy().name : message.getSentBy().nickname);
            }

            holder.messageText.setText(message.text);

            holder.timestampText.setText(DateUtils.formatSlashToTime(message.time.text));
        }

        return view;
    }

    /**
     * Gives the shift a group id before it is opened. An existing groupId is kept; otherwise
     * managerId is used if set; otherwise the id of the first message whose sender type is
     * manager. If none applies, groupId stays empty. The ShiftData passed in is changed in place.
     */
    private void fillManagerId(ShiftData shift) {
        if (!TextUtils.isEmpty(shift.groupId)) {
            return;
        }
        if (!TextUtils.isEmpty(managerId)) {
            shift.groupId = managerId;
            return;
        }
        for (MessageDto message : messages) {
            MessageStaffDto sentBy = message.getSentBy();
            if (sentBy != null && TextUtils.equals(sentBy.type, "manager")) {
                shift.groupId = sentBy.id;
                return;
            }
        }
    }

    private boolean isSftUrl(String url) {
        // Compares hosts without regard to case. A URL with no host, or no stored domain, gives
        // false.
        String authority = Uri.parse(url).getAuthority();
        String sftDomain = DialogHelper.getSftDomain(context);
        return authority != null && sftDomain != null && authority.equalsIgnoreCase(sftDomain);
    }

    private String localizeRestTitle(String title) {
        // The resource string is compiled as a regular expression on every call, so any regex
        // characters in it are interpreted. Only the first match is replaced, and "$" or "\" in
        // the replacement string would be treated specially by replaceFirst.
        return Pattern.compile(context.getString(R.string.message_detail_title_rest))
                .matcher(title)
                .replaceFirst(context.getString(R.string.shift_detail_title_rest));
    }

    /**
     * Colors a single weekday character inside the shift title. A holiday date wins over Saturday
     * and Sunday because it is checked first. If none matches, the TextView keeps the text it
     * already has.
     */
    private void applyDayColor(TextView textView, String title, Date date) {
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        HolidayDao holidayDao = new HolidayDao(context);
        // A new HolidayDao is built on every call, that is once per non-deleted shift row. The
        // character right after the first full-width "（" is colored; if the title has none,
        // indexOf gives -1 and the span falls on the first character.
        if (holidayDao.isHoliday(date)) {
            //　祝日の文字色
            text.setSpan(
                    new TextAppearanceSpan(context, R.style.holidayColor),
                    title.indexOf("（") + 1,
                    title.indexOf("（") + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            // 土曜日の文字色（祝日が優先）

        } else if (title.contains(context.getString(R.string.calendar_saturday))) {
            text.setSpan(
                    new TextAppearanceSpan(context, R.style.SaturdayColor),
                    title.indexOf(context.getString(R.string.calendar_saturday)),
                    title.indexOf(context.getString(R.string.calendar_saturday)) + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            // 日曜日の文字色（祝日が優先）

        } else if (title.contains("（" + context.getString(R.string.calendar_sunday))) {
            text.setSpan(
                    new TextAppearanceSpan(context, R.style.holidayColor),
                    title.indexOf("（" + context.getString(R.string.calendar_sunday)) + 1,
                    title.indexOf("（" + context.getString(R.string.calendar_sunday)) + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            // 平日
        }
    }

    /**
     * fillManagerId runs first so the detail screen receives a group id. The extra is keyed by
     * ShiftData's canonical class name, and putExtra compiles only because ShiftData is Parcelable
     * or Serializable.
     */
    private void openShiftDetail(ShiftData shiftData) {
        fillManagerId(shiftData);

        Intent intent = new Intent(context.getApplicationContext(), ShiftDetailActivity.class);
        intent.putExtra(ShiftData.class.getCanonicalName(), shiftData);
        context.startActivity(intent);
    }

    /**
     * Shown when a tapped shift is missing from local storage. A touch outside does not dismiss
     * it, and OK has no listener, so it just closes the dialog.
     */
    private void showEmptyShiftAlert() {

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.message_detail_empty_shift_alert)
                .setPositiveButton(R.string.label_dialog_ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Called by the AutoLinkTextView of the system, own-text and other-text rows. With no listener
     * set, the tap is ignored.
     */
    @Override
    public void onLinkClick(String url) {
        if (this.urlListener != null) {
            this.urlListener.openUrl(url);
        }
    }

    /**
     * Implemented by the host screen to open a URL, whether a link tapped in a message or the
     * shift table page built in bindTextView.
     */
    public interface OnUrlOpenListener {
        void openUrl(String url);
    }

    /**
     * 他者からのメッセージに含まれる複数シフトを保持するクラス.
     */
    private class MultiTextHolder {
        /**
         * Filled once when the multi-shift layout is inflated and reused from the row tag on every
         * later bind.
         */
        ViewGroup dateLayout;
        TextView dateText;
        SBWebImageView iconImage;
        TextView iconText;
        RelativeLayout iconBackgroundLayout;
        SBShiftIconView iconView;
        TextView nameText;
        TextView messageText;
        TextView timestampText;

        /**
         * Holds one child per shift, rebuilt on each bind; its height is 0 when collapsed and 42dp
         * per shift when expanded.
         */
        LinearLayout shiftArea;
        View underlineView;
        /**
         * The tap target that starts the expand or collapse animation; toggleLabel and toggleImage
         * show the current state.
         */
        LinearLayout toggleButton;
        TextView toggleLabel;
        ImageView toggleImage;
    }

    /**
     * Holds the views of another sender's single-shift or operation row. Most of these views are
     * hidden by the reset in bindTextView and shown again by one branch.
     */
    private class TextHolder {
        ViewGroup dateLayout;
        TextView dateText;
        SBWebImageView iconImage;
        TextView iconText;
        RelativeLayout iconBackgroundLayout;
        SBShiftIconView iconView;
        TextView nameText;
        /**
         * The tappable area whose listener opens the shift detail; it is cleared on every bind.
         */
        RelativeLayout messageArea;
        TextView messageText;
        TextView shiftText;
        TextView timestampText;
        ImageView requestMarkImage;
        LinearLayout changeShiftAfterLayout;
        /**
         * The arrow between the before and after times of a time change, tinted by the shift's
         * deleted state.
         */
        ImageView bentArrowImage;
        TextView changeShiftAfterText;
        TextView changeStaffAfterText;
        LinearLayout shiftTableLayout;
        TextView shiftTableText;
        ImageView arrowImage;
        /**
         * The arrow shown only for shift table messages, separate from the shift arrow.
         */
        ImageView arrowImage2;
        TextView remindText;
        /**
         * Builds and opens the shift table URL when tapped.
         */
        LinearLayout shiftTableButtonLayout;
    }

    /**
     * Holds the views of another sender's text row; its messageText gets this adapter as link
     * listener when inflated.
     */
    private class TextLinkHolder {
        ViewGroup dateLayout;
        TextView dateText;
        SBWebImageView iconImage;
        TextView iconText;
        RelativeLayout iconBackgroundLayout;
        SBShiftIconView iconView;
        TextView nameText;
        AutoLinkTextView messageText;
        TextView timestampText;
    }

    /**
     * Holds the views of the current user's multi-shift row, with a read count in place of the
     * sender icon and name.
     */
    private class MyMultiTextHolder {
        ViewGroup dateLayout;
        TextView dateText;
        TextView messageText;
        TextView readCountText;
        TextView timestampText;

        LinearLayout shiftArea;
        View underlineView;
        LinearLayout toggleButton;
        TextView toggleLabel;
        ImageView toggleImage;
    }

    /**
     * Holds the views of the current user's single-shift or operation row.
     */
    private class MyTextHolder {
        ViewGroup dateLayout;
        TextView dateText;
        RelativeLayout messageArea;
        TextView messageText;
        TextView shiftText;
        TextView readCountText;
        TextView timestampText;
        LinearLayout changeShiftAfterLayout;
        TextView changeShiftAfterText;
        TextView changeStaffAfterText;
        ImageView arrowImage;
        /**
         * Its background switches between the normal and the disabled shape to show whether the
         * row can be tapped.
         */
        LinearLayout textLayout;
    }

    /**
     * Holds the views of the current user's text row: linkable text, read count and time.
     */
    private class MyTextLinkHolder {
        ViewGroup dateLayout;
        TextView dateText;
        AutoLinkTextView messageText;
        TextView readCountText;
        TextView timestampText;
    }

    /**
     * システムテキスト メッセージを保持するクラス.
     */
    private class SystemTextHolder {
        /**
         * The system row has no icon, name or read count, only the date header, time and linkable
         * text.
         */
        ViewGroup dateLayout;
        TextView dateText;
        TextView timestampText;
        AutoLinkTextView messageText;
    }


}
