/*
 * Binds message staff entries to list rows that show an icon, names and an optional checkbox, and
 * tracks which entries are checked by id. Callers set the group id and manager mode, and
 * toggleSelection adds or removes ids and then redraws the list. On each bind, getView reads
 * selectedIds, managerMode and groupId, while isEnabled uses selectable and managerMode to decide
 * which rows accept taps. Rows whose type is "manager" show the group's stored color or the store
 * icon in place of a personal picture.
 */
package jp.co.solnevan.shiftboard.activity.message.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.dto.ws.message.MessageStaffDto;
import jp.co.solnevan.shiftboard.util.ShopIconUtils;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;
import jp.co.solnevan.shiftboard.view.SBWebImageView;

public class MessageStaffAdapter extends ArrayAdapter<MessageStaffDto> {

	private boolean selectable;
	private boolean managerMode;
	private String groupId;
	/**
	 * Checked ids, in the order they were toggled. After manager mode is turned on, this list may
	 * also hold a null entry.
	 */
	private List<String> selectedIds;
	/**
	 * Overwritten on every bind of a manager row and read only within that same bind.
	 */
	private String groupColor;

	public MessageStaffAdapter(Context context, boolean selectable) {
		super(context, 0);
		this.selectable = selectable;
		this.selectedIds = new ArrayList<>();
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Removes one matching entry if the id is present and appends it otherwise, comparing with
	 * equals, so null is accepted. The redraw lets getView update the checkboxes from the new
	 * list.
	 */
	public void toggleSelection(String id) {
		if (selectedIds.contains(id)) {
			selectedIds.remove(id);
		} else {
			selectedIds.add(id);
		}
		notifyDataSetChanged();
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setManagerMode(boolean managerMode) {
		this.managerMode = managerMode;
		if (managerMode) {
			// Toggles a null entry in selectedIds, and toggleSelection then redraws the list.
			toggleSelection(null);
		}
	}

	private class StaffViewHolder {
		View maskLayout;
		SBWebImageView icon;
		TextView iconText;
		RelativeLayout selectedColorLayout;
		SBShiftIconView iconBackground;
		TextView mainName;
		TextView subName;
		TextView managerNote;
		CheckBox checkbox;
		View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffViewHolder viewHolder;
		// The row is inflated once and its subviews are cached in the tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.adapter_message_staff_list, null);

			viewHolder = new StaffViewHolder();
			viewHolder.maskLayout = convertView.findViewById(R.id.adapter_message_staff_list_manager_mask_layout);
			viewHolder.icon = (SBWebImageView) convertView.findViewById(R.id.adapter_message_staff_list_icon_imageview);
			viewHolder.iconText = (TextView) convertView.findViewById(R.id.adapter_message_staff_list_icon_textview);
			viewHolder.selectedColorLayout = convertView.findViewById(R.id.adapter_message_staff_list_icon_selected_color_relativelayout);
			viewHolder.iconBackground = convertView.findViewById(R.id.adapter_message_staff_list_icon_selected_color_backgroud);
			viewHolder.mainName = convertView.findViewById(R.id.adapter_message_staff_list_main_name_textview);
			viewHolder.subName = convertView.findViewById(R.id.adapter_message_staff_list_sub_name_textview);
			viewHolder.managerNote = convertView.findViewById(R.id.adapter_message_staff_list_manager_note_textview);
			viewHolder.checkbox = convertView.findViewById(R.id.adapter_message_staff_list_checkbox);
			viewHolder.divider = convertView.findViewById(R.id.adapter_message_staff_list_divider_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StaffViewHolder) convertView.getTag();
		}

		final MessageStaffDto msg = getItem(position);

		if (msg != null) {
			// The mask covers manager rows only while manager mode is on.
			viewHolder.maskLayout.setVisibility((("manager".equals(msg.type)) && managerMode) ? View.VISIBLE : View.GONE);

			if ("manager".equals(msg.type)) {
				// A stored group color is shown instead of the store icon
				groupColor = ShiftRepositoryImpl.getInstance().getValue(groupId, null);
				// The repository returns the null default when no color is saved for groupId, and
				// the row then falls back to the store icon resource for that group.
				if (groupColor == null) {
					SBWebImageView.loadImageInView(viewHolder.icon, R.id.adapter_message_staff_list_icon_imageview, "", ShopIconUtils.getStoreIconRes(getContext(), groupId), false, DisplayUtil.dpToPx(getContext(), 25));
					viewHolder.selectedColorLayout.setVisibility(View.GONE);
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.iconText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iconBackground.setMessageIconSize(50);
					viewHolder.iconBackground.setColor(groupColor);
					viewHolder.icon.setVisibility(View.GONE);
					viewHolder.iconText.setVisibility(View.GONE);
					viewHolder.selectedColorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (TextUtils.isEmpty(msg.icon)) {
					SBWebImageView.loadImageInView(viewHolder.icon, R.id.adapter_message_staff_list_icon_imageview, "", R.drawable.store_image_background_3, false, DisplayUtil.dpToPx(getContext(), 25));

					// Without a picture, the row shows an initial. For example, a blank nickname
					// with name "Sato" gives "S". When the nickname is blank, name must be
					// non-null and non-empty.
					String name = StringUtils.isBlank(msg.nickname) ? msg.name : msg.nickname;
					viewHolder.iconText.setText(name.substring(0, 1));
					viewHolder.selectedColorLayout.setVisibility(View.GONE);
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.iconText.setVisibility(View.VISIBLE);
				} else {
					SBWebImageView.loadImage(viewHolder.icon, msg.icon, 0, false);
					// Clears any initial left over from the row's previous use.
					viewHolder.iconText.setText("");
					viewHolder.selectedColorLayout.setVisibility(View.GONE);
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.iconText.setVisibility(View.VISIBLE);
				}
			}

			// Every visibility is reset here because a recycled row keeps the state of its earlier
			// item.
			viewHolder.mainName.setVisibility(View.GONE);
			viewHolder.subName.setVisibility(View.GONE);
			viewHolder.managerNote.setVisibility(View.GONE);
			if ("manager".equals(msg.type)) {
				viewHolder.mainName.setText(R.string.msg_store_manager);
				viewHolder.mainName.setVisibility(View.VISIBLE);

				if (managerMode) {
					viewHolder.managerNote.setVisibility(View.VISIBLE);
				}
			} else if (TextUtils.isEmpty(msg.nickname)) {
				viewHolder.mainName.setText(msg.name);
				viewHolder.mainName.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mainName.setText(msg.nickname);
				viewHolder.mainName.setVisibility(View.VISIBLE);
				viewHolder.subName.setText(msg.name);
				viewHolder.subName.setVisibility(View.VISIBLE);
			}

			viewHolder.checkbox.setVisibility(View.GONE);
			if (selectable) {
				// The check state comes from selectedIds rather than from the recycled view. The
				// row position is kept in the checkbox tag.
				viewHolder.checkbox.setChecked(selectedIds.contains(msg.id));
				viewHolder.checkbox.setTag(position);
				viewHolder.checkbox.setVisibility(View.VISIBLE);
			}

			// With 3 items, positions 0 and 1 show the divider and position 2 hides it.
			viewHolder.divider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// In manager mode, position 0 never accepts taps. Every other row accepts taps only when
		// the adapter was built as selectable.
		if (managerMode) {
			if (position == 0) {
				return false;
			}
		}
		return selectable;
	}
}
