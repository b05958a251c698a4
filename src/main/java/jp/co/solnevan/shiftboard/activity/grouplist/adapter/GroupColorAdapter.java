/*
 * Renders colour choices for a group. Each row shows a GroupColorItem's label, draws its code in
 * an SBShiftIconView, and marks the text selected when the item is selected. Rows reuse their
 * views through a ViewHolder stored as the view's tag.
 */
package jp.co.solnevan.shiftboard.activity.grouplist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.util.ShiftColor;
import jp.co.solnevan.shiftboard.view.SBShiftIconView;

/**
 * グループの色選択リスト用アダプタ
 */
public class GroupColorAdapter extends ArrayAdapter<GroupColorAdapter.GroupColorItem> {
    
    /**
     * The resource id only reaches ArrayAdapter, because getView always inflates its own row
     * layout.
     */
    public GroupColorAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;
        
        // A new row is inflated only when no recycled view is offered; otherwise the holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_group_color_selection_item,
                    null);
            
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.adapter_group_color_text);
            viewHolder.iconView = (SBShiftIconView) convertView.findViewById(R.id.adapter_group_color_icon);
            
            convertView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        GroupColorItem colorItem = getItem(position);
        
        // A null item falls back to an unselected green row, with the green code used for both the
        // name and the icon.
        if (colorItem != null) {
            viewHolder.textView.setSelected(colorItem.selected);
            viewHolder.textView.setText(colorItem.label);
            viewHolder.iconView.setColor(colorItem.code);
        } else {
            viewHolder.textView.setSelected(false);
            viewHolder.textView.setText(ShiftColor.getColorName(getContext(),
                    ShiftColor.SHIFT_COLOR_GREEN.getCode()));
            viewHolder.iconView.setColor(ShiftColor.SHIFT_COLOR_GREEN.getCode());
        }
        
        return convertView;
    }
    
    /**
     * カラー選択アイテムを定義するクラス
     */
    public static class GroupColorItem {
        
        /** 選択されているか */
        public boolean selected;
        
        /** 色を表すテキスト */
        public String label;
        
        /** 色を表す文字列 */
        public String code;
    }
    
    private static class ViewHolder {
        
        TextView textView;
        
        SBShiftIconView iconView;
    }
}
