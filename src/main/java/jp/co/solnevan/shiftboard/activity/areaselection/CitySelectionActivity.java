/*
 * Lets the user pick a city within one prefecture, with the cities grouped under kana-row
 * headings. onCreate reads the prefecture to load and any previous selection from the launching
 * intent, then builds the adapter and starts CityLoader. CityLoader runs the database query off
 * the main thread, splits the rows into groups keyed by kana row, and on the main thread fills the
 * adapter and expands every group. The loading dialog is created in onCreate, shown in
 * onPreExecute and dismissed in onPostExecute. The choice itself is handled by
 * CityExpandableAdapter's click handler, which sets this activity's result and finishes it.
 */
package jp.co.solnevan.shiftboard.activity.areaselection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.adapter.CityExpandableAdapter;
import jp.co.solnevan.shiftboard.ds.masterdao.CityDao;
import jp.co.solnevan.shiftboard.ds.master.entity.CityEntity;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

public class CitySelectionActivity extends BaseTabFragmentActivity implements
    ExpandableListView.OnGroupClickListener {

  /**
   * 各グループに属する先頭文字（グループ番号順）
   */
  private static final char[][] prefectureCodes = {
      {'あ', 'い', 'う', 'え', 'お'}, {'か', 'き', 'く', 'け', 'こ'}, {'さ', 'し', 'す', 'せ', 'そ'},
      {'た', 'ち', 'つ', 'て', 'と'}, {'な', 'に', 'ぬ', 'ね', 'の'}, {'は', 'ひ', 'ふ', 'へ', 'ほ'},
      {'ま', 'み', 'む', 'め', 'も'}, {'や', 'ゆ', 'よ', '\0', '\0'}, {'ら', 'り', 'る', 'れ', 'ろ'},
      {'わ', 'を', 'ん', '\0', '\0'}, {'\0', '\0', '\0', '\0', '\0'}};

  /**
   * グループ見出し（グループ番号順）
   */
  private static final String[] prefectureNames = {"あ行", "か行", "さ行", "た行", "な行",
                                                   "は行", "ま行", "や行", "ら行", "わ行"};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_city_selection);
    final ExpandableListView cities = (ExpandableListView)findViewById(R.id.lst_content);
    // Group clicks are consumed by onGroupClick, so headings cannot be collapsed.
    cities.setOnGroupClickListener(this);

    final Intent intent = getIntent();
    if (intent != null) {
      // "PFE_JIS_CD" selects the prefecture to query. The two "shiftboard." extras carry a
      // previous prefecture and city selection, which the adapter uses to highlight that row.
      final String smallAreaJisCd = intent.getStringExtra("PFE_JIS_CD");
      final String pfeCode = intent.getStringExtra("shiftboard.KEY_LOCATION_PFE_CD");
      final String cityCode = intent.getStringExtra("shiftboard.KEY_SMALL_AREA_JIS_CD");
      // The dialog is only created here; CityLoader shows it in onPreExecute. If there is no
      // prefecture extra, no loader runs, so the dialog never appears and the list stays empty.
      alertDialog = DialogHelper.createLoadingDialog(this, null, true);
      final boolean isLaunchedFromShopFirst = intent.getBooleanExtra("fromShopFirstCreate", false);
      findViewById(R.id.activity_common_header_back_button).setOnClickListener(v ->onBackClicked(isLaunchedFromShopFirst, v));

      final CityExpandableAdapter adapter = new CityExpandableAdapter(this, cities, pfeCode, cityCode, isLaunchedFromShopFirst);
      cities.setAdapter(adapter);

      // 非同期読み込み
      if (smallAreaJisCd != null) {
        new CityLoader(getApplicationContext(), cities, adapter, alertDialog, smallAreaJisCd).execute();
      }
    } else {
      finish();
    }
  }

  private void onBackClicked(boolean isLaunchedFromShopFirst, View v) {
      if(isLaunchedFromShopFirst) {
        AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_008.getLabel(), TrackingEvent.BACKTO.getValue(),NotificationEvent.TOUCH.getValue(), TrackingEvent2.TUTORIAL.getValue());
      }
      finish();
  }


  /**
   * Returning true tells the list the click was handled, which stops the default collapse or
   * expand.
   */
  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
      int groupPosition, long id) {
    return true;
  }

  /**
   * Static, so it keeps no reference to the activity itself; it holds the list, adapter and dialog
   * passed in and touches them only in the main-thread callbacks.
   */
  private static class CityLoader extends AsyncTask<Void, Void, SparseArray<List<CityEntity>>> {

    private final CityDao dao;

    private final String[] args;

    private final ExpandableListView listView;

    private final CityExpandableAdapter adapter;

    private final Dialog dialog;

    CityLoader(Context context, ExpandableListView listView,
        CityExpandableAdapter adapter, Dialog dialog, String pfeCode) {
      dao = new CityDao(context);
      // The two values are bound in order to the two placeholders of the selection in
      // doInBackground: the prefecture code and a fixed "0" for MKN_AREA_CD.
      args = new String[] {pfeCode, "0"};
      this.listView = listView;
      this.adapter = adapter;
      this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
      dialog.show();
    }

    @Override
    protected SparseArray<List<CityEntity>> doInBackground(Void... params) {
      String[] projection = dao.getProjection();
      SparseArray<List<CityEntity>> cities = new SparseArray<List<CityEntity>>(
          prefectureCodes.length);
      List<CityEntity> temp = new ArrayList<CityEntity>();
      final List<CityEntity> listCities = dao.queryList(projection, "PFE_JIS_CD = ? AND MKN_AREA_CD = ?", args);
      if (listCities != null && !listCities.isEmpty()) {
        char nameFirst = '\0';
        int i = 0;
        // Scanning stops before the final padding row, so every key stays below 10 and within
        // prefectureNames.
        int size = prefectureCodes.length - 1;
        for (CityEntity entity : listCities) {
          if (entity.cityNameKana.length() > 0) {
            // A voiced kana such as 'ぎ' decomposes into its base 'き' and a mark, so it is
            // grouped in the row of its base.
            final char start = Normalizer.normalize(entity.cityNameKana, Normalizer.Form.NFD).charAt(0);
            // If the entity starts with the same character as the previous one, it joins the
            // current group without a rescan.
            if (nameFirst != '\0' && nameFirst == start) {
              temp.add(entity);
            } else {
              // The row index i only moves forward and is never reset, so the grouping relies on
              // the query returning cities in kana order. Example: "あ…" matches row 0 and "い…"
              // also matches row 0. "か…" fails row 0, which flushes the row 0 group, then matches
              // row 1.
              for (; i < size; i++) {
                int k;
                for (k = 0; k < 5; k++) {
                  final char lastChar = prefectureCodes[i][k];
                  if (lastChar != '\0' && lastChar == start) {
                    temp.add(entity);
                    nameFirst = start;
                    break;
                  }
                }
                // k below 5 means the inner loop broke on a match, so this entity belongs to row i
                // and the search stops there.
                if (k < 5) {
                  break;
                } else {
                  // Row i has no match, so the group collected so far is closed under key i before
                  // moving to the next row. Empty groups are never stored.
                  if (!temp.isEmpty()) {
                    cities.append(i, temp);
                    temp = new ArrayList<CityEntity>();
                  }
                  nameFirst = '\0';
                }
              }
            }
          }
        }
        // The last open group is not flushed inside the loop, so it is stored here under its row
        // index.
        if (!temp.isEmpty() && i < size) {
          cities.append(i, temp);
        }
      }
      return cities;
    }

    @Override
    protected void onPostExecute(SparseArray<List<CityEntity>> result) {
      // SparseArray keys come back in ascending order, so groups are added in kana-row order.
      // addGroup and setChildren are called with the same key, keeping titles and children
      // aligned.
      final int size = result.size();
      for (int i = 0; i < size; i++) {
        final int key = result.keyAt(i);
        adapter.addGroup(key, prefectureNames[key]);
        adapter.setChildren(key, result.get(key));
      }
      adapter.notifyDataSetChanged();
      // Runs after notifyDataSetChanged so the new group count is visible to the list.
      for (int i = 0; i < adapter.getGroupCount(); i++) {
        listView.expandGroup(i);
      }
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }

  }
}
