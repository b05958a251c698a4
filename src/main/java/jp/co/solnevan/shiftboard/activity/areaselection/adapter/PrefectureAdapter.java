/*
 * Shows prefecture names and highlights the one whose English name equals selectedCode. The
 * initial code comes from the constructor string, and setSelectedCode changes it after a tap.
 */
package jp.co.solnevan.shiftboard.activity.areaselection.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.ds.master.entity.PrefectureEntity;

public class PrefectureAdapter extends ArrayAdapter<PrefectureEntity> {

  /**
   * Starts empty, not null, so equals in getView works when no version string is given.
   */
  private String selectedCode = "";

  public PrefectureAdapter(Context context, int layoutId, int textViewFiledId, String version) {
    super(context, layoutId, textViewFiledId);
    if (null != version) {
      // Only the part before the first underscore is kept; for example "abc_12" gives "abc". A
      // string with no underscore is kept whole.
      selectedCode = version.split("_")[0];
    }
  }

  public void setSelectedCode(String code) {
    selectedCode = code;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.adapter_area_item,
          null);
      holder = new ViewHolder();
      holder.label = (TextView) convertView.findViewById(R.id.adapter_area_item_text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final PrefectureEntity value = getItem(position);
    // Matched against the English name, while the row shows the display name.
    holder.label.setSelected(selectedCode.equals(value.prefectureNameEng));
    holder.label.setText(value.prefectureName);
    return convertView;
  }

  private static class ViewHolder {
    TextView label;
  }

}
