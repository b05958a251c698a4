/*
 * Renders GroupDto rows for picking one group. Each row shows the shop name and an accepted or
 * applied badge chosen by groupType. Its select image is marked selected only when the row's
 * groupId matches selectedGroupId. Views are cached in a ViewHolder stored in the row's tag.
 */
package jp.co.solnevan.shiftboard.activity.grouplist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

/**
 * グループ選択リスト用アダプタ
 */
public class GroupSelectAdapter extends ArrayAdapter<GroupDto> {
    
    public GroupSelectAdapter(Context context, int textViewResourceId) {
        
        super(context, textViewResourceId);
    }
    
    /**
     * Empty means no row is selected, and the isEmpty check treats null the same way.
     */
    private String selectedGroupId = "";
    
    /**
     * Only stores the id; rows change when getView next runs, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.adapter_group_item_for_select,
                    parent,
                    false);
            
            viewHolder = new ViewHolder();
            viewHolder.clickableLayout = convertView.findViewById(
                    R.id.adapter_group_item_clickable_layout);
            viewHolder.shopNameText = (TextView) convertView.findViewById(R.id.adapter_group_item_shop_nm_text);
            viewHolder.acceptedView = convertView.findViewById(R.id.adapter_group_item_accepted);
            viewHolder.appliedView = convertView.findViewById(R.id.adapter_group_item_applied);
            
            convertView.setTag(viewHolder);
            
            viewHolder.selectImage = (ImageView) convertView
                    .findViewById(R.id.adapter_group_item_select_img);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        GroupDto item = getItem(position);
        
        // Type "1" shows the accepted badge, "2" the applied badge with a clickable layout, and
        // other types neither; the select image is visible in all three cases.
        if ("1".equals(item.groupType)) {
            viewHolder.clickableLayout.setClickable(false);
            viewHolder.acceptedView.setVisibility(View.VISIBLE);
            viewHolder.appliedView.setVisibility(View.GONE);
            
            viewHolder.selectImage.setVisibility(View.VISIBLE);
            
        } else if ("2".equals(item.groupType)) {
            viewHolder.clickableLayout.setClickable(true);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.appliedView.setVisibility(View.VISIBLE);
            
            viewHolder.selectImage.setVisibility(View.VISIBLE);
            
        } else {
            viewHolder.clickableLayout.setClickable(false);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.appliedView.setVisibility(View.GONE);
            
            viewHolder.selectImage.setVisibility(View.VISIBLE);
        }
        // Reset first, so a recycled row that was selected doesn't keep its mark. With "g2"
        // selected, only the row whose groupId is "g2" ends up selected.
        viewHolder.selectImage.setSelected(false);
        
        if (!TextUtils.isEmpty(selectedGroupId) && selectedGroupId.equals(item.groupId)) {
            viewHolder.selectImage.setSelected(true);
        }
        
        viewHolder.shopNameText.setText(item.shopNm);
        
        return convertView;
    }
    
    private static class ViewHolder {
        View clickableLayout;
        
        TextView shopNameText;
        
        View acceptedView;
        
        View appliedView;
        
        ImageView selectImage;
    }
}
