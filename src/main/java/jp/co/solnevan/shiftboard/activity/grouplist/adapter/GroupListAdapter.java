/*
 * Renders each GroupDto as a row with its shop name and one status badge chosen by groupType. Each
 * of the four branches in getView sets every badge, the arrow and clickability, so a recycled row
 * never keeps another group's state. Views are looked up once per inflated row and kept in a
 * ViewHolder stored in the view's tag.
 */
package jp.co.solnevan.shiftboard.activity.grouplist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.dto.ws.group.GroupDto;

/**
 * グループ一覧用アダプタ
 */
public class GroupListAdapter extends ArrayAdapter<GroupDto> {
    
    /**
     * The id only reaches ArrayAdapter; getView inflates adapter_group_item itself.
     */
    public GroupListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;
        
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_group_item,
                    parent,
                    false);
            
            viewHolder = new ViewHolder();
            viewHolder.clickableLayout = convertView.findViewById(
                    R.id.adapter_group_item_clickable_layout);
            viewHolder.shopNameText = (TextView) convertView.findViewById(R.id.adapter_group_item_shop_nm_text);
            viewHolder.acceptedView = convertView.findViewById(R.id.adapter_group_item_accepted);
            viewHolder.appliedView = convertView.findViewById(R.id.adapter_group_item_applied);
            viewHolder.linkCancelledView = convertView.findViewById(
                    R.id.adapter_group_item_link_cancelled);
            
            convertView.setTag(viewHolder);
            
            // The arrow is looked up after setTag, but it goes on the same holder object, so
            // recycled rows have it too.
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.adapter_group_item_arrow_image);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Type "1" shows the accepted badge, "2" the applied badge with the arrow invisible and
        // the layout clickable, "3" the link-cancelled badge, and any other type no badge.
        GroupDto item = getItem(position);
        if ("1".equals(item.groupType)) {
            viewHolder.clickableLayout.setClickable(false);
            viewHolder.acceptedView.setVisibility(View.VISIBLE);
            viewHolder.appliedView.setVisibility(View.GONE);
            viewHolder.linkCancelledView.setVisibility(View.GONE);
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else if ("2".equals(item.groupType)) {
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            viewHolder.clickableLayout.setClickable(true);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.appliedView.setVisibility(View.VISIBLE);
            viewHolder.linkCancelledView.setVisibility(View.GONE);
            viewHolder.arrowImage.setVisibility(View.INVISIBLE);
        } else if ("3".equals(item.groupType)) {
            viewHolder.clickableLayout.setClickable(false);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.appliedView.setVisibility(View.GONE);
            viewHolder.linkCancelledView.setVisibility(View.VISIBLE);
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.clickableLayout.setClickable(false);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.appliedView.setVisibility(View.GONE);
            viewHolder.linkCancelledView.setVisibility(View.GONE);
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        }
        
        viewHolder.shopNameText.setText(item.shopNm);
        
        return convertView;
    }
    
    private static class ViewHolder {
        
        View clickableLayout;
        
        TextView shopNameText;
        
        View acceptedView;
        
        View appliedView;
        
        View linkCancelledView;
        
        ImageView arrowImage;
    }
}
