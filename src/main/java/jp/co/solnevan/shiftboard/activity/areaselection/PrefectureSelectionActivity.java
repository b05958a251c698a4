/*
 * Shows every prefecture and starts CitySelectionActivity for the one tapped. The list comes from
 * an asynchronous PfeDao query whose result arrives in onLoaded, which fills the adapter and
 * dismisses the loading dialog shown in onCreate. A tap highlights the row and forwards the
 * prefecture, and any previous selection, to the city screen. When that screen returns RESULT_OK,
 * its result intent is passed up unchanged and this screen finishes too.
 */
package jp.co.solnevan.shiftboard.activity.areaselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import app.res.db.QueryBuilder.LoadCallback;
import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.activity.BaseTabFragmentActivity;
import jp.co.solnevan.shiftboard.activity.areaselection.adapter.PrefectureAdapter;
import jp.co.solnevan.shiftboard.ds.masterdao.PfeDao;
import jp.co.solnevan.shiftboard.ds.master.entity.PrefectureEntity;
import jp.co.solnevan.shiftboard.util.AnalyticsTracker2;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.NotificationEvent;
import jp.co.solnevan.shiftboard.util.ScreenCode;
import jp.co.solnevan.shiftboard.util.TrackingEvent;
import jp.co.solnevan.shiftboard.util.TrackingEvent2;

public class PrefectureSelectionActivity extends BaseTabFragmentActivity
    implements LoadCallback<List<PrefectureEntity>>, AdapterView.OnItemClickListener {

  private PrefectureAdapter adapter;

  private String smallAreaJisCd;

  private String prefectureCd;

  private boolean isLaunchedFromShopFirst;

  /**
   * Passed to PrefectureAdapter to choose the initially highlighted row. It can become null if the
   * intent lacks the extra; the adapter tolerates null.
   */
  private String versionName = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_prefecture_selection);
    if (getIntent() != null) {
      smallAreaJisCd = getIntent().getStringExtra("shiftboard.KEY_SMALL_AREA_JIS_CD");
      prefectureCd = getIntent().getStringExtra("shiftboard.KEY_LOCATION_PFE_CD");
      versionName = getIntent().getStringExtra("shiftboard.KEY_LOCATION_CD");
      isLaunchedFromShopFirst = getIntent().getBooleanExtra("fromShopFirstCreate", false);
    }
    findViewById(R.id.activity_common_header_back_button).setOnClickListener(v ->onBackClicked(v));

    ListView listView = (ListView) findViewById(R.id.lst_content);
    listView.setOnItemClickListener(this);
    adapter = new PrefectureAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, versionName);
    listView.setAdapter(adapter);

    alertDialog = DialogHelper.createLoadingDialog(this, null, true);
    alertDialog.show();
    // Runs asynchronously; the result arrives in onLoaded through the LoadCallback this activity
    // implements.
    new PfeDao(this).queryAllAsync(this, null);
  }

  private void onBackClicked(View v) {
    if(isLaunchedFromShopFirst) {
      AnalyticsTracker2.sendEvent(ScreenCode.SB_SET_007.getLabel(), TrackingEvent.BACKTO.getValue(), NotificationEvent.TOUCH.getValue(), TrackingEvent2.TUTORIAL.getValue());
    }
    finish();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(PrefectureSelectionActivity.this, CitySelectionActivity.class);

    final PrefectureEntity entity
        = (PrefectureEntity) parent.getItemAtPosition(position);
    // The highlight is matched on the English name, the same field PrefectureAdapter compares.
    adapter.setSelectedCode(entity.prefectureNameEng);
    adapter.notifyDataSetChanged();

    // CitySelectionActivity starts its city query only when "PFE_JIS_CD" is present.
    intent.putExtra("PFE_JIS_CD", String.valueOf(entity.prefectureJisCode));
    intent.putExtra("PFE_NM_ENG", entity.prefectureNameEng);
    intent.putExtra("PFE_NM", entity.prefectureName);
    // The previous selection is forwarded only when it came in, so the city screen highlights a
    // city only on a repeat selection.
    if (smallAreaJisCd != null) {
      intent.putExtra("shiftboard.KEY_SMALL_AREA_JIS_CD", smallAreaJisCd);
      intent.putExtra("shiftboard.KEY_LOCATION_PFE_CD", prefectureCd);
    }
    intent.putExtra("fromShopFirstCreate", isLaunchedFromShopFirst);
    AnalyticsTracker2.sendEventWithMap(ScreenCode.SB_SET_007.getLabel(), TrackingEvent.GOTO_CITY.getValue(), NotificationEvent.TOUCH.getValue(), isLaunchedFromShopFirst ? TrackingEvent2.TUTORIAL.getValue() : null, null);
    // Request code 2 is the only one onActivityResult reacts to.
    startActivityForResult(intent, 2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 2) {
      // A cancelled city screen leaves this list open, so another prefecture can be picked.
      if (resultCode == Activity.RESULT_OK) {
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    }
  }

  @Override
  public void onLoaded(int id, List<PrefectureEntity> data) {
    // Dismissed before the rows are added. Each add notifies the list by ArrayAdapter's default
    // behaviour.
    alertDialog.dismiss();
    for (PrefectureEntity prefecture : data) {
      adapter.add(prefecture);
    }
  }

}
