package jp.co.solnevan.shiftboard.activity.message.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.DisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageRoomDto;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.util.DateUtils;
import jp.co.solnevan.shiftboard.util.ShopIconUtils;
import jp.co.solnevan.shiftboard.view.CustomEllipsizeTextView;
import jp.co.solnevan.shiftboard.view.MessageStaffIcon;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;
import jp.co.solnevan.shiftboard.view.SBWebImageView;

public class MessageRoomAdapter extends ArrayAdapter<MessageRoomDto> {

	private String groupColor;

	public MessageRoomAdapter(Context context) {
		super(context, 0);
	}

	private String formatTimestamp(MessageRoomDto room) {
		final String pattern = "yyyy/MM/dd";
		SimpleDateFormat shortFmt = new SimpleDateFormat(pattern, Locale.JAPAN);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String today = shortFmt.format(calendar.getTime());

		calendar.add(Calendar.DATE, -1);
		String yesterday = shortFmt.format(calendar.getTime());

		String result;
		try {
			SimpleDateFormat fromFmt = new SimpleDateFormat(pattern + " HH:mm:ss", Locale.JAPAN);

			Date date = fromFmt.parse(room.lastMsgTimestamp.text);

			SimpleDateFormat toFmt = new SimpleDateFormat(pattern, Locale.JAPAN);
			String sourceDateStr = toFmt.format(date);

			if (today.equals(sourceDateStr)) {
				result = DateUtils.formatSlashToTime(room.lastMsgTimestamp.text);
			} else if (yesterday.equals(sourceDateStr)) {
				result = getContext().getString(R.string.message_list_yesterday);
			} else {
				result = DateUtils.formatSlashToMonthDay(room.lastMsgTimestamp.text);
			}
		} catch (ParseException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			result = "";
		}
		return result;
	}

	private class MainViewHolder {
		ViewGroup header;
		SBWebImageView icon;
		RelativeLayout selectedColorLayout;
		SBShiftIconView iconBackground;
		TextView storeName;
		TextView requestCount;
		TextView lastMessage;
		TextView timestamp;
		TextView unreadCount;
		TextView storeState;
	}

	private View getMainView(int position, View convertView) {
		MainViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.adapter_message_list_main, null);

			viewHolder = new MainViewHolder();
			viewHolder.header = (ViewGroup) convertView.findViewById(R.id.adapter_message_list_main_header_view);
			viewHolder.icon = (SBWebImageView) convertView.findViewById(R.id.adapter_message_list_main_icon_imageview);
			viewHolder.selectedColorLayout = convertView.findViewById(R.id.adapter_message_list_main_icon_selected_color_relativelayout);
			viewHolder.iconBackground = convertView.findViewById(R.id.adapter_message_list_main_icon_selected_color_backgroud);
			viewHolder.storeName = (TextView) convertView.findViewById(R.id.adapter_message_list_main_store_name_textview);
			viewHolder.requestCount = (TextView) convertView.findViewById(R.id.adapter_message_list_main_request_count_textview);
			viewHolder.lastMessage = (TextView) convertView.findViewById(R.id.adapter_message_list_main_last_message_textview);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.adapter_message_list_main_last_msg_timestamp_textview);
			viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.adapter_message_list_main_unreadcount_textview);
			viewHolder.storeState = (TextView) convertView.findViewById(R.id.adapter_message_list_main_store_state);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MainViewHolder) convertView.getTag();
		}

		MessageRoomDto room = getItem(position);

		if (room != null) {
			viewHolder.header.setVisibility(View.GONE);

			MessageRoomDto prevRoom = (position == 0) ? null : getItem(position - 1);

			if (prevRoom == null || !room.type.equals(prevRoom.type)) {
				viewHolder.header.setVisibility(View.VISIBLE);
			}

			// A stored group color is shown instead of the store icon
			groupColor = ShiftRepositoryImpl.getInstance().getValue(room.groupId, null);
			if (groupColor == null) {
				SBWebImageView.loadImageInView(viewHolder.icon, R.id.adapter_message_list_main_icon_imageview, null, ShopIconUtils.getStoreIconRes(getContext(), room.groupId), false, DisplayUtil.dpToPx(getContext(), 25));
				viewHolder.icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconBackground.setMessageIconSize(60);
				viewHolder.iconBackground.setColor(groupColor);

				viewHolder.selectedColorLayout.setVisibility(View.VISIBLE);
			}

			viewHolder.storeName.setText(room.shopNm);

			if ("3".equals(room.groupType)) {
				viewHolder.storeState.setVisibility(View.VISIBLE);
			} else {
				viewHolder.storeState.setVisibility(View.GONE);
			}

			viewHolder.requestCount.setVisibility(View.GONE);
			viewHolder.lastMessage.setVisibility(View.GONE);
			if (room.requestCount > 0) {
				String requestCountStr;
				if (room.requestCount > 99) {
					requestCountStr = getContext().getString(R.string.message_list_unread_max_count)
							+ getContext().getString(R.string.message_list_unread_max_count_plus)
							+ getContext().getString(R.string.message_list_count_unit)
							+ getContext().getString(R.string.message_list_shift_order);
				} else {
					requestCountStr = room.requestCount + getContext().getString(R.string.message_list_count_unit) + getContext().getString(R.string.message_list_shift_order);
				}
				viewHolder.requestCount.setText(requestCountStr);
				viewHolder.requestCount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lastMessage.setText(room.lastMessage);
				viewHolder.lastMessage.setVisibility(View.VISIBLE);
			}

			String timestamp = formatTimestamp(room);
			viewHolder.timestamp.setText(timestamp);

			viewHolder.unreadCount.setVisibility(View.GONE);
			if (room.unreadCount > 0) {
				String unreadCount;
				if (room.unreadCount > 99) {
					unreadCount = getContext().getString(R.string.message_list_unread_max_count)
						+ getContext().getString(R.string.message_list_unread_max_count_plus);
				} else {
					unreadCount = String.valueOf(room.unreadCount);
				}
				viewHolder.unreadCount.setText(unreadCount);
				viewHolder.unreadCount.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private class OtherViewHolder {
		ViewGroup header;
		MessageStaffIcon icon;
		TextView storeName;
		CustomEllipsizeTextView memberText;
		TextView lastMessage;
		TextView timestamp;
		TextView unreadCount;
		TextView storeState;
	}

	private View getOtherView(int position, View convertView) {
		OtherViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.adapter_message_list_other, null);

			viewHolder = new OtherViewHolder();
			viewHolder.icon = (MessageStaffIcon) convertView.findViewById(R.id.adapter_message_list_other_staff_icon);
			viewHolder.header = (ViewGroup) convertView.findViewById(R.id.adapter_message_list_other_header_view);
			viewHolder.storeName = (TextView) convertView.findViewById(R.id.adapter_message_list_other_store_name_textview);
			viewHolder.memberText = (CustomEllipsizeTextView) convertView.findViewById(R.id.adapter_message_list_other_member_textview);
			viewHolder.lastMessage = (TextView) convertView.findViewById(R.id.adapter_message_list_other_last_message_textview);
			viewHolder.timestamp = (TextView) convertView.findViewById(R.id.adapter_message_list_other_last_msg_timestamp_textview);
			viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.adapter_message_list_other_unreadcount_textview);
			viewHolder.storeState = (TextView) convertView.findViewById(R.id.adapter_message_list_other_store_state);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OtherViewHolder) convertView.getTag();
		}

		MessageRoomDto room = getItem(position);

		if (room != null) {
			String[] iconUrl = new String[room.members.size()];
			String[] memberName = new String[room.members.size()];
			for (int i = 0; i < room.members.size(); i++) {
				if ("true".equals(room.members.get(i).isManager)) {
					iconUrl[i] = room.groupId;
				} else {
					iconUrl[i] = (room.members.get(i).icon != null) ? room.members.get(i).icon : "";
				}
				memberName[i] = (room.members.get(i).nickname != null) ? room.members.get(i).nickname : room.members.get(i).name;
			}

			viewHolder.header.setVisibility(View.GONE);

			MessageRoomDto prevRoom = (position == 0) ? null : getItem(position - 1);

			if (prevRoom == null || !room.type.equals(prevRoom.type)) {
				viewHolder.header.setVisibility(View.VISIBLE);
			}

			viewHolder.storeName.setText(room.shopNm);

			if ("3".equals(room.groupType)) {
				viewHolder.storeState.setVisibility(View.VISIBLE);
			} else {
				viewHolder.storeState.setVisibility(View.GONE);
			}

			String memberStr = "（" + room.members.size() + "）";

			String memString;
			if (!TextUtils.isEmpty(room.name)) {
				memString = room.name;
			} else {
				viewHolder.memberText.setEllipsizeIndex(memberStr.length());

				StringBuilder builder = new StringBuilder();
				for (MessageStaffDto member : room.members) {
					if (member.isManager.equals("true")) {
						builder.append(getContext().getString(R.string.msg_store_manager));
						builder.append("、");
					} else {
						builder.append(TextUtils.isEmpty(member.nickname) ? member.name : member.nickname);
						builder.append("、");
					}
				}
				memString = builder.substring(0, builder.length() - 1) + memberStr;
			}
			viewHolder.memberText.setText(memString);

			viewHolder.lastMessage.setText(room.lastMessage);

			String timestamp = formatTimestamp(room);
			viewHolder.timestamp.setText(timestamp);

			viewHolder.unreadCount.setVisibility(View.GONE);
			if (room.unreadCount > 0) {
				String unreadCount;
				if (room.unreadCount > 99) {
					unreadCount = getContext().getString(R.string.message_list_unread_max_count)
							+ getContext().getString(R.string.message_list_unread_max_count_plus);
				} else {
					unreadCount = String.valueOf(room.unreadCount);
				}
				viewHolder.unreadCount.setText(unreadCount);
				viewHolder.unreadCount.setVisibility(View.VISIBLE);
			}

			viewHolder.icon.setStaffIcons(getContext(), iconUrl, memberName, room.members.size());
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == 0) {
			return getMainView(position, convertView);
		} else {
			return getOtherView(position, convertView);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MessageRoomDto msg = getItem(position);
		if (msg != null) {
			if ("1".equals(msg.type)) {
				return 0;
			}
		}
		return 1;
	}
}
