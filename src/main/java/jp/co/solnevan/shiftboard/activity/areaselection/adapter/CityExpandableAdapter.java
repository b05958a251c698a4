/*
 * Feeds the city screen's expandable list: groups are kana-row headings and children are
 * CityEntity rows. Group keys, titles and children are stored by key, and groupKeys turns a list
 * position into a key. Groups are added through addGroup and setChildren, after which the caller
 * must call notifyDataSetChanged. A tap on a city records the selection, writes the city into the
 * hosting activity's intent, sets RESULT_OK and finishes that activity.
 */
package jp.co.solnevan.shiftboard.activity.areaselection.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.master.entity.CityEntity;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

public class CityExpandableAdapter extends BaseExpandableListAdapter implements
    View.OnClickListener {

  /**
   * Group positions, in insertion order. Position n is looked up as groupKeys.get(n) before
   * reading groupTitles or childrenByGroup.
   */
  private final List<Integer> groupKeys = new ArrayList<Integer>();

  private final SparseArray<String> groupTitles = new SparseArray<String>();

  private final SparseArray<List<CityEntity>> childrenByGroup = new SparseArray<List<CityEntity>>();

  private final Context context;

  private final ExpandableListView listView;

  private int selectedCityId = -1;

  private int selectedPrefectureId = -1;

  /**
   * When false, no row is highlighted, whatever the two ids hold.
   */
  private boolean hasSelection;

  private boolean isLaunchedFromShopFirst;

  private static class ItemHolder {
    TextView label;
  }

  public CityExpandableAdapter(Context context, ExpandableListView listView, String pfe, String city, boolean isLaunchedFromShopFirst) {
    this.context = context;
    this.listView = listView;
    this.isLaunchedFromShopFirst = isLaunchedFromShopFirst;
    // A selection is used only when both codes are given. Integer.valueOf throws
    // NumberFormatException on a non-numeric code.
    if (pfe != null && city != null) {
      hasSelection = true;
      this.selectedPrefectureId = Integer.valueOf(pfe);
      this.selectedCityId = Integer.valueOf(city);
    }
  }

  private boolean isSelected(int pfeId, int cityId) {
    if (hasSelection && (selectedPrefectureId == pfeId) && (selectedCityId == cityId)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only the first list given for a group is kept; later calls for the same key are ignored. The
   * list is copied, so the caller may reuse its own.
   */
  public void setChildren(int groupId, List<CityEntity> children) {
    if (childrenByGroup.get(groupId) != null) {
      return;
    }
    ArrayList<CityEntity> temp = new ArrayList<CityEntity>(children);
    childrenByGroup.append(groupId, temp);
  }

  public void addGroup(int groupId, String groupName) {
    if (!groupKeys.contains(groupId)) {
      groupKeys.add(groupId);
      groupTitles.append(groupId, groupName);
    }
  }

  @Override
  public CityEntity getChild(int groupPosition, int childPosition) {
    int key = groupKeys.get(groupPosition);
    return childrenByGroup.get(key).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    final ItemHolder holder;
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.adapter_area_item, null);
      // The click listener goes on the whole row, and onClick reads the holder back from the row's
      // tag.
      convertView.setOnClickListener(this);

      holder = new ItemHolder();
      holder.label = (TextView) convertView
          .findViewById(R.id.adapter_area_item_text);
      convertView.setTag(holder);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }
    CityEntity item = getChild(groupPosition, childPosition);
    holder.label.setSelected(isSelected(item.prefectureJisCode, item.cityJisCode));

    holder.label.setText(item.cityName);
    // The entity is kept on the label so onClick can find which city was tapped.
    holder.label.setTag(item);
    // Padding is saved before setBackgroundResource and restored after it, because a background
    // drawable can replace the view's padding.
    int l = holder.label.getPaddingLeft();
    int t = holder.label.getPaddingTop();
    int r = holder.label.getPaddingRight();
    int b = holder.label.getPaddingBottom();
    final TypedValue outValue = new TypedValue();
    convertView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    holder.label.setBackgroundResource(outValue.resourceId);
    holder.label.setPadding(l, t, r, b);

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    int key = groupKeys.get(groupPosition);
    List<CityEntity> children = childrenByGroup.get(key);
    if (children == null) {
      return 0;
    } else {
      return children.size();
    }
  }

  @Override
  public Object getGroup(int groupPosition) {
    int key = groupKeys.get(groupPosition);
    return groupTitles.get(key);
  }

  @Override
  public int getGroupCount() {
    // groupTitles and groupKeys are only filled together in addGroup, so this size equals the
    // number of positions.
    return groupTitles.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.adapter_area_group_item, null);
    }
    TextView heading = (TextView) convertView;
    heading.setText(groupTitles.get(groupKeys.get(groupPosition)));
    // Expanding on every bind keeps all groups open, together with the activity consuming group
    // clicks.
    listView.expandGroup(groupPosition);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public void onClick(View view) {
    final ItemHolder holder = (ItemHolder) view.getTag();
    final CityEntity entity = (CityEntity) holder.label.getTag();
    // The new selection is highlighted when notifyDataSetChanged redraws the rows, just before the
    // activity finishes.
    selectedPrefectureId = entity.prefectureJisCode;
    selectedCityId = entity.cityJisCode;
    hasSelection = true;
    this.notifyDataSetChanged();

    // Requires the context to be an Activity, which holds when the adapter is built by
    // CitySelectionActivity.
    final Activity activity = (Activity) context;
    final Intent intent = activity.getIntent();
    intent.putExtra("CTY_NM", entity.cityName);
    intent.putExtra("CTY_JIS_CD", entity.cityJisCode);
    // The prefecture code is padded to two digits, so 1 becomes "01" and 13 stays "13".
    intent.putExtra("shiftboard.KEY_LOCATION_PFE_CD", String.format(Locale.JAPAN, "%02d", entity.prefectureJisCode));
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
    AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_008.getLabel(), TrackingEvent.SELECT_CITY.getValue(),NotificationEvent.TOUCH.getValue(), isLaunchedFromShopFirst ? TrackingEvent2.TUTORIAL.getValue() : null);
  }

}
